package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.net.MakeWebAPIURL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

// job 44: a MakeWebAPIURL builder signs a SharedWebApi request, HttpRequestTask sends it and logs the answer
public class MakeWebAPIURLTest extends SdkTestBase
{
	@Test
	public void BatchRequestAccountsMakesAccountsThatLogIn() throws Exception
	{
		MakeWebAPIURL.BatchRequestAccounts(2, "guest", "secret12");
		// The answer only shows in the log, so the test polls the log for it.
		Await(() -> Logged("HttpRequestTask response: HTTP 200 ") != null);
		// The created accounts sit under "SVRCB", key "0".
		JSONArray accounts = new JSONObject(Logged("HttpRequestTask response: HTTP 200 ")).getJSONObject("SVRCB").getJSONObject("0").getJSONArray("accounts");
		assertEquals(2, accounts.length());
		// Each batch account logs in with the password given to the batch.
		LoginMgr.Instance().LoginByPlayerIDWithPassword(accounts.getJSONObject(1).getString("playerId"), "secret12");
		AwaitMessage("1", "1");
	}

	// builders called off the UI thread one right after the other each send their own request, and no request is logged
	@Test
	public void QuickBuildersEachSendTheirOwnRequest() throws Exception
	{
		// A separate thread calls the builders off the UI thread. join only waits for both calls
		// to return, not for their requests.
		Thread ops = new Thread(() ->
		{
			MakeWebAPIURL.CreateModifyPlayerPassword("10000001", "newpass1");
			MakeWebAPIURL.CreateResetPlayerPassword("10000001");
		});
		ops.start();
		ops.join();
		// The two requests may reach the server in either order, so their methods are compared as
		// a set.
		Await(() -> server.GetGameRequests().size() == 2);
		Set<String> methods = new HashSet<>();
		for (String request : server.GetGameRequests())
			methods.add(new JSONObject(request).getString("method"));
		assertEquals(new HashSet<>(Arrays.asList("modifyPlayerPassword", "resetPlayerPassword")), methods);
		// No line containing "signedRequest=" may appear in the log.
		assertNull(Logged("signedRequest="));
	}
}
