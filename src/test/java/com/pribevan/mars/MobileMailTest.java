/*
 * Walks one e-mail account through MobileMailPlatform in a fixed order, since each step depends on
 * the account state the previous one left. A malformed address is refused on the device with a
 * toast and no message. Addresses match regardless of case, so a second create fails. The account
 * then logs in, is unbound and bound again, and has its password changed and reset, and the
 * password the server mailed logs it in. Finally the reset is repeated on the SDK's login screen,
 * and the alerts it shows are answered.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.login.UserCenterFrameView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

// Job 9: the e-mail account through MobileMailPlatform (one method: the SDK's singletons outlive a test method)
public class MobileMailTest extends ScreenTestBase
{
	private void Expect(String msg, String... data)
	{
		// Compares only the first data.length fields of the next "9" message with code msg; any
		// fields after them are ignored.
		assertArrayEquals(data, Arrays.copyOf(AwaitMessage("9", msg), data.length));
	}

	@Test
	public void CreateLogInBindChangeAndResetPassword()
	{
		MobileMailPlatform.CreateEmailAccount("ann@example", "abc123");
		Await(() -> "Wrong e-mail format.".equals(ShadowToast.getTextOfLatestToast()));
		// The malformed address produced no game message at all.
		assertTrue(messages.isEmpty());

		MobileMailPlatform.CreateEmailAccount("Ann@Example.com", "abc123");
		Expect("1", "CreateAccount", "1");
		MobileMailPlatform.CreateEmailAccount("ann@example.com", "abc123");
		Expect("2", "CreateAccount", "-13");
		MobileMailPlatform.LoginEmailAccount("ann@example.com", "wrong1");
		Expect("2", "Login", "-9");

		MobileMailPlatform.LoginEmailAccount("ann@example.com", "abc123");
		Expect("1", "Login", "1");
		// A successful e-mail login also sends the regular login message, and its second field
		// must equal the stored login session.
		String session = AwaitMessage("1", "1")[1];
		assertEquals(LoginMgr.Instance().GetLoginSession(), session);
		assertEquals("ann@example.com", MobileMailPlatform.GetMobileMailAccount());
		assertTrue(MobileMailPlatform.IsBindEmail());

		MobileMailPlatform.UnBindEmailAccount("ann@example.com", "abc123");
		Expect("1", "Login", "1");
		// Unbinding is answered like a login and is followed by a "1","21" message carrying the
		// player id and "19"; binding below follows the same pattern with "1","4".
		assertArrayEquals(new String[] { LoginMgr.Instance().GetPlayerID(), "19" }, AwaitMessage("1", "21"));
		assertFalse(MobileMailPlatform.IsBindEmail());
		MobileMailPlatform.BindEmailAccount("ann@example.com", "abc123");
		Expect("1", "Login", "1");
		assertArrayEquals(new String[] { LoginMgr.Instance().GetPlayerID(), "19" }, AwaitMessage("1", "4"));
		assertTrue(MobileMailPlatform.IsBindEmail());

		MobileMailPlatform.ModifyEmailAccountPassword("ann@example.com", "abc123", "xyz789");
		Expect("1", "ModifyPassword", "1");
		MobileMailPlatform.ForgotEmailAccountPassword("ann@example.com");
		Expect("1", "ForgotPassword", "1");
		// Logs in with the password the test server mailed on the forgot request, not with either
		// password the test typed.
		MobileMailPlatform.LoginEmailAccount("ann@example.com", server.GetSentMailPassword("ann@example.com"));
		Expect("1", "Login", "1");
		AwaitMessage("1", "1");

		// on the SDK's e-mail login screen, a login with the mailed password asks to change it and opens no other screen
		MobileMailPlatform.OpenLoginPanel();
		LoginMgr.Instance().ForgotMobileMailAccountPassword("ann@example.com");
		Expect("1", "ForgotPassword", "1");
		AnswerAlert(UjTools.GetStringResource("mailsendbackloginhint"), true);
		LoginMgr.Instance().LoginByMobileMailAccount("ann@example.com", server.GetSentMailPassword("ann@example.com"));
		// The mailed password raises an alert asking to change it; declining still completes the
		// login and leaves the user centre closed.
		AnswerAlert(UjTools.GetStringResource("mailkmodifiypasswordnow"), false);
		AwaitMessage("1", "1");
		assertFalse(ViewMgr.Instance().GetCurrentFrame() instanceof UserCenterFrameView);
	}
}
