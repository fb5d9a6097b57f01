package com.pribevan.mars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.vending.billing.BillingServiceStandIn;
import com.pribevan.mars.GoogleIAB.GoogleIABPlugin;
import com.pribevan.mars.GoogleIAB.GoogleIABProxyActivity;
import com.pribevan.mars.platform.GooglePlatform;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class GooglePurchaseTest extends PaymentTestBase
{
	// the app's public licence key string from its store listing (the stand-in store cannot sign for it)
	private static final String licenseKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmarsSdkTestApp";
	private BillingServiceStandIn playStore;

	@Before
	public void SetUpStoreAndServer() throws Exception
	{
		// The server and InitGoogleIAB must get the same key. A different one ends in "2"/"7"
		// (LicenseKeyMismatch).
		server.SetGoogleRSAKey(licenseKey);
		server.AddProduct(1, "gem100");
		playStore = new BillingServiceStandIn(RuntimeEnvironment.getApplication());
		playStore.SetAccount("ann@example.com");
		// Prices are set as the store would format them.
		playStore.SetPrice("gem100", "NT$30.00", "TWD");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
			new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()), playStore);
	}

	private void Init()
	{
		GooglePlatform.InitGoogleIAB(licenseKey);
		// A successful start reports "2"/"1" with "1".
		assertArrayEquals(new String[] { "1" }, AwaitMessage("2", "1"));
	}

	// DoPurchase up to the Play purchase screen: the proxy activity the SDK starts, run as the system would
	private ActivityController<GoogleIABProxyActivity> Buy()
	{
		GooglePlatform.DoPurchase("1", "", "", "", "");
		Intent[] started = new Intent[1];
		Await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(GoogleIABProxyActivity.class, started[0]).setup();
	}

	private void Deliver(ActivityController<GoogleIABProxyActivity> proxy)
	{
		// Hands the store's purchase result to the proxy, as the system would.
		proxy.get().onActivityResult(10001, playStore.ResultCode(), playStore.ResultData());
	}

	@Test
	public void UnpaidPurchaseIsCancelledAndDeliversNothing()
	{
		Init();
		Deliver(Buy());
		// Without Pay() there is no purchase. The game gets "2"/"3" with "-1005", and the order
		// list reply carries "0".
		assertArrayEquals(new String[] { "-1005" }, AwaitMessage("2", "3"));
		GooglePlatform.RequestUJOrderList("", "", "");
		assertArrayEquals(new String[] { "0" }, AwaitMessage("2", "10"));
	}

	// the stand-in store cannot sign as Google, so a paid purchase stops at the Mars server's signature check
	@Test
	public void PaidPurchaseIsRefusedAtServerSignatureCheck()
	{
		Init();
		// The price reads "-1" until the store's prices have arrived.
		Await(() -> !GooglePlatform.GetSkuPrice("gem100").equals("-1"));
		assertEquals("TWD", GooglePlatform.GetSkuCurrency("gem100"));
		assertEquals("NT$30.00", GooglePlatform.GetSkuFormatPrice("gem100"));
		ActivityController<GoogleIABProxyActivity> proxy = Buy();
		playStore.Pay();
		Deliver(proxy);
		// The server refuses with "2"/"9" and "67013", and no "2"/"2" is ever sent. The purchase
		// stays in the store unconsumed, so getPurchases still lists 1.
		assertArrayEquals(new String[] { "67013" }, AwaitMessage("2", "9"));
		assertTrue(messages.stream().noneMatch(m -> m[0].equals("2") && m[1].equals("2")));
		assertEquals(1, playStore.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());
		GooglePlatform.RequestUJOrderList("", "", "");
		assertArrayEquals(new String[] { "0" }, AwaitMessage("2", "10"));
	}

	// the network drops as the paid purchase comes back; once it is back, the game's recheck sends the purchase to verification
	@Test
	public void PurchaseVerifiedOnRecheckAfterNetworkDrop()
	{
		Init();
		Await(() -> !GooglePlatform.GetSkuPrice("gem100").equals("-1"));
		ActivityController<GoogleIABProxyActivity> proxy = Buy();
		playStore.Pay();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With the network gone, delivering the purchase ends in the "1"/"3" network error.
		shadowOf(cm).setActiveNetworkInfo(null);
		Deliver(proxy);
		AwaitMessage("1", "3");
		shadowOf(cm).setActiveNetworkInfo(network);
		GooglePlatform.RecheckProductList();
		assertArrayEquals(new String[] { "67013" }, AwaitMessage("2", "9"));
	}

	// stores in many European locales write the decimals after a comma
	@Test
	public void CommaPriceKeepsItsDecimals()
	{
		server.AddProduct(2, "gem500");
		playStore.SetPrice("gem100", "30,00 €", "EUR");
		playStore.SetPrice("gem500", "1.234,50 €", "EUR");
		Init();
		Await(() -> !GooglePlatform.GetSkuPrice("gem500").equals("-1"));
		// Comma decimals with dot thousands are reformatted: "30,00 €" becomes "€30.00", and
		// "1.234,50 €" becomes "€1,234.50".
		assertEquals("€30.00", GooglePlatform.GetSkuFormatPrice("gem100"));
		assertEquals("€1,234.50", GooglePlatform.GetSkuFormatPrice("gem500"));
	}

	// the billing service does not answer at first: the SDK reconnects and tells the game how its start ended
	@Test
	public void InitResultAfterReconnect()
	{
		// With one unanswered connection, the start still ends in "1".
		playStore.SetUnanswered(1);
		Init();
		// Drops the plugin instance so InitGoogleIAB starts afresh.
		SetStatic(GoogleIABPlugin.class, "_instance", null);
		// With six unanswered connections, the start ends in "0".
		playStore.SetUnanswered(6);
		GooglePlatform.InitGoogleIAB(licenseKey);
		assertArrayEquals(new String[] { "0" }, AwaitMessage("2", "1"));
	}

	@Test
	public void LicenseKeyMismatch()
	{
		server.SetGoogleRSAKey("another key");
		GooglePlatform.InitGoogleIAB(licenseKey);
		AwaitMessage("2", "7");
	}

	@Test
	public void NoGoogleAccount()
	{
		playStore.SetAccount(null);
		GooglePlatform.InitGoogleIAB(licenseKey);
		AwaitMessage("2", "6");
		// With no Google account, the game gets "2"/"6", and the start then ends in "0".
		assertArrayEquals(new String[] { "0" }, AwaitMessage("2", "1"));
	}
}
