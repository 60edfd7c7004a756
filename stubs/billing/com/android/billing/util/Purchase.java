// Stands in for the store's in-app billing helper: a purchase, read from the store's JSON.
package com.android.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase
{
	String mSku;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException
	{
		mSku = new JSONObject(jsonPurchaseInfo).getString("productId");
	}

	public String getSku()
	{
		return mSku;
	}
}
