package com.zenvetia.iap;

import java.util.HashMap;
import java.util.Map;

/** The items owned, as IabHelper's inventory query found them. */
public class Inventory {
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	Inventory() {
	}

	/** Returns whether or not there exists a purchase of the given product. */
	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}
}
