/*
 * Wraps the Play Store in-app billing service through its AIDL interface, using API version 3 and
 * "inapp" items only. startSetup binds the service and reports to a listener. After that,
 * launchPurchaseFlow opens the buy screen, and the host activity must pass its onActivityResult to
 * handleActivityResult, which delivers the result once to the stored listener. queryInventoryAsync
 * and consumeAsync make blocking service calls on a new thread and post their results to the main
 * looper. mService is null until connected, and every call reaches it through Service().
 * mServiceConn being null marks a disposed or unbound helper, and pending async results are then
 * dropped.
 */
package com.pribevan.mars.GoogleIAB.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class IabHelper
{
	/**
	 * The negative codes are set by this helper when it gets no usable answer. Service responses
	 * are passed through unchanged, and IabResult treats only 0 as success.
	 */
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int IABHELPER_BAD_RESPONSE = -1002;
	private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	private static final int IABHELPER_USER_CANCELLED = -1005;
	private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	private static final int IABHELPER_UNKNOWN_ERROR = -1008;
	private static final int IABHELPER_SERVICE_UNAVAILABLE = -1011;

	/**
	 * Bundle and Intent extra keys read from or written to the billing service replies.
	 */
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
	private static final String ITEM_TYPE_INAPP = "inapp";

	private Context mContext;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Only meaningful while mPurchaseListener is non-null. It matches the request code that was
	 * passed to startIntentSenderForResult.
	 */
	private int mRequestCode;
	/**
	 * Held from a started purchase until handleActivityResult delivers it, then cleared, so one
	 * purchase result reaches its listener at most once.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;
	/**
	 * Bound to the main looper so async results reach listeners on the UI thread, whatever thread
	 * started the work.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener
	{
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	// no local signature check: GoogleIABPlugin sends signature and purchase data to the Mars server to verify
	public IabHelper(Context ctx, String base64PublicKey)
	{
		// The application context is kept so that bindService and unbindService run on the same
		// context and the helper does not hold an activity.
		mContext = ctx.getApplicationContext();
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		// A new connection object is made on each call. The identity check below ignores callbacks
		// from a connection that was replaced by a later startSetup or cleared by dispose.
		mServiceConn = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				if(mServiceConn != this)
				{
					return;
				}
				mService = IInAppBillingService.Stub.asInterface(service);
				// Stays SERVICE_UNAVAILABLE when the support check throws. mService is cleared in
				// that case, so later calls fail at once through Service().
				int response = IABHELPER_SERVICE_UNAVAILABLE;
				try
				{
					response = Service().isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
				}
				catch(RemoteException e)
				{
					mService = null;
				}
				// Only response 0 gives a successful setup. Any other value is passed to the
				// listener as-is.
				listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing v3 not available."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				// Until a reconnect, every call throws through Service() and is reported as
				// SERVICE_UNAVAILABLE. mServiceConn is kept, so dispose still unbinds.
				mService = null;
			}
		};
		// Binding by action needs an explicit package, so the intent is tied to the Play Store
		// app.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// When bindService fails, the listener runs synchronously inside startSetup. When it
		// succeeds, the listener runs later from onServiceConnected.
		if(!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE))
		{
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(IABHELPER_SERVICE_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void dispose()
	{
		if(mServiceConn != null)
		{
			mContext.unbindService(mServiceConn);
		}
		// Clearing mServiceConn makes queries and consumes that are still running drop their
		// posted results, so their listeners are never called.
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/**
	 * On success this returns without calling the listener, which handleActivityResult calls
	 * later. On any failure the listener is called at once with a null purchase.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		IabResult result;
		try
		{
			Bundle buyIntentBundle = Service().getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = GetResponseCode(buyIntentBundle);
			if(response == BILLING_RESPONSE_RESULT_OK)
			{
				PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
				// Stored just before the launch. The SendIntentException path clears the listener
				// again. The RemoteException path throws before it is stored.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			result = new IabResult(response, "Unable to buy item " + sku);
		}
		catch(IntentSender.SendIntentException e)
		{
			mPurchaseListener = null;
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		}
		catch(RemoteException e)
		{
			result = new IabResult(IABHELPER_SERVICE_UNAVAILABLE, "Billing service connection failed.");
		}
		listener.onIabPurchaseFinished(result, null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Returns false for other request codes so the caller can handle them. It also returns
		// false when no purchase is pending, so a repeated delivery does nothing.
		if(requestCode != mRequestCode || mPurchaseListener == null)
		{
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the callback, so a re-entrant or repeated call cannot deliver the same
		// purchase twice.
		mPurchaseListener = null;
		IabResult result;
		Purchase purchase = null;
		if(data == null)
		{
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
		}
		else
		{
			// A missing RESPONSE_CODE extra counts as 0, per GetResponseCode.
			int response = GetResponseCode(data.getExtras());
			String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
			String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
			// Outcomes: RESULT_OK with code 0 parses the purchase. RESULT_OK with another code
			// passes that code on. RESULT_CANCELED gives -1005. Any other result code gives -1006.
			// Example: the user backs out, giving "User canceled. (response: -1005)".
			if(resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK)
			{
				if(purchaseData == null || signature == null)
				{
					result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
				}
				else
				{
					try
					{
						purchase = new Purchase(purchaseData, signature);
						result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
					}
					catch(JSONException e)
					{
						result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
					}
				}
			}
			else if(resultCode == Activity.RESULT_OK)
			{
				result = new IabResult(response, "Problem purchasing item.");
			}
			else if(resultCode == Activity.RESULT_CANCELED)
			{
				result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
			}
			else
			{
				result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
			}
		}
		// Runs on the thread that forwarded onActivityResult.
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener)
	{
		// By default this queries owned items and their details, with no extra skus.
		queryInventoryAsync(true, null, listener);
	}

	public void queryInventoryAsync(final boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener)
	{
		// The caller's list is copied so it can change after the call. Null means no extra skus.
		final List<String> skus = moreSkus == null ? new ArrayList<String>() : new ArrayList<String>(moreSkus);
		// Blocking binder calls run on a new thread for each call. Each query fills its own
		// Inventory.
		new Thread(() ->
		{
			Inventory inv = new Inventory();
			IabResult result;
			try
			{
				result = QueryInventory(inv, querySkuDetails, skus);
			}
			catch(RemoteException e)
			{
				result = new IabResult(IABHELPER_SERVICE_UNAVAILABLE, "Billing service connection failed.");
			}
			catch(JSONException e)
			{
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
			}
			final IabResult r = result;
			mHandler.post(() ->
			{
				if(mServiceConn != null)
				{
					// inv is passed even when r failed, and it may then be partly filled. For
					// example, owned purchases may be present while the details step failed.
					listener.onQueryInventoryFinished(r, inv);
				}
			});
		}).start();
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
	{
		List<Purchase> purchases = new ArrayList<Purchase>();
		purchases.add(purchase);
		// This single path always builds a one-item list, so list.get(0) below is always present.
		ConsumeAsync(purchases, listener, null);
	}

	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener)
	{
		ConsumeAsync(purchases, null, listener);
	}

	private void ConsumeAsync(List<Purchase> purchases, final OnConsumeFinishedListener single, final OnConsumeMultiFinishedListener multi)
	{
		// A snapshot of the input. An empty list gives the multi listener two empty lists.
		final List<Purchase> list = new ArrayList<Purchase>(purchases);
		new Thread(() ->
		{
			final List<IabResult> results = new ArrayList<IabResult>();
			// Purchases are consumed one at a time. A failure does not stop the rest, and
			// results[i] belongs to list[i].
			for(Purchase p : list)
			{
				results.add(Consume(p));
			}
			mHandler.post(() ->
			{
				if(mServiceConn == null)
				{
					return;
				}
				if(single != null)
				{
					single.onConsumeFinished(list.get(0), results.get(0));
				}
				if(multi != null)
				{
					multi.onConsumeMultiFinished(list, results);
				}
			});
		}).start();
	}

	/**
	 * Never throws, since connection errors become results. Example: response 0 for sku gem100
	 * gives "Successful consume of sku gem100 (response: 0)".
	 */
	private IabResult Consume(Purchase purchase)
	{
		try
		{
			int response = Service().consumePurchase(3, mContext.getPackageName(), purchase.getToken());
			return new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
		}
		catch(RemoteException e)
		{
			return new IabResult(IABHELPER_SERVICE_UNAVAILABLE, "Billing service connection failed.");
		}
	}

	/**
	 * Pages through owned purchases by continuation token, merges in the extra skus, then asks for
	 * details of all of them in one call. JSONException from parsing goes up to
	 * queryInventoryAsync and becomes -1002.
	 */
	private IabResult QueryInventory(Inventory inv, boolean querySkuDetails, List<String> moreSkus) throws RemoteException, JSONException
	{
		String continueToken = null;
		do
		{
			Bundle owned = Service().getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = GetResponseCode(owned);
			ArrayList<String> purchaseData = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			// A bad page ends the whole query. A response of 0 with a missing list is reported as
			// -1002.
			if(response != BILLING_RESPONSE_RESULT_OK || purchaseData == null || signatures == null)
			{
				return new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE, "Error refreshing inventory (querying owned items).");
			}
			// The two lists are read index by index, so signature i belongs to purchase data i.
			for(int i = 0; i < purchaseData.size(); i++)
			{
				inv.AddPurchase(new Purchase(purchaseData.get(i), signatures.get(i)));
			}
			continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
		}
		while(!TextUtils.isEmpty(continueToken));

		// Owned skus come first, and extra skus are added without duplicates. Example: owned [a]
		// with extras [a, b] gives [a, b].
		ArrayList<String> skus = inv.GetAllOwnedSkus();
		for(String sku : moreSkus)
		{
			if(!skus.contains(sku))
			{
				skus.add(sku);
			}
		}
		// The details call is skipped when it is not wanted or there is nothing to ask about.
		if(querySkuDetails && !skus.isEmpty())
		{
			Bundle query = new Bundle();
			query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skus);
			Bundle details = Service().getSkuDetails(3, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
			int response = GetResponseCode(details);
			ArrayList<String> list = details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
			if(response != BILLING_RESPONSE_RESULT_OK || list == null)
			{
				return new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE, "Error refreshing inventory (querying prices of items).");
			}
			for(String json : list)
			{
				inv.AddSkuDetails(new SkuDetails(json));
			}
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/**
	 * Turns "not connected" into a RemoteException, so each caller's existing RemoteException
	 * handler reports it as SERVICE_UNAVAILABLE.
	 */
	private IInAppBillingService Service() throws RemoteException
	{
		if(mService == null)
		{
			throw new RemoteException("Billing service not connected");
		}
		return mService;
	}

	/**
	 * A null bundle or a missing key gives 0 (OK). The value is read as a Number, so Integer and
	 * Long both work.
	 */
	private static int GetResponseCode(Bundle b)
	{
		Object o = b == null ? null : b.get(RESPONSE_CODE);
		return o == null ? BILLING_RESPONSE_RESULT_OK : ((Number) o).intValue();
	}
}
