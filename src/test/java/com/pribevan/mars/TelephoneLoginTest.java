/*
 * Drives phone-number login the way a game does. Each step is read from game messages of type 11,
 * followed by the login message 1/1. The server supplies the last SMS code sent, can leave a field
 * out of a reply and can set code lifetimes. The Callback records only the verify-code timeout.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.platform.TelephoneLoginPlatform;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

// Job 10: phone-number login through TelephoneLoginPlatform (one method: the SDK's singletons outlive a test method)
public class TelephoneLoginTest extends SdkTestBase
{
	/**
	 * Callback events in order; only the timeout handler adds to this list.
	 */
	private final List<String> events = new ArrayList<>();

	private void SendCode(String phone)
	{
		TelephoneLoginPlatform login = TelephoneLoginPlatform.Instance();
		login.StartTelephoneLogin();
		// Each step answers {"1"}: 11/1 after StartTelephoneLogin, then 11/2 once the code is
		// sent.
		assertArrayEquals(new String[] { "1" }, AwaitMessage("11", "1"));
		login.RequestSendMessage(login.GetIAmNotARobot(), phone);
		assertArrayEquals(new String[] { "1" }, AwaitMessage("11", "2"));
	}

	@Test
	public void LogInBySmsCode()
	{
		TelephoneLoginPlatform.Callback = new TelephoneLoginPlatform.MessageProcess()
		{
			public void doTLEventCheckIsRobot() { }
			public void doTLEventSendMessageFailed() { }
			public void doTLEventDailyMessageLimit() { }
			public void doTLEventVerifyCodeReady() { }
			public void doTLEventVerifyCodeTimeout() { events.add("timeout"); }
			public void doTLEventVerifyMessageFailed() { }
		};
		SendCode("0912345678");
		assertEquals(1, TelephoneLoginPlatform.Instance().GetMessageCount());
		// A code with an extra leading character is refused with 11/3 {"0"}. The right code then
		// gives {"1"} and the login message.
		TelephoneLoginPlatform.Instance().VerifyMessage("x" + server.GetLastSmsCode("0912345678"));
		assertArrayEquals(new String[] { "0" }, AwaitMessage("11", "3"));
		TelephoneLoginPlatform.Instance().VerifyMessage(server.GetLastSmsCode("0912345678"));
		assertArrayEquals(new String[] { "1" }, AwaitMessage("11", "3"));
		// The second data field of the login message is the session.
		String session = AwaitMessage("1", "1")[1];
		assertEquals(LoginMgr.Instance().GetLoginSession(), session);
		String player = LoginMgr.Instance().GetPlayerID();

		// the same number logs in to the same account, from a server that sends no password version too;
		// a code that has run out is refused before any request
		server.LeaveOut(110, "data.4");
		SendCode("0912345678");
		TelephoneLoginPlatform.Instance().VerifyMessage(server.GetLastSmsCode("0912345678"));
		AwaitMessage("1", "1");
		assertEquals(player, LoginMgr.Instance().GetPlayerID());
		// SetPhoneSeconds(0, 0) makes the next code expire at once, so events ends with exactly
		// one timeout, from this last verify.
		server.SetPhoneSeconds(0, 0);
		SendCode("0912345678");
		TelephoneLoginPlatform.Instance().VerifyMessage(server.GetLastSmsCode("0912345678"));
		assertEquals("[timeout]", events.toString());
	}
}
