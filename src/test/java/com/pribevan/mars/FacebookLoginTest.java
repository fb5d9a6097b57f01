/*
 * Drives the Facebook login paths through the FacebookStandIn user and the proxy helpers of
 * FacebookTestBase. The tests cover a Facebook login and the IDs it stores, the login through the
 * USE_PRIBEVAN_FACEBOOK flag, a log-out followed by a cancelled sign-in, a token Facebook stops
 * confirming, binding and unbinding from the binding screen, and binding a Facebook user already
 * tied to another account. Each step waits for the game message the SDK sends before checking the
 * stored state.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.FacebookStandIn;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.facebook.FacebookLoginActivity;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

// Jobs 6, 11 and 15 for Facebook: login (platforms 1 and 16), bind and unbind (API and screen 122), log out.
public class FacebookLoginTest extends FacebookTestBase
{
	private void LoginAsGuest()
	{
		// The stored login data is cleared first, so GuestLogin does not start from what an
		// earlier LoginAs left saved.
		LoginMgr.Instance().ClearOldMarsInfo();
		GuestLogin();
	}

	@Test
	public void LoginByFacebook()
	{
		LoginAs("fb100", "Ann");
		assertEquals("fb100", FacebookPlatform.GetFacebookUID());
		assertEquals("Ann", FacebookPlatform.GetFacebookDisplayName());
		// After a plain Facebook login the bind UID equals the signed-in Facebook UID.
		assertEquals("fb100", FacebookPlatform.GetBindFacebookUID());
	}

	@Test
	public void LoginByPribevanFacebookUsesPlatform16()
	{
		// The flag is static, so it is put back right after the proxy answered, before the
		// asserts, leaving later tests on the default login path.
		MarsDefine.USE_PRIBEVAN_FACEBOOK = true;
		FacebookStandIn.SetUser("fb160", "Eve");
		LoginMgr.Instance().LoginByPribevanFacebook(true);
		Answer(Run(FacebookLoginActivity.class), Activity.RESULT_OK);
		MarsDefine.USE_PRIBEVAN_FACEBOOK = false;
		assertArrayEquals(new String[] { "Login", "fb160" }, AwaitMessage("4", "1"));
		AwaitLogin();
		assertEquals("fb160", FacebookPlatform.GetBindFacebookUID());
	}

	@Test
	public void LogOutThenCanceledSignInLogsNoOneIn()
	{
		LoginAs("fb150", "Dan");
		// After LogOut the SDK holds no access token, so the next login has to go through the
		// sign-in proxy again.
		FacebookPlatform.LogOut();
		assertNull(AccessToken.getCurrentAccessToken());
		LoginMgr.Instance().LoginByFacebook(true);
		Answer(Run(FacebookLoginActivity.class), Activity.RESULT_CANCELED);
		// A cancelled sign-in ends with "4"/"2" carrying only "Login" and no UID, and no Mars
		// login follows.
		assertArrayEquals(new String[] { "Login" }, AwaitMessage("4", "2"));
	}

	@Test
	public void TokenFacebookNoLongerAcceptsLogsOut()
	{
		LoginAs("fb190", "Gus");
		// someone else signs in to Facebook on the device: Facebook no longer confirms the token the SDK still holds
		FacebookStandIn.SetUser("fb191", "Hal");
		LoginMgr.Instance().LoginByFacebook(true);
		// The server's refusal comes back as "1"/"2" with two fields, and the stale token is
		// dropped.
		assertArrayEquals(new String[] { "41004", "190" }, AwaitMessage("1", "2"));
		assertNull(AccessToken.getCurrentAccessToken());
	}

	@Test
	public void BindAndUnbindOnBindingScreen()
	{
		LoginAsGuest();
		String player = LoginMgr.Instance().GetPlayerID();
		FacebookStandIn.SetUser("fb122", "Ivy");
		MarsPlatform.OpenPlatformBindingPanel();
		// The panel opens asynchronously, so the test polls until ViewMgr's dialog is showing
		// before touching its rows.
		Await(() -> ViewMgr.Instance().GetDialog().isShowing());
		// Row 0 is the Facebook row; on an unbound account the tap starts the sign-in proxy, and
		// the OK answer binds.
		FacebookRow().performClick();
		Answer(Run(FacebookLoginActivity.class), Activity.RESULT_OK);
		assertArrayEquals(new String[] { player, "1" }, AwaitMessage("1", "4"));
		assertTrue(FacebookPlatform.IsBindFacebook());

		// On a bound account the same row asks for confirmation in an AlertDialog, and its
		// positive button unbinds and clears the token.
		FacebookRow().performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertArrayEquals(new String[] { player, "1" }, AwaitMessage("1", "21"));
		assertFalse(FacebookPlatform.IsBindFacebook());
		assertNull(AccessToken.getCurrentAccessToken());
	}

	@Test
	public void FacebookBoundToAnotherAccountIsNotBound()
	{
		LoginAs("fb200", "Bob");
		LoginAsGuest();
		LoginMgr.Instance().BindByFacebook();
		assertArrayEquals(new String[] { "36007" }, AwaitMessage("1", "2"));
		assertFalse(FacebookPlatform.IsBindFacebook());
	}

	private android.view.View FacebookRow()
	{
		RecyclerView list = ViewMgr.Instance().GetDialog().findViewById(R.id.list_menu);
		// The RecyclerView binds its rows after layout, so findViewHolderForAdapterPosition(0) is
		// null until then and is polled.
		Await(() -> list.findViewHolderForAdapterPosition(0) != null);
		return list.findViewHolderForAdapterPosition(0).itemView;
	}
}
