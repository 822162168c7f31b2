/*
 * Wraps one purchase: the constructor parses the JSON once and keeps the raw text, item type and
 * signature as given, and the getters return the product id and payload read from it.
 */
package com.zenvetia.iap;

import org.json.JSONException;
import org.json.JSONObject;

/** An in-app billing purchase, read from the purchase data (JSON) that the billing service returns. */
public class Purchase {
	String mItemType;
	String mSku;
	String mDeveloperPayload;
	String mOriginalJson;
	String mSignature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(mOriginalJson);
		// optString gives an empty string, not null, when the key is absent.
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mSignature = signature;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
	}
}
