/*
 * Exercises player-id and password login and password changes through LoginMgr directly, with no
 * screens. A guest's one-click password logs in after the device forgets the account, while wrong
 * or malformed credentials are refused. A password change raises the password version and replaces
 * the pass key. A stale version on hash login asks the player to log in again, and replies without
 * the optional fields still work.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PasswordLoginTest extends AccountTestBase
{
	// a guest account whose one-click password the test knows; the device then forgets it
	private String[] GuestAccount()
	{
		GuestLogin();
		String[] account = { login.GetPlayerID(), login.GetOneClickPassword() };
		// The id and password must be read before ClearMarsInfoForLogin, after which the device no
		// longer holds this account.
		login.ClearMarsInfoForLogin();
		return account;
	}

	@Test
	public void PlayerIdAndPasswordLogIn()
	{
		String[] account = GuestAccount();
		login.LoginByPlayerIDWithPassword(account[0], account[1]);
		String[] data = AwaitMessage("1", "1");
		assertEquals(login.GetLoginSession(), data[1]);
		assertEquals(account[0], login.GetPlayerID());
	}

	@Test
	public void WrongPasswordIsRefused()
	{
		String[] account = GuestAccount();
		login.LoginByPlayerIDWithPassword(account[0], "wrong123");
		assertArrayEquals(new String[] { "41004", "2" }, AwaitMessage("1", "2"));
		// After the refusal there is still no player id, because GuestAccount had already cleared
		// the account.
		assertEquals("", login.GetPlayerID());
	}

	@Test
	public void BadFormatsAreNotSent()
	{
		login.LoginByPlayerIDWithPassword("a-b", "secret12");
		Await(() -> UjTools.GetStringResource("MailAPI_WrongAccountFormat").equals(ShadowToast.getTextOfLatestToast()));
		login.LoginByPlayerIDWithPassword("10000001", "short");
		Await(() -> UjTools.GetStringResource("PasswordFormatError").equals(ShadowToast.getTextOfLatestToast()));
		// The account "a-b" and the five-letter password both fail the format checks on the
		// device, so the game receives no message at all.
		assertTrue(messages.isEmpty());
	}

	@Test
	public void PasswordChangeBumpsTheVersionAndTheNewPasswordLogsIn()
	{
		GuestLogin();
		String passKey = login.GetPassKey();
		MarsPlatform.ModifyMarsPassword("newpass1", "newpass1");
		assertArrayEquals(new String[] { "0", "newpass1" }, AwaitMessage("1", "5"));
		// A successful change raises the version from 1 to 2, clears the one-click password and
		// issues a new pass key.
		assertEquals("2", login.GetPasswordVersion());
		assertEquals("", login.GetOneClickPassword());
		assertNotEquals(passKey, login.GetPassKey());
		String player = login.GetPlayerID();
		login.ClearMarsInfoForLogin();
		login.LoginByPlayerIDWithPassword(player, "newpass1");
		AwaitMessage("1", "1");
	}

	@Test
	public void MismatchedConfirmationIsRefused()
	{
		GuestLogin();
		MarsPlatform.ModifyMarsPassword("newpass1", "newpass2");
		// Different new and confirmation passwords fail with "71002", and the version stays at
		// "1".
		assertArrayEquals(new String[] { "71002" }, AwaitMessage("1", "2"));
		assertEquals("1", login.GetPasswordVersion());
	}

	@Test
	public void PasswordChangedElsewhereAsksToLogInAgain()
	{
		GuestLogin();
		MarsPlatform.ModifyMarsPassword("newpass1", "newpass1");
		AwaitMessage("1", "5");
		// Rewinding the saved version to "1" while the account is now at version 2 makes the hash
		// login answer "32" instead of logging in.
		login.SetPasswordVersion("1");
		login.LoginByHashAccountId();
		assertArrayEquals(new String[] { "32" }, AwaitMessage("1", "6"));
	}

	// a server that sends no new password or version (reply 71) and no password on the password login (reply 42)
	@Test
	public void PasswordChangeAndLoginWithoutTheOptionalReplyFields()
	{
		GuestLogin();
		server.LeaveOut(71, "password", "pwd_version");
		// Reply 71 loses its password and version fields, and reply 42 loses field "3". The change
		// then reports an empty password, yet the version is still "2" after the password login.
		server.LeaveOut(42, "3");
		MarsPlatform.ModifyMarsPassword("newpass1", "newpass1");
		assertArrayEquals(new String[] { "0", "" }, AwaitMessage("1", "5"));
		assertEquals("", login.GetOneClickPassword());
		String player = login.GetPlayerID();
		login.ClearMarsInfoForLogin();
		login.LoginByPlayerIDWithPassword(player, "newpass1");
		AwaitMessage("1", "1");
		assertEquals("2", login.GetPasswordVersion());
	}

	// the older player-id request (41): a refused password logs no one in, not even the saved account
	@Test
	public void RefusedPasswordOnTheOlderRequestLogsNoOneIn()
	{
		GuestLogin();
		// Login type 13 with "id,password" uses the older request; a wrong password is refused
		// with the same "41004","2" as the newer login.
		login.RequestHashedAccountIdBySns(13, login.GetPlayerID() + ",wrong123");
		assertArrayEquals(new String[] { "41004", "2" }, AwaitMessage("1", "2"));
		// a later request's answer comes after that of any login sent meanwhile
		MarsPlatform.AdditionalMarsProtocol(1003, new String[] { "d" });
		// Awaiting the later request's answer ensures that any login answer would already have
		// been recorded.
		AwaitMessage("1", "9");
		// Checks that no recorded message is a "1","1" login success.
		for (String[] m : messages)
			assertFalse(m[0].equals("1") && m[1].equals("1"));
	}
}
