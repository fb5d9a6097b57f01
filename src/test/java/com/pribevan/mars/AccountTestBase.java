package com.pribevan.mars;

import android.os.Environment;

import com.pribevan.mars.core.LoginMgr;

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
		// Storage must be mounted before super.StartSdk, because the SDK starts inside that call.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.StartSdk();
		login = LoginMgr.Instance();
		login.SetIsUJLoginUI(false);
		login.InputPassword = null;
		login.ClearMarsInfoForLogin();
		// Cleared last, so tests only see messages sent after this reset.
		messages.clear();
	}
}
