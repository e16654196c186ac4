package com.allator.gamedayallinone.InAppPurchasing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A verified in-app purchase, read from the purchase data that Google Play signs.
 */
public class Purchase {
	private final String mSku;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		mSku = new JSONObject(jsonPurchaseInfo).getString("productId");
	}

	public String getSku() {
		return mSku;
	}
}
