/*
 * Checks services that need a session: storing and reading back the nickname, handing the session
 * to the game web API, custom protocols echoed to the game as 1/9, switching the SDK to another
 * server by URL, and sending the error log. Each test uses the inherited login object against the
 * MarsServer that SdkTestBase starts on port 18080.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.server.MarsServer;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class SessionServicesTest extends AccountTestBase
{
	@Test
	public void NicknameIsStoredOnceAndReadBackFromTheGameWebApi()
	{
		GuestLogin();
		login.CheckRequestSetNickname(login.GetAccountID(), "Hero");
		Await(() -> "Hero".equals(LoginMgr.Nickname));
		assertEquals(MarsDefine.FLAG_SET_NICKNAME, login.GetSwitchFlags());
		// Sets a second nickname after one is stored. The cached LoginMgr.Nickname is then cleared
		// and read back from the server, which shows the first name still holds.
		login.CheckRequestSetNickname(login.GetAccountID(), "Other");
		LoginMgr.Nickname = "";
		login.GetNickname(login.GetPlayerID());
		Await(() -> "Hero".equals(LoginMgr.Nickname));
	}

	@Test
	public void SessionIsHandedToTheGameWebApi()
	{
		GuestLogin();
		LoginMgr.SendSessionToGameServer();
		// The access token is still empty at this point, so success is seen only through the MARS
		// log line built from the player id and os = 1.
		assertEquals("", login.GetAccessToken());
		String success = " Login by Session Success, Player ID : " + login.GetPlayerID() + ", os = 1";
		Await(() -> ShadowLog.getLogsForTag("MARS").stream().anyMatch(l -> l.msg.startsWith(success)));
		login.GetIsBind(login.GetPlayerID());
		Await(() -> "0".equals(login.GetIsBindResult));
		assertEquals("", login.GetIsBindPlatform);
	}

	@Test
	public void CustomProtocolsComeBackToTheGame() throws Exception
	{
		GuestLogin();
		MarsPlatform.AdditionalMarsProtocol(1001, new String[] { "a", "b" });
		// The data field joins the arguments, each followed by a comma, so {"a", "b"} comes back
		// as "a,b,".
		assertEquals("a,b,", new JSONObject(AwaitMessage("1", "9")[0]).getString("data"));
		MarsPlatform.AdditionalGameProtocol(1002, new String[] { "c" });
		assertEquals(1002, new JSONObject(AwaitMessage("1", "9")[0]).getInt("cmd"));
		MarsPlatform.AdditionalApiProtocol(1003, new String[] { "d" });
		assertEquals(1003, new JSONObject(AwaitMessage("1", "9")[0]).getInt("cmd"));
	}

	@Test
	public void ServiceUrlPointsTheSdkAtAnotherServer() throws Exception
	{
		String url = login.GetServiceURL();
		// A second server on port 18081 with terms rule 0 and privacy rule 1. Setting the service
		// URL reloads the settings, seen as 1/22, and ENABLE_ASK_PRIVACY then follows the new
		// server.
		MarsServer other = MarsServer.Start(18081);
		other.SetAskUserRule(0, 1);
		login.SetServiceURL("http://127.0.0.1:18081/mars");
		AwaitMessage("1", "22");
		assertEquals(1, MarsDefine.ENABLE_ASK_PRIVACY);
		login.InnerLoginByOneClick();
		AwaitMessage("1", "1");
		assertTrue(login.CheckMatchLoginedMarsUrl("http://127.0.0.1:18081/mars"));
		MarsPlatform.AdditionalApiProtocol(1003, new String[] { "d" });
		assertEquals(1003, new JSONObject(AwaitMessage("1", "9")[0]).getInt("cmd"));
		// The original URL is restored and its settings awaited before the other server stops,
		// because MarsDefine values are static and would carry into the next test.
		login.SetServiceURL(url);
		AwaitMessage("1", "22");
		other.Stop();
	}

	@Test
	public void ErrorLogIsSentOncePerRun()
	{
		UjLog.LogErr("first error", true);
		UjLog.LogErr("second error", true);
		// The log goes out with the settings request, not at LogErr; the second error, logged
		// after the first, is not sent.
		PluginBase.Instance().RequestSettings();
		AwaitMessage("1", "22");
		assertEquals(Arrays.asList("first error"), server.GetLogLines());
	}
}
