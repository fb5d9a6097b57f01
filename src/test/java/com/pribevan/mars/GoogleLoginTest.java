package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import com.google.android.gms.GooglePlayServicesStandIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.SystemSetting;
import com.pribevan.mars.platform.GooglePlatform;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class GoogleLoginTest extends GoogleTestBase
{
	@Test
	public void SignInAfterCancel()
	{
		// no Google account on the device yet: the sign-in screen comes back cancelled
		LoginMgr.Instance().LoginByGooglePlay();
		RunGoogleProxy();
		// "2"/"14" reports the cancelled sign-in. A successful one reports "2"/"12", then logs in
		// ("1"/"1").
		AwaitMessage("2", "14");
		GooglePlayServicesStandIn.DeviceAccount = new GoogleSignInAccount("g-100", "Ann", "ann@example.com", "https://photo/ann.png");
		LoginMgr.Instance().LoginByGooglePlay();
		RunGoogleProxy();
		AwaitMessage("2", "12");
		AwaitMessage("1", "1");
		assertEquals("g-100", GooglePlatform.GetBindGoogleUID());
		assertEquals("ann@example.com", GooglePlatform.GetGoogleAccountEmail());
		// the phone-verify status sent after login ends the network traffic before the next test
		AwaitMessage("7", "1");
	}

	// as after an earlier sign-in: sign-out and revoke forget the account, revoke tells the game
	@Test
	public void SignOutAndRevokeForgetTheSignIn()
	{
		GoogleSignInAccount account = new GoogleSignInAccount("g-300", "Cy", "cy@example.com", null);
		GooglePlayServicesStandIn.SignedInAccount = account;
		// Sign-out also runs through the Google proxy.
		GooglePlatform.SignOut();
		RunGoogleProxy();
		assertNull(GooglePlayServicesStandIn.SignedInAccount);
		// Sign-out cleared the account, so it is set again for the revoke.
		GooglePlayServicesStandIn.SignedInAccount = account;
		GooglePlatform.RevokeAccess();
		RunGoogleProxy();
		// Only revoke tells the game, with "2"/"15".
		AwaitMessage("2", "15");
		assertNull(GooglePlayServicesStandIn.SignedInAccount);
	}

	// a Google account's game account whose Google data this device lacks (as where the player never signed in to Google):
	// the relogin's Google data (reply 74) is kept for this game and, in the shared storage, for the other games
	@Test
	public void ReloginKeepsTheBoundGoogleDataForEveryGame()
	{
		// Mounted external storage makes the shared storage available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Drops the SystemSetting instance so it is created again and sees the mounted storage.
		SetStatic(SystemSetting.class, "_instance", null);
		GooglePlayServicesStandIn.DeviceAccount = new GoogleSignInAccount("g-400", "Di", "di@example.com", "https://photo/di.png");
		LoginMgr.Instance().LoginByGooglePlay();
		RunGoogleProxy();
		AwaitMessage("1", "1");
		AwaitMessage("7", "1");
		// Clears the Google UID and photo both for this game and in the shared storage, as on a
		// device that lacks them.
		GooglePlatform.SetGoogleAccountUID("");
		GooglePlatform.SetSysGoogleAccountUID("");
		GooglePlatform.SetGoogleAccountPhotoUri("");
		GooglePlatform.SetSysGoogleAccountPhotoUri("");
		LoginMgr.Instance().LoginByHashAccountId();
		AwaitMessage("1", "1");
		AwaitMessage("7", "1");
		// The relogin's reply 74 has restored both values in the shared storage.
		assertEquals("g-400", GooglePlatform.GetSysGoogleAccountUID());
		assertEquals("https://photo/di.png", GooglePlatform.GetSysGoogleAccountPhotoUri());
	}
}
