package com.pribevan.mars;

import com.pribevan.mars.GoogleIAB.GoogleIABPlugin;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.view.ViewMgr;

import org.junit.Before;

// Each method plays a new guest on its fresh server; the SDK's singletons live on between the methods of a class,
// so the screens (bound to the last method's activity), the billing plugin, the saved account and
// the login UI flag start anew.
public abstract class PaymentTestBase extends SdkTestBase
{
	@Before
	public void LoginAsNewGuest()
	{
		SetStatic(ViewMgr.class, "_instance", null);
		SetStatic(GoogleIABPlugin.class, "_instance", null);
		// The saved account and the UI flag are cleared before GuestLogin, so each method logs in
		// as a new guest instead of reusing the last method's account.
		LoginMgr.Instance().ClearInfoForLogin();
		LoginMgr.Instance().SetIsUJLoginUI(false);
		GuestLogin();
	}
}
