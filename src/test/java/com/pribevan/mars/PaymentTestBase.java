package com.pribevan.mars;

import com.pribevan.mars.GoogleIAB.GoogleIABPlugin;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.view.ViewMgr;

import java.lang.reflect.Field;

import org.junit.Before;

// Each method plays a new guest on its fresh server; the SDK's singletons live on between the methods of a class,
// so the wait dialog and screens (bound to the last method's activity), the billing plugin, the saved account and
// the login UI flag start anew.
public abstract class PaymentTestBase extends SdkTestBase
{
	@Before
	public void LoginAsNewGuest() throws ReflectiveOperationException
	{
		for (Class<?> singleton : new Class<?>[] { WaitProgress.class, ViewMgr.class, GoogleIABPlugin.class })
		{
			Field instance = singleton.getDeclaredField("_instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		LoginMgr.Instance().ClearInfoForLogin();
		LoginMgr.Instance().SetIsUJLoginUI(false);
		LoginMgr.Instance().LoginByOneClickV2();
		AwaitMessage("1", "1");
	}
}
