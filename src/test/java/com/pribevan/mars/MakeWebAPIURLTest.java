package com.pribevan.mars;

import static org.junit.Assert.assertEquals;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.net.MakeWebAPIURL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

// job 44: a MakeWebAPIURL builder signs a SharedWebApi request, HttpRequestTask sends it and logs the answer
public class MakeWebAPIURLTest extends SdkTestBase
{
	@Test
	public void BatchRequestAccountsMakesAccountsThatLogIn() throws Exception
	{
		MakeWebAPIURL.BatchRequestAccounts(2, "guest", "secret12");
		Await(() -> Logged("HttpRequestTask response: HTTP 200 ") != null);
		JSONArray accounts = new JSONObject(Logged("HttpRequestTask response: HTTP 200 ")).getJSONObject("SVRCB").getJSONObject("0").getJSONArray("accounts");
		assertEquals(2, accounts.length());
		LoginMgr.Instance().LoginByPlayerIDWithPassword(accounts.getJSONObject(1).getString("playerId"), "secret12");
		AwaitMessage("1", "1");
	}
}
