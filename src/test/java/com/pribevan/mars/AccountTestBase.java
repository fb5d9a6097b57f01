package com.pribevan.mars;

import android.os.Environment;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.WaitProgress;

import org.junit.Before;
import org.robolectric.shadows.ShadowEnvironment;

// Starts each test on a device with its shared storage mounted, with no saved account and no SDK screen
// (the SDK's singletons live on between the methods of a class).
public abstract class AccountTestBase extends SdkTestBase
{
	protected LoginMgr login;

	@Before
	@Override
	public void StartSdk()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.StartSdk();
		try
		{
			// the wait dialog singleton holds a dialog of the previous test's activity
			java.lang.reflect.Field wait = WaitProgress.class.getDeclaredField("_instance");
			wait.setAccessible(true);
			wait.set(null, null);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
		login = LoginMgr.Instance();
		login.SetIsUJLoginUI(false);
		login.InputPassword = null;
		login.ClearMarsInfoForLogin();
		messages.clear();
	}

	// a guest one-click login as the game calls it; waits for the automatic after-login requests too
	protected String[] GuestLogin()
	{
		login.LoginByOneClickV2();
		String[] data = AwaitMessage("1", "1");
		AwaitMessage("7", "1");
		return data;
	}
}
