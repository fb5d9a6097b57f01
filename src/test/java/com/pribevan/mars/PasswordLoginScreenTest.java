/*
 * Runs on a landscape configuration. A guest's id and one-click password are captured, the device
 * forgets the account, and the login screen is reopened, where the menu items sit side by side,
 * each narrower than half the list. On the id-and-password screen, a malformed id and a too-short
 * password are refused on the device with toasts. A wrong password is refused by the server, and
 * the right one logs in.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.view.frame.login.InputFrameView;
import com.pribevan.mars.view.frame.login.MainFrameView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

// Job 8 on screen (114), reached from the login screen's link, on a landscape game: player id + password log in.
@Config(qualifiers = "land")
public class PasswordLoginScreenTest extends ScreenTestBase
{
	@Test
	public void PlayerIdAndPasswordLogIn()
	{
		GuestLogin();
		String id = LoginMgr.Instance().GetPlayerID(), password = LoginMgr.Instance().GetOneClickPassword();
		// ClearMarsInfoForLogin is answered by a "1","10" message to the game, awaited before the
		// screen is reopened.
		LoginMgr.Instance().ClearMarsInfoForLogin();
		AwaitMessage("1", "10");
		PribevanPlatform.OpenFirstLoginPanel();
		AwaitFrame(MainFrameView.class);
		assertTrue(Item(0).getWidth() > 0 && Item(0).getWidth() < Find("list_menu").getWidth() / 2);
		// The first item's right edge is the second item's left edge, so they share a row.
		assertEquals(Item(0).getRight(), Item(1).getLeft());
		Click("btnSwitchAccount");
		AwaitFrame(InputFrameView.class);
		assertEquals(View.VISIBLE, Find("btnTitleBarBack").getVisibility());

		Type("ipAccount", "no!");
		Type("ipPwd", password);
		Click("btnSend");
		assertEquals(activity.getString(R.string.MailAPI_WrongAccountFormat), ShadowToast.getTextOfLatestToast());
		Type("ipAccount", id);
		Type("ipPwd", "x");
		Click("btnSend");
		assertEquals(activity.getString(R.string.PasswordFormatError), ShadowToast.getTextOfLatestToast());
		Type("ipPwd", "wrong99");
		Click("btnSend");
		// The wrong password reaches the server and comes back as "41004","2", after which the
		// error toast is shown.
		assertArrayEquals(new String[] { "41004", "2" }, AwaitMessage("1", "2"));
		assertEquals(activity.getString(R.string.AccountPasswordError), ShadowToast.getTextOfLatestToast());
		Type("ipPwd", password);
		Click("btnSend");
		AwaitMessage("1", "1");
		assertEquals(id, LoginMgr.Instance().GetPlayerID());
		// opened by OpenFirstLoginPanel, the screens stay after the login until closed
		Click("btnTitleBarClose");
		AwaitMessage("1", "14");
	}
}
