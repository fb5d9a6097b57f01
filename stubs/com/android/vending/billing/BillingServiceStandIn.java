// Stand-in for the Play Store's in-app billing v3 service (not served here): answers from what a test sets up; no account = billing unavailable, a purchase flow ends unpaid (user cancelled) unless the test calls Pay.
// It cannot sign as Google: a paid purchase carries no Google signature, so the Mars server's check refuses it.
// A test binds it (Robolectric 4.18.1 has no ShadowApplication.getInstance()): shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()), standIn); and delivers a buy result with proxyActivity.onActivityResult(10001, standIn.ResultCode(), standIn.ResultData()).
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class BillingServiceStandIn extends IInAppBillingService.Stub
{
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ITEM_UNAVAILABLE = 4;
	private static final int RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Context mContext;
	private String mAccount;
	private final Map<String, String> mSkuDetails = new HashMap<String, String>();
	private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();
	private String[] mPending;
	private int mUnanswered;

	public BillingServiceStandIn(Context context)
	{
		mContext = context;
	}

	public synchronized void SetAccount(String account)
	{
		mAccount = account;
	}

	public synchronized void SetPrice(String sku, String price, String currencyCode)
	{
		mSkuDetails.put(sku, new JSONObject(Map.of("productId", sku, "type", "inapp", "price", price, "price_currency_code", currencyCode)).toString());
	}

	// the next connections (count) find the service not answering, as while the Play Store is updating
	public synchronized void SetUnanswered(int count)
	{
		mUnanswered = count;
	}

	// makes the purchase of the last buy intent owned and its result OK, with no Google signature
	public synchronized void Pay()
	{
		mPending[2] = "";
		mOwned.put(mPending[0], mPending);
	}

	public synchronized int ResultCode()
	{
		return mPending != null && mPending[2] != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
	}

	public synchronized Intent ResultData()
	{
		if(ResultCode() != Activity.RESULT_OK)
		{
			return new Intent().putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
		}
		return new Intent().putExtra("RESPONSE_CODE", RESULT_OK).putExtra("INAPP_PURCHASE_DATA", mPending[1]).putExtra("INAPP_DATA_SIGNATURE", mPending[2]);
	}

	@Override
	public synchronized int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException
	{
		if(mUnanswered > 0)
		{
			mUnanswered--;
			throw new RemoteException("Billing service not answering");
		}
		return mAccount != null && apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<String>();
		for(String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
		{
			if(mSkuDetails.containsKey(sku))
			{
				details.add(mSkuDetails.get(sku));
			}
		}
		Bundle b = Response(RESULT_OK);
		b.putStringArrayList("DETAILS_LIST", details);
		return b;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		if(!mSkuDetails.containsKey(sku))
		{
			return Response(RESULT_ITEM_UNAVAILABLE);
		}
		if(mOwned.containsKey(sku))
		{
			return Response(RESULT_ITEM_ALREADY_OWNED);
		}
		String token = UUID.randomUUID().toString();
		String data = new JSONObject(Map.of("orderId", "GPA." + token, "packageName", packageName, "productId", sku, "purchaseTime", System.currentTimeMillis(),
				"purchaseState", 0, "developerPayload", developerPayload == null ? "" : developerPayload, "purchaseToken", token)).toString();
		mPending = new String[]{sku, data, null, token};
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("productId", sku).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle b = Response(RESULT_OK);
		b.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return b;
	}

	/**
	 * There is no INAPP_PURCHASE_ITEM_LIST or INAPP_CONTINUATION_TOKEN here, and type and
	 * continuationToken are ignored. The Play Store's service returns those keys and pages long
	 * lists.
	 */
	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for(String[] p : mOwned.values())
		{
			data.add(p[1]);
			signatures.add(p[2]);
		}
		Bundle b = Response(RESULT_OK);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return b;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return mOwned.values().removeIf(p -> p[3].equals(purchaseToken)) ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}

	private static Bundle Response(int code)
	{
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", code);
		return b;
	}
}
