/*
 * Drives the login screen as a player would. The storage explanation is confirmed and storage is
 * granted. The guest item then logs in and shows the new account's id and password, a screenshot
 * lands in Pictures, and starting the game sends the login data. The screen is then reopened and
 * switched to a new guest after a confirmed warning, and it is closed with back and confirm.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.view.frame.login.AccountInfoFrameView;
import com.pribevan.mars.view.frame.login.MainFrameView;

import org.junit.Test;

// Jobs 2 and 3 on screen: the login screen (109), its storage request, its guest login and the new account's screen (110).
public class LoginScreenTest extends ScreenTestBase
{
	@Test
	public void GuestLogsInFromTheLoginScreenThenSwitchesAccount()
	{
		MarsPlatform.OpenLoginAccountPanel();
		AnswerAlert(activity.getString(R.string.needpermission), true);
		AnswerPermissions(true, false);
		AwaitFrame(MainFrameView.class);
		assertEquals("Google", Text("textQuickLogin"));
		assertEquals("Quick login", ItemText(0, "textItemName"));
		assertTrue(Item(0).getHeight() > 0);
		Item(0).performClick();
		AwaitFrame(AccountInfoFrameView.class);
		String id = LoginMgr.Instance().GetPlayerID();
		assertEquals(id, Text("textAccountValue"));
		assertEquals(LoginMgr.Instance().GetOneClickPassword(), Text("textPwdValue"));
		Click("btnScreenshot");
		// The test waits until the screenshot button is disabled before counting the single file
		// in Pictures.
		Await(() -> !Find("btnScreenshot").isEnabled());
		assertEquals(1, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list().length);
		Click("btnStartGame");
		// The login message must carry the access token, the session and the pass key, in this
		// order.
		String[] login = { LoginMgr.Instance().GetAccessToken(), LoginMgr.Instance().GetLoginSession(), LoginMgr.Instance().GetPassKey() };
		assertArrayEquals(login, AwaitMessage("1", "1"));
		AwaitMessage("1", "14");

		// the saved guest is only dropped once the player confirms; back key and confirm close the screens
		PribevanPlatform.OpenFirstLoginPanel();
		AwaitFrame(MainFrameView.class);
		Item(0).performClick();
		AnswerAlert(activity.getString(R.string.switch_account_warning_content), true);
		AwaitMessage("1", "10");
		AwaitFrame(AccountInfoFrameView.class);
		// Confirming the switch warning makes a new guest, so the account shown differs from the
		// first one.
		assertNotEquals(id, Text("textAccountValue"));
		PressBack();
		AnswerAlert(activity.getString(R.string.closeLoginFrame), true);
		AwaitMessage("1", "14");
	}
}
