/*
 * Drives Google in-app billing as a lazily created singleton: Init sets up an IabHelper with the
 * RSA key, DoPurchase opens GoogleIABProxyActivity, and finished purchases are sent to the server
 * for verification with NetMgr command 11 before they are consumed. Verification runs one purchase
 * at a time. _waitingVerifyPurchase holds the current purchase and _purchaseList queues the rest.
 * Each consume or recorded failure pulls the next purchase, and DoRecheck takes over when the
 * queue is empty. consumeItems queries the store inventory in batches of at most MaxConsumeNumber
 * SKUs, caches SKU details for the price getters, then verifies any owned purchases it finds. The
 * flags _isTryToPurchase, _isWaitingInventory and _isRequestRecheckProductList stop a second
 * purchase, query or recheck from starting while one runs, and results reach the platform layer
 * through SendMessage.
 */
package com.pribevan.mars.GoogleIAB;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.pribevan.mars.GoogleIAB.util.IabHelper;
import com.pribevan.mars.GoogleIAB.util.IabResult;
import com.pribevan.mars.GoogleIAB.util.Inventory;
import com.pribevan.mars.GoogleIAB.util.Purchase;
import com.pribevan.mars.GoogleIAB.util.SkuDetails;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.facebook.FacebookPlugin;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.GooglePlatform;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleIABPlugin extends GoogleIABPluginBase
{
	/**
	 * Billing helper. It is null before Init, after DoDispose and after a failed setup; DoPurchase
	 * treats a null helper as a cue to reconnect.
	 */
	private IabHelper 		_helper = null;
	private Boolean			_isInited = false;		// 是否已經初始化 IAP
	/**
	 * Set by SendRSAKeyNotMatchEvent. Once true, RequestUJOrder and RecheckProductList only show a
	 * toast, and nothing in this class clears it.
	 */
	private Boolean			_isRSAKeyNotMatch = false;
	/**
	 * The one purchase currently sent for server verification or being consumed. While it is
	 * non-null, doPurchaseVerify starts nothing new.
	 */
	private Purchase 		_waitingVerifyPurchase = null;

	private String 			_logSku = "";		//for FB log

	/**
	 * Optional listener told when a purchase fails with response 7. If it is null, that case only
	 * logs and toasts.
	 */
	public static MessageProcess Callback;

	private List<Purchase> 	_purchaseList = new ArrayList<Purchase>();	// 等待驗證的訂單清單
	private String			_googleRSAKey = "";
	/**
	 * SKUs still waiting for an inventory query after the current batch. The inventory listener
	 * drains it MaxConsumeNumber at a time.
	 */
	private List<String> 	_skuList = new ArrayList<String>();
	/**
	 * SKUs supplied by SetRecheckSkuList. They are queried after a successful setup and by
	 * RecheckProductList.
	 */
	private List<String> 	_recheckSkuList = new ArrayList<String>();

	/**
	 * Largest number of SKUs sent in one queryInventoryAsync call.
	 */
	private final int 		MaxConsumeNumber = 10;
	/**
	 * True while an inventory query is in flight. consumeItems returns at once while it is set.
	 */
	private Boolean			_isWaitingInventory = false;
	/**
	 * SKU details from the latest inventory queries, read by the price getters. consumeItems
	 * clears it before querying again.
	 */
	private Map<String, SkuDetails> _skuDetailList = new HashMap<String, SkuDetails>();
	/**
	 * SKUs of the batch currently being queried, refilled for each batch.
	 */
	private List<String>	_tempSkuList = new ArrayList<String>();

	/**
	 * Set when an order request starts, so a second RequestUJOrder is ignored. It is cleared on
	 * send failure, purchase failure, failed reconnect, or when DoRecheck finds nothing left to
	 * verify.
	 */
	private Boolean			_isTryToPurchase = false;
	private Boolean 		_isRequestRecheckProductList = false;
	/**
	 * Cap on ReconnectBillingService attempts, counted in _tryToReconnectCount across all calls.
	 */
	private final int 		MaxReconnectCount = 5;
	private int 			_tryToReconnectCount = 0;

	/**
	 * Purchase arguments kept across the asynchronous setup in ReconnectAndPurchase.
	 */
	private String 			_purchaseSku = "";
	private String 			_purchaseToken = "";
	/**
	 * Purchases whose verification failed, keyed by SKU so each SKU has one entry. An entry is
	 * removed once consumed, and DoRecheck re-queues it while CanTryAgain allows.
	 */
	private Map<String, RecheckPurchase> _recheckPurchaseList = new HashMap<String, RecheckPurchase>();
	private static GoogleIABPlugin _instance = null;

	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static GoogleIABPlugin Instance()
	{
		if(_instance == null)
		{
			_instance = new GoogleIABPlugin();
		}
		return _instance;
	}

	public GoogleIABPlugin()
	{
	}

	public void Init(String key)
	{
		// A repeat call re-reports success and resends the key with command 13 instead of creating
		// a second helper.
		if(_isInited)
		{
			SendMessage(GooglePlatform.GOOGLE_PLATFORM_INIT_FINISHED_MSG, new String[]{"1"});
			NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 13, new String[]{_googleRSAKey});
			return;
		}
		
		// Without a login or network connection the method returns silently, and no init-finished
		// message is sent.
		if(!LoginMgr.Instance().CheckLoginState())
		{
			return;
		}

		if(!UjTools.CheckNetworkConnection())
		{
			return;
		}
		
		UjLog.LogInfo("start init google IAB");
		
		_googleRSAKey = key;
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 13, new String[]{_googleRSAKey});

		_helper = new IabHelper(GetActivity(), key);
		
		// The queues start empty for the new helper. Because _recheckSkuList is cleared here, the
		// success branch below only sees SKUs supplied by SetRecheckSkuList after this call.
		_purchaseList = new ArrayList<Purchase>();
		_skuList = new ArrayList<String>();
		_recheckSkuList.clear();
		_recheckPurchaseList.clear();
		_helper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
		{
			public void onIabSetupFinished(IabResult result) 
			{
				if (!result.isSuccess()) 
				{
					// billing service unavailable: try to reconnect
					if(result.getResponse() == -1011)
					{
						// ReconnectBillingService retries setup up to MaxReconnectCount times and
						// reports the outcome itself, so this branch sends no message.
						ReconnectBillingService();
						return;
					}
					
					_helper.dispose();
					_helper = null;
					_isInited = false;

					// Response 3 is reported as a missing account, with an extra message sent
					// before the general init-failure message.
					if(result.getResponse() == 3)
					{
						UjTools.SafeToast(UjTools.GetStringResource("NoAccountFound"));
						SendMessage(GooglePlatform.GOOGLE_PLATFORM_MISS_GOOGLE_ACCOUNT_MSG, new String[]{"0"});
					}
					else
					{
						UjTools.SafeToast(UjTools.GetStringResource("InitializeIAPFail"));
					}

					SendMessage(GooglePlatform.GOOGLE_PLATFORM_INIT_FINISHED_MSG, new String[]{"0"});
				}
				else
				{
					UjLog.LogInfo("init done, request all product id");
					_isInited = true;
					SendMessage(GooglePlatform.GOOGLE_PLATFORM_INIT_FINISHED_MSG, new String[]{"1"});

					// SKUs queued for recheck are queried now. A copy is passed because
					// consumeItems removes elements from its argument.
					if(_recheckSkuList.size() > 0)
					{
						consumeItems(new ArrayList<String>(_recheckSkuList));
					}
				}
			}
		});
	}

	public Boolean IsInited()
	{
		return _isInited;
	}

	public int GetPurchaseListCount()
	{
		return _purchaseList.size();
	}

	public void SetTryToPurchase(Boolean flag)
	{
		_isTryToPurchase = flag;
	}

	/**
	 * Releases the helper. Init must run again before rechecks proceed, although DoPurchase can
	 * rebuild the helper from the stored key.
	 */
	public void DoDispose()
	{
		if(_helper != null)
		{
			_helper.dispose();
		}
		_isInited = false;
		_helper = null;
	}

	public void RequestUJOrder(String skuid, String roleUid, String zoneCode, String charUid, String billInfo)
	{
		if(!LoginMgr.Instance().CheckLoginState())
		{
			return;
		}
		
		if(_isRSAKeyNotMatch)
		{
			UjTools.SafeToast(UjTools.GetStringResource("GoogleRSAKeyNotMatch"));
			return;
		}
		
		if(!_isInited)
		{
			UjLog.LogWarn(UjTools.GetStringResource("InitializeIAPBlock"));
			return;
		}
				
		
		// While an order is in progress, further requests do nothing until _isTryToPurchase is
		// cleared.
		if(_isTryToPurchase)
		{
			return;
		}

		// The character fields must be all empty or all filled. For example, roleUid "r1",
		// zoneCode "" and charUid "c1" passes the first test (not all empty) and the second (one
		// empty), so the request is dropped.
		if(!(roleUid.equals("") && zoneCode.equals("") && charUid.equals("")) && 
				(roleUid.equals("") || zoneCode.equals("") || charUid.equals("")))
		{
			UjLog.LogWarn("miss some character info");
			return;
		}

		_isTryToPurchase = true;
		// Command 10 carries the order fields to the server. A return of -1 undoes the in-progress
		// flag and dismisses the progress display so the user can try again.
		int ret = NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 10, new String[]{skuid, roleUid, zoneCode, charUid, billInfo});
		if(ret == -1)
		{
			_isTryToPurchase = false;
			WaitProgress.Instance().DismissProgress();
		}

	}

	public void DoPurchase(String sku, String responseJson)
	{
		// With no helper, the purchase is handed to ReconnectAndPurchase, which calls this method
		// again once setup succeeds.
		if(_helper == null)
		{
			ReconnectAndPurchase(sku, responseJson);
			return;
		}

		UjLog.LogInfo("start google billing");
		// The SKU is kept for the Facebook event logged if the user cancels.
		_logSku = sku;

		WaitProgress.Instance().HideProgress();
		(new GoogleActionTask(sku, responseJson)).execute();
	}

	public void RequestUJOrderList(String roleUid, String zoneCode, String charUid)
	{
		if(!LoginMgr.Instance().CheckLoginState())
		{
			return;
		}
		
		if(!(roleUid.equals("") && zoneCode.equals("") && charUid.equals("")) && 
				(roleUid.equals("") || zoneCode.equals("") || charUid.equals("")))
		{
			UjLog.LogWarn("miss some character info");
			return;
		}
		
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 12, new String[]{roleUid, zoneCode, charUid});
	}

	public void launchPurchaseFlow(Activity act, String sku, String developerPayload)
	{
		if(_helper == null)
		{
			return;
		}
		// Request code 10001 tags this purchase flow, and its result comes back through
		// handleActivityResult.
		_helper.launchPurchaseFlow(act, sku, 10001, _purchaseFinishedListener, developerPayload);
	}

	/**
	 * Returns false when there is no helper; otherwise returns whatever the helper returns.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(  _helper != null )
		{
			return _helper.handleActivityResult(requestCode, resultCode, data);
		}
		return false;
	}

	IabHelper.OnIabPurchaseFinishedListener _purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
		{
			if(result.isSuccess()) 
			{
				// A successful purchase goes straight to server verification. _isTryToPurchase
				// stays set until DoRecheck or a failure clears it.
				doPurchaseVerify(purchase);
			}
			else 
			{
				// Any failure ends the purchase attempt, so a new order can be requested.
				_isTryToPurchase = false;
				// user cancelled
				if(result.getResponse() == -1005)
				{
					// Cancellation shows a warning, dismisses progress after 3000 ms, and logs an
					// initiated-checkout event to Facebook for the SKU stored by DoPurchase.
					WaitProgress.Instance().SetWarningMessage(UjTools.GetStringResource("PurchaseCancel"));
					WaitProgress.Instance().HideProgress();
					WaitProgress.Instance().DelayDismissProgress(3000L);
					Bundle fbparameters = new Bundle();
					fbparameters.putString("fb_content_type","product");
					fbparameters.putString("fb_content_id", _logSku);
					fbparameters.putInt("fb_num_items", 1);        //物品數量，一次只記錄一項物品
					fbparameters.putInt("fb_payment_info_available",0);
					// The currency is a fixed string, not read from the SKU details, and the event
					// carries no price.
					fbparameters.putString("fb_currency","TWD");       //幣別	
					FacebookPlugin.Instance().LogEvent("fb_mobile_initiated_checkout", fbparameters);
					
					SendMessage(GooglePlatform.GOOGLE_PLATFORM_CANCEL_PURCHASE_MSG, new String[]{""+result.getResponse()});
				}
				else
				{
					WaitProgress.Instance().DismissProgress();

					// item already owned
					if(result.getResponse() == 7)
					{
						if(Callback != null)
						{
							Callback.doEventItemAlreadyOwned();
						}
					}
					
					UjLog.LogErr("[GoogleIAB]google purchase fail,result = " + result.toString(), true);
					UjTools.SafeToast(UjTools.GetStringResource("PurchaseFail")+result.getResponse());
					SendMessage(GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FAIL_MSG, new String[]{""+result.getResponse()});
				}
			}
		}
	};

	/**
	 * Queries the full inventory with the shared listener. The listener then continues any SKU
	 * batches left in _skuList, or verifies owned purchases if none are left.
	 */
	public void consumeItem()
	{	
		_helper.queryInventoryAsync(_receivedInventoryListener);
	}

	IabHelper.QueryInventoryFinishedListener _receivedInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
		{
			// Cleared first so the next batch can start below, and so consumeItems works again
			// after a failure.
			_isWaitingInventory = false;
			if (result.isSuccess()) 
			{
				// Only SKUs of the batch just queried are cached; SKUs the store has no details
				// for are skipped.
				for(String sku : _tempSkuList)
				{
					if(inventory.hasDetails(sku))
					{
						_skuDetailList.put(sku, inventory.getSkuDetails(sku));
					}
				}

				// More SKUs remain, so the next batch is queried. For example, 25 SKUs are queried
				// as 10, 10 and 5, and the 15 left after the first batch wait in _skuList.
				if(!_skuList.isEmpty())
				{
					if(_skuList.size() > MaxConsumeNumber)
					{	
						_tempSkuList.clear();
						for(int i=0 ;i<MaxConsumeNumber ; i++)
						{
							_tempSkuList.add(_skuList.remove(0));
						}

						_isWaitingInventory = true;
						_helper.queryInventoryAsync(true, _tempSkuList,_receivedInventoryListener);
					}
					else
					{
						_tempSkuList.clear();
						_tempSkuList.addAll(_skuList);
						_skuList.clear();

						_isWaitingInventory = true;
						_helper.queryInventoryAsync(true, _tempSkuList,_receivedInventoryListener);
					}
				}
				else
				{
					// With every batch done, owned purchases from the final query are queued and
					// the first is verified. The others follow as each verification ends.
					if(!inventory.getAllPurchases().isEmpty())
					{
						if(_isRequestRecheckProductList)
						{
							_isRequestRecheckProductList = false;
						}

						_purchaseList.addAll(inventory.getAllPurchases());
						doPurchaseVerify(_purchaseList.remove(0));
					}
					else
					{
						WaitProgress.Instance().DismissProgress();
						
						if(_isRequestRecheckProductList)
						{
							_isRequestRecheckProductList = false;
						}
					}
				}
			}
			else 
			{
				// On failure the batches still in _skuList are not queried, and a recheck the user
				// started gets a toast.
				WaitProgress.Instance().DismissProgress();
				
				if(_isRequestRecheckProductList)
				{
					_isRequestRecheckProductList = false;
					
					UjTools.SafeToast(UjTools.GetStringResource("LookingForUnfinishOrderFail"));
				}
				UjLog.LogErr("[GoogleIAB]check goods failed, info=" + result.toString(), true);
			}
		}
	};

	/**
	 * Starts a batched inventory query unless one is already running or there is no helper. The
	 * argument is modified: the first batch is removed from it and the rest becomes _skuList, so
	 * callers pass a copy.
	 */
	public void consumeItems(List<String> skuList)
	{
		if(_isWaitingInventory || _helper == null)
		{
			return;
		}

		_skuList.clear();
		_purchaseList.clear();
		// Clearing the queue and cached details here drops anything left from a previous query.
		_skuDetailList.clear();

		if(skuList.size() > MaxConsumeNumber)
		{	
			_tempSkuList.clear();
			for(int i=0 ;i<MaxConsumeNumber ; i++)
			{
				_tempSkuList.add(skuList.remove(0));
			}

			_skuList = skuList;

			_isWaitingInventory = true;
			try 
			{
				_helper.queryInventoryAsync(true, _tempSkuList,_receivedInventoryListener);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				// A throw from the helper becomes a failure result with a null inventory. The
				// listener's failure branch never reads the inventory; it dismisses progress and
				// leaves _isWaitingInventory cleared.
				_receivedInventoryListener.onQueryInventoryFinished(new IabResult(-1008, e.toString()), null);
			}

		}
		else
		{
			_tempSkuList.clear();
			_tempSkuList.addAll(skuList);

			_isWaitingInventory = true;
			try 
			{
				_helper.queryInventoryAsync(true, _tempSkuList,_receivedInventoryListener);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				_receivedInventoryListener.onQueryInventoryFinished(new IabResult(-1008, e.toString()), null);
			}
		}
	}

	/**
	 * Consumes the purchase currently under verification, or does nothing if none is pending.
	 */
	public void doConsumeAsync()
	{
		if(_waitingVerifyPurchase == null)
		{
			return;
		}

		UjLog.LogInfo("consume item...");
		_helper.consumeAsync(_waitingVerifyPurchase, _consumeFinishedListener);
	}

	IabHelper.OnConsumeFinishedListener _consumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			if(result.isSuccess()) 
			{	
				// A consumed purchase leaves the retry map, so DoRecheck cannot queue it again.
				if(_recheckPurchaseList.size() > 0 && _recheckPurchaseList.containsKey(_waitingVerifyPurchase.getSku()))
				{
					_recheckPurchaseList.remove(_waitingVerifyPurchase.getSku());
				}

				_waitingVerifyPurchase = null;
				if(!_purchaseList.isEmpty())
				{
					doPurchaseVerify(_purchaseList.remove(0));
				}
				else
				{
					DoRecheck();
				}

				SendMessage(GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG, new String[]{"1"});
			}
			else 
			{
				// handle error
				if(_recheckPurchaseList.size() > 0 && _recheckPurchaseList.containsKey(_waitingVerifyPurchase.getSku()))
				{
					_recheckPurchaseList.remove(_waitingVerifyPurchase.getSku());
				}

				// Failure takes the same path as success so the queue keeps moving. Only the
				// message value "0" and the error log differ.
				_waitingVerifyPurchase = null;
				if(!_purchaseList.isEmpty())
				{
					doPurchaseVerify(_purchaseList.remove(0));
				}
				else
				{
					DoRecheck();
				}

				SendMessage(GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG, new String[]{"0"});
				UjLog.LogErr("[GoogleIAB]google consume order fail,result = " + result.toString(), true);
			}
		}
	};

	/**
	 * Logs one JSON object mapping each purchase's developer payload to its consume outcome. Pairs
	 * with a null purchase or result are skipped, and equal payloads overwrite each other.
	 */
	IabHelper.OnConsumeMultiFinishedListener _consumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener()
	{
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results)
		{
			JSONObject json = new JSONObject();
			try
			{
				for(int i=0; i<purchases.size(); i++)
				{
					Purchase p = purchases.get(i);
					IabResult r = results.get(i);

					if(p == null || r == null)
					{
						continue;
					}

					String result = "consume success";

					if(r.isFailure())
					{
						result = "consume fail";
					}

					json.put(p.getDeveloperPayload(), result);
				}

				UjLog.LogErr("[GoogleIAB]consume all result:" + json.toString(), true);
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}

		}

	};

	/**
	 * Marks the purchase as pending and sends its signature and original JSON with command 11.
	 * doConsumeAsync and RecordVerifyFailAndContinue act on the pending purchase and advance the
	 * queue.
	 */
	public void doPurchaseVerify(Purchase purchase)
	{
		// Only one verification runs at a time; a call made while one is pending returns without
		// sending anything.
		if(_waitingVerifyPurchase != null)
		{
			return;
		}

		UjLog.LogInfo("start purchase verify");
		_waitingVerifyPurchase = purchase;
		int ret = NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 11, new String[]{purchase.getSignature(), purchase.getOriginalJson()});
		// A return of -1 clears the pending slot and the purchase flag, and queued purchases stay
		// in _purchaseList.
		if(ret == -1)
		{
			_waitingVerifyPurchase = null;
			_isTryToPurchase = false;
			WaitProgress.Instance().DismissProgress();
		}

	}

	public void SendRSAKeyNotMatchEvent()
	{
		_isRSAKeyNotMatch = true;
		SendMessage(GooglePlatform.GOOGLE_PLATFORM_GOOGLE_RSA_KEY_NOT_MATCH, new String[]{"0"});
	}

	/**
	 * Returns the store's price string, or "-1" for a SKU not cached by an inventory query.
	 */
	public String GetSkuPrice(String sku)
	{
		if(_skuDetailList.containsKey(sku))
		{
			UjLog.LogInfo(_skuDetailList.get(sku).toString());
			return _skuDetailList.get(sku).getPrice();
		}
		else
		{
			return "-1";
		}
	}

	public String GetSkuCurrency(String sku)
	{
		if(_skuDetailList.containsKey(sku))
		{
			JSONObject json = null;
			String result = "-1";

			// Reads the currency from the JSON that follows the "SkuDetails:" prefix of toString.
			// A JSON error or a missing key gives "-1".
			String tempstring = _skuDetailList.get(sku).toString().substring("SkuDetails:".length());

			try
			{
				json = new JSONObject(tempstring);
				result = json.getString("price_currency_code");
			} 
			catch (JSONException e)
			{
				e.printStackTrace();
				result = "-1";
			}

			return result;
		}
		else
		{
			return "-1";
		}
	}
	
	/**
	 * Reformats the store price with the SKU's currency code, using a currency formatter for the
	 * device's default locale.
	 */
	public String GetSkuFormatPrice(String sku)
	{
		if(_skuDetailList.containsKey(sku))
		{
			JSONObject json = null;
			String result = "-1";

			String tempstring = _skuDetailList.get(sku).toString().substring("SkuDetails:".length());

			try
			{
				json = new JSONObject(tempstring);
				
				String currencycode = json.getString("price_currency_code");
				
				Locale locale = Locale.getDefault();
				NumberFormat nf = NumberFormat.getCurrencyInstance(locale);
				Currency c = Currency.getInstance(currencycode);
				nf.setCurrency(c);
				String price = _skuDetailList.get(sku).getPrice();
				// a comma before the last one or two digits is the decimal separator, dots then group thousands
				if (price.matches(".*\\d,\\d{1,2}\\D*")) {
					// For example, "1.234,56 €" matches and becomes "1234.56 €", which the steps
					// below turn into 1234.56.
					price = price.replace(".", "").replace(',', '.');
				}
				// With exactly one dot, only the digits on each side are kept. "$1,234.56" splits
				// into "$1,234" and "56", giving 1234.56; a string with two dots yields "-1".
				if (price.contains(".")) {
					String[] tmp = price.split("\\.");
					if (tmp.length == 2) {
						tmp[0] = tmp[0].replaceAll("\\D", "");
						tmp[1] = tmp[1].replaceAll("\\D", "");
						price = tmp[0] + "." + tmp[1];
						float priceF = Float.parseFloat(price);
						price = nf.format(priceF);
					} else {
						price = "-1";
					}
				} else {
					// With no dot, all digits form one integer; for example, "NT$30" becomes 30.
					int priceI = Integer.parseInt(price.replaceAll("\\D", ""));
					price = nf.format(priceI);
				}

				result = price;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			return result;
		}
		else
		{
			return "-1";
		}
	}

	/**
	 * Puts the pending purchase back into the queue, then consumes the whole queue in one call on
	 * the UI thread. The results are only logged, by _consumeMultiFinishedListener.
	 */
	public void ConsumeAll()
	{
		if(_waitingVerifyPurchase != null)
		{
			_purchaseList.add(_waitingVerifyPurchase);
			_waitingVerifyPurchase = null;
		}

		if(_purchaseList.isEmpty())
		{
			return;
		}

		GetActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				_helper.consumeAsync(_purchaseList, _consumeMultiFinishedListener);
			}
			
		});
	}

	/**
	 * Stores a copy, so later changes to the caller's list have no effect here.
	 */
	public void SetRecheckSkuList(ArrayList<String> list)
	{
		_recheckSkuList = new ArrayList<String>(list);
	}

	public void RecheckProductList()
	{
		if(!LoginMgr.Instance().CheckLoginState())
		{
			return;
		}
		
		if(_isRSAKeyNotMatch)
		{
			UjTools.SafeToast(UjTools.GetStringResource("GoogleRSAKeyNotMatch"));
			return;
		}

		if(!_isInited)
		{
			UjLog.LogWarn(UjTools.GetStringResource("InitializeIAPBlock2"));
			return;
		}

		// If a recheck is already running this does nothing; the inventory listener clears the
		// flag when it finishes.
		if(_isRequestRecheckProductList)
		{
			return;
		}

		_isRequestRecheckProductList = true;
		
		WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("LookingForUnfinishOrder"));
		WaitProgress.Instance().ShowProgress();
		
		consumeItems(new ArrayList<String>(_recheckSkuList));
	}

	/**
	 * Records a failed verification for the pending purchase under its SKU, creating the
	 * RecheckPurchase entry on the first failure. It then moves to the next queued purchase, or to
	 * DoRecheck. Without a pending purchase it does nothing.
	 */
	public void RecordVerifyFailAndContinue(String reason)
	{
		if(_waitingVerifyPurchase != null)
		{
			String sku = _waitingVerifyPurchase.getSku();
			if(_recheckPurchaseList.containsKey(sku))
			{
				_recheckPurchaseList.get(sku).RecordVerifyFail(reason);
			}
			else
			{
				RecheckPurchase rp = new RecheckPurchase(_waitingVerifyPurchase);
				rp.RecordVerifyFail(reason);
				_recheckPurchaseList.put(sku, rp);
			}

			_waitingVerifyPurchase = null;
			if(_purchaseList.size() > 0)
			{
				doPurchaseVerify(_purchaseList.remove(0));
			}
			else
			{
				DoRecheck();
			}
		}
	}

	/**
	 * Re-queues each failed purchase whose RecheckPurchase still allows another try and verifies
	 * the first one. If none qualify, the purchase flow ends and progress closes, after 2000 ms on
	 * a daemon timer when a purchase was in progress.
	 */
	private void DoRecheck()
	{		
		if(_recheckPurchaseList.size() > 0)
		{
			for(String key : _recheckPurchaseList.keySet())
			{
				RecheckPurchase rp = _recheckPurchaseList.get(key);
				if(rp.CanTryAgain())
				{
					_purchaseList.add(rp.GetPurchase());
				}
			}

			if(_purchaseList.size() > 0)
			{
				UjTools.SafeToast(UjTools.GetStringResource("VerifyOrderTryAgain"));
				doPurchaseVerify(_purchaseList.remove(0));
			}
			else
			{
				if(_isTryToPurchase)
				{
					_isTryToPurchase = false;
					(new Timer(true)).schedule(new DismissProgressTask(), 2000);
				}
				else
				{
					WaitProgress.Instance().DismissProgress();
				}
			}
		}
		else
		{
			if(_isTryToPurchase)
			{
				_isTryToPurchase = false;
				(new Timer(true)).schedule(new DismissProgressTask(), 2000);
			}
			else
			{
				WaitProgress.Instance().DismissProgress();
			}
		}
	}
	
	private class DismissProgressTask extends TimerTask
	{
		public void run()
		{
			WaitProgress.Instance().DismissProgress();
		}
	}

	/**
	 * Rebuilds the helper from the stored key and calls DoPurchase again once setup succeeds. With
	 * an empty stored key it returns without purchasing.
	 */
	private void ReconnectAndPurchase(String sku, String responseJson)
	{
		if(_googleRSAKey.equals(""))
		{
			return;
		}

		_purchaseSku = sku;
		_purchaseToken = responseJson;

		_helper = new IabHelper(GetActivity(), _googleRSAKey);
		_helper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				if (!result.isSuccess()) 
				{
					_helper.dispose();
					_helper = null;
					_isTryToPurchase = false;
					WaitProgress.Instance().DismissProgress();
					UjTools.SafeToast(UjTools.GetStringResource("BillingServiceDisconnected"));
				}
				else
				{
					DoPurchase(_purchaseSku, _purchaseToken);
				}
			}
		});
	}

	/**
	 * Disposes any helper and retries setup, raising _tryToReconnectCount on each attempt; at
	 * MaxReconnectCount it reports init failure instead. A -1011 result calls this method again,
	 * other failures report init failure, and success repeats Init's success path.
	 */
	private void ReconnectBillingService()
	{
		if(_helper != null)
		{
			_helper.dispose();
			_helper = null;
		}
		if(_googleRSAKey.equals(""))
		{
			return;
		}

		if(_tryToReconnectCount >= MaxReconnectCount)
		{
			SendMessage(GooglePlatform.GOOGLE_PLATFORM_INIT_FINISHED_MSG, new String[]{"0"});
			return;
		}

		UjLog.LogInfo("try to reconnect billing service");
		_tryToReconnectCount++;
		_helper = new IabHelper(GetActivity(), _googleRSAKey);
		_helper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				if (!result.isSuccess()) 
				{
					// billing service unavailable: try to reconnect again
					if(result.getResponse() == -1011)
					{
						ReconnectBillingService();
						return;
					}
					
					_helper.dispose();
					_helper = null;
					_isInited = false;
					SendMessage(GooglePlatform.GOOGLE_PLATFORM_INIT_FINISHED_MSG, new String[]{"0"});
				}
				else
				{
					_isInited = true;
					SendMessage(GooglePlatform.GOOGLE_PLATFORM_INIT_FINISHED_MSG, new String[]{"1"});
					
					if(_recheckSkuList.size() > 0)
					{
						consumeItems(new ArrayList<String>(_recheckSkuList));
					}
				}
			}
		});
	}

	public interface MessageProcess
	{
		public void doEventItemAlreadyOwned();
	}

	/**
	 * Launches GoogleIABProxyActivity with the SKU and token as extras. The launch is posted to
	 * the UI thread, and the task returns 1 without waiting for the activity.
	 */
	private class GoogleActionTask extends AsyncTask<Void, Void, Integer>
	{
		String _sku;
		String _token;

		private GoogleActionTask(String sku, String token)
		{
			_sku = sku;
			_token = token;
		}

		@Override
        protected void onPreExecute() 
		{
            UjLog.LogInfo("GoogleActionTask onPreExecute]");
        }

		@Override
		protected Integer doInBackground(Void... params) 
		{
			UjLog.LogInfo("GoogleActionTask doInBackground]");
			
			GetActivity().runOnUiThread(new Runnable()
			{
				public void run()
				{
					Intent intent = new Intent(GetActivity(), GoogleIABProxyActivity.class );
					intent.putExtra("sku", _sku);
					intent.putExtra("token", _token);
					GetActivity().startActivity(intent);
				}
			});

			return 1;
		}

		@Override
        protected void onPostExecute(Integer result) 
		{
			UjLog.LogInfo("GoogleActionTask onPostExecute]");
        }
	}

}
