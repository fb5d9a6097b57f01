/*
 * Parses one sku-details JSON into its product id and price, each "" when absent, and keeps the
 * raw JSON for toString. Malformed JSON throws JSONException.
 */
package com.pribevan.mars.GoogleIAB.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails
{
	private String mSku;
	private String mPrice;
	private String mJson;

	public SkuDetails(String jsonSkuDetails) throws JSONException
	{
		JSONObject o = new JSONObject(jsonSkuDetails);
		mSku = o.optString("productId");
		mPrice = o.optString("price");
		mJson = jsonSkuDetails;
	}

	String getSku()
	{
		return mSku;
	}

	public String getPrice()
	{
		return mPrice;
	}

	@Override
	public String toString()
	{
		return "SkuDetails:" + mJson;
	}
}
