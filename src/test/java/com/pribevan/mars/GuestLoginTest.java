/*
 * Checks the guest one-click login and the account it saves through AccountTestBase: creating and
 * saving an account, logging in again with a new session, clearing the saved account, the state
 * after login, fetching an account ID from a player ID, and a server reply without its optional
 * fields.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.core.LoginMgr.LoginState;

import org.junit.Test;

public class GuestLoginTest extends AccountTestBase
{
	@Test
	public void GuestOneClickLoginCreatesAndSavesAnAccount()
	{
		String[] data = GuestLogin();
		// GuestLogin returns access token, session and pass key in this order, matching the three
		// getters.
		assertArrayEquals(new String[] { login.GetAccessToken(), login.GetLoginSession(), login.GetPassKey() }, data);
		assertTrue(login.IsNewAccount());
		// The one-click password is eight characters of lowercase letters and the digits 2 to 9.
		assertTrue(login.GetOneClickPassword().matches("[a-z2-9]{8}"));
		assertTrue(login.HasInfoForLogin());
	}

	@Test
	public void SavedAccountLogsInAgainWithANewSession()
	{
		String[] first = GuestLogin();
		String player = login.GetPlayerID();
		login.LoginByHashAccountId();
		String[] second = AwaitMessage("1", "1");
		// Logging in again keeps the player but issues a new session, and the account no longer
		// counts as new.
		assertNotEquals(first[1], second[1]);
		assertEquals(player, login.GetPlayerID());
		assertFalse(login.IsNewAccount());
	}

	@Test
	public void LogOutClearsTheSavedAccount()
	{
		GuestLogin();
		// Clearing is confirmed by "1"/"10"; afterwards nothing is saved for login, and the
		// one-click password is empty.
		login.ClearMarsInfoForLogin();
		AwaitMessage("1", "10");
		assertFalse(login.HasInfoForLogin());
		assertEquals(LoginState.NOT_LOGIN, login.GetLoginState());
		assertEquals("", login.GetOneClickPassword());
	}

	@Test
	public void StateOfTheLoggedInAccount()
	{
		GuestLogin();
		assertEquals(LoginState.LOGIN_SUCCESS, login.GetLoginState());
		assertTrue(login.CheckLoginState());
		assertTrue(login.GetAccountID().matches("[0-9a-f]{32}"));
		assertEquals("1", login.GetPasswordVersion());
		assertFalse(login.IsBindAnyPlatform());
		assertEquals(9, login.GetLastLoginPlatformType());
		assertEquals("1", login.GetGameID());
	}

	@Test
	public void PlayerIdFetchesItsAccountToLogIn()
	{
		GuestLogin();
		String account = login.GetAccountID(), player = login.GetPlayerID();
		login.ClearMarsInfoForLogin();
		// The saved account was cleared, so the account ID is filled asynchronously by the player
		// ID request and polled until it matches the one saved before.
		login.RequestHashedAccountIdByPlayerId(player);
		Await(() -> account.equals(login.GetAccountID()));
		assertEquals(player, login.GetPlayerID());
		login.LoginByHashAccountId();
		AwaitMessage("1", "1");
	}

	// a server that sends no password version (reply 42) and no bind list (reply 47)
	@Test
	public void GuestLoginWithoutTheOptionalReplyFields()
	{
		// With these reply fields left out, the login must still succeed and report no bound
		// platform.
		server.LeaveOut(42, "4");
		server.LeaveOut(47, "3");
		GuestLogin();
		assertEquals(LoginState.LOGIN_SUCCESS, login.GetLoginState());
		assertFalse(login.IsBindAnyPlatform());
	}
}
