/*
 * Checks that two test calls to the game WebApi carry the logged-in player: the event check sent
 * by WebBillingTest_SendTradeData and a raw GameAgent command 2. After a one-click login both are
 * fired, and the test waits until both responses are logged. It then finds the requests the test
 * server recorded by their method field and compares uid and eventid, and gid, itemID and itemNum.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONObject;
import org.junit.Test;

// job 42: the test event check (WebBillingTest_SendTradeData, GameAgent 3) and test trade (GameAgent 2) reach the game WebApi
public class WebBillingTestTradeTest extends SdkTestBase
{
	@Test
	public void TestTradeAndEventCheckReachWebApiWithThePlayer() throws Exception
	{
		LoginMgr.Instance().LoginByOneClickV2();
		AwaitMessage("1", "1");
		MarsPlatform.WebBillingTest_SendTradeData();
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.GameAgent, 2, new String[0]);
		// Both answers are awaited before the recorded requests are read.
		Await(() -> Logged("CheckData_Test_CheckAccountID ResData : ") != null && Logged("WebBilling_Test_SendTradeData ResData : ") != null);
		String player = LoginMgr.Instance().GetPlayerID();
		JSONObject check = Received("CheckEventData"), trade = Received("SendTradeData");
		assertEquals(player + " FUN1609MJM", check.getString("uid") + " " + check.getString("eventid"));
		assertEquals(player + " -1 100", trade.getString("gid") + " " + trade.getString("itemID") + " " + trade.getString("itemNum"));
		assertTrue(Logged("CheckData_Test_CheckAccountID ResData : ").contains("\"code\":\"0\""));
	}

	private JSONObject Received(String method) throws Exception
	{
		// Returns the first recorded request with that method and ignores later duplicates; with
		// no match the test fails.
		for (String request : server.GetGameRequests())
			if (new JSONObject(request).getString("method").equals(method))
				return new JSONObject(request);
		throw new AssertionError(method + " not received");
	}
}
