/*
 * Stand-in for the Google Play billing service (the AIDL interface com.android.vending.billing.IInAppBillingService
 * that iap.IabHelper binds in the Play Store app, which is not here). A plain class with the calls IabHelper makes.
 * It answers unpaid: billing is unavailable (response 3), nothing is owned and nothing can be bought.
 * Only a test may change that, by setting sOwnedSku.
 */
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class IInAppBillingService {
	private static final int RESULT_OK = 0;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ITEM_ALREADY_OWNED = 7;

	/**
	 * Test hook, set by tests alone: the sku that the account owns. null (unpaid) unless a test sets it.
	 */
	public static String sOwnedSku = null;

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return sOwnedSku != null ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	/**
	 * The owned items: none, or the item a test set, unsigned.
	 */
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle bundle = new Bundle();
		if (sOwnedSku == null) {
			bundle.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
			return bundle;
		}
		ArrayList<String> items = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		try {
			JSONObject purchase = new JSONObject();
			purchase.put("packageName", packageName);
			purchase.put("productId", sOwnedSku);
			purchase.put("purchaseTime", System.currentTimeMillis());
			purchase.put("purchaseState", 0);
			purchase.put("developerPayload", "");
			items.add(sOwnedSku);
			data.add(purchase.toString());
			signatures.add("");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	/**
	 * Nothing can be bought: billing is unavailable, or the test's item is already owned. No buy intent.
	 */
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", sku != null && sku.equals(sOwnedSku) ? RESULT_ITEM_ALREADY_OWNED : RESULT_BILLING_UNAVAILABLE);
		return bundle;
	}
}
