/*
 * Checks that login and network failures reach the game as messages, using the login manager, fake
 * server and AwaitMessage from AccountTestBase. The tests cover a login with an account the server
 * does not know, a request made with no connection and then with the server stopped, a session
 * replaced by a newer login, and a command sent before any login.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.LoginMgr.LoginState;
import com.pribevan.mars.core.common.utils.UjTools;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ErrorMessagesTest extends AccountTestBase
{
	@Test
	public void ServerErrorReachesTheGame()
	{
		login.SetAccountID("0123456789abcdef0123456789abcdef");
		login.SetPlayerID("10000001");
		login.LoginByHashAccountId();
		// The account ID is made up here rather than created by a login, so the hash login fails:
		// one field comes back under "1"/"2" and the state stays NOT_LOGIN.
		assertArrayEquals(new String[] { "22" }, AwaitMessage("1", "2"));
		assertEquals(LoginState.NOT_LOGIN, login.GetLoginState());
	}

	@Test
	public void NetworkErrorsReachTheGameAndAskToLogInAgain()
	{
		GuestLogin();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be put back; setting null makes the device
		// look offline to the next request.
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		login.SetNickname("", "Hero");
		// The failure names the nickname command as "cmdID=16"; with the server stopped instead,
		// the same field comes back at index 4.
		assertArrayEquals(new String[] { "2", "-1", "agentID=MarsAgent", "cmdID=16" }, AwaitMessage("1", "3"));
		shadowOf(cm).setActiveNetworkInfo(network);
		server.Stop();
		login.SetNickname("", "Hero");
		assertEquals("cmdID=16", AwaitMessage("1", "3")[4]);
		// After the stopped-server failure, the game is also asked to log in again through
		// "1"/"23".
		assertArrayEquals(new String[] { "1" }, AwaitMessage("1", "23"));
	}

	@Test
	public void SupersededSessionMustLogInAgain()
	{
		// The first session and pass key are kept; the second login replaces them on the server,
		// so restoring them makes the nickname request use a superseded session.
		String[] old = GuestLogin();
		login.LoginByHashAccountId();
		AwaitMessage("1", "1");
		AwaitMessage("7", "1");
		login.SetLoginSession(old[1]);
		login.SetPassKey(old[2]);
		login.SetNickname("", "Hero");
		assertArrayEquals(new String[] { "17" }, AwaitMessage("1", "23"));
		assertEquals(LoginState.DUPLICATE, login.GetLoginState());
		// A second attempt gets the same "17" answer, so the old session stays refused instead of
		// recovering.
		login.SetNickname("", "Hero");
		assertArrayEquals(new String[] { "17" }, AwaitMessage("1", "23"));
	}

	@Test
	public void CommandsOutsideTheWhitelistWaitForALogin()
	{
		login.SetNickname("", "Hero");
		// With no login yet, the nickname command is held back and only the PleaseLoginFirst toast
		// shows; after GuestLogin the same call goes through and sets LoginMgr.Nickname.
		Await(() -> UjTools.GetStringResource("PleaseLoginFirst").equals(ShadowToast.getTextOfLatestToast()));
		GuestLogin();
		login.SetNickname("", "Hero");
		Await(() -> "Hero".equals(LoginMgr.Nickname));
	}
}
