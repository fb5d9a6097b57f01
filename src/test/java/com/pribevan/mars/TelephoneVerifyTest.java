/*
 * Checks phone binding and the verify pass on one guest account, then the limits a second guest
 * meets: a number already bound and the daily failure lock. Replies arrive as type 7 game messages
 * with one status field, which Expect matches. SMS codes are read from the server.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;

import org.junit.Test;

// Job 14: phone verification through TelephoneVerifyPlatform (one method: the SDK's singletons outlive a test method)
public class TelephoneVerifyTest extends SdkTestBase
{
	private final TelephoneVerifyPlatform verify = TelephoneVerifyPlatform.Instance();

	private void LogInNewGuest()
	{
		// Clearing the stored login and the collected messages makes GuestLogin create another
		// account and keeps older type 7 messages from being matched.
		LoginMgr.Instance().ClearMarsInfoForLogin();
		messages.clear();
		GuestLogin();
	}

	private void Expect(String msg, String status)
	{
		assertArrayEquals(new String[] { status }, AwaitMessage("7", msg));
	}

	@Test
	public void BindPassRepeatAndFailLock()
	{
		server.SetPhoneSeconds(300, 0);
		LogInNewGuest();
		assertEquals(0, verify.StartTelephoneBind("+886912345678"));
		Expect("4", "0");
		String code = server.GetLastSmsCode("+886912345678");
		// A code with an extra leading character fails with 7/2 {"0"}, and the real code then
		// binds with {"1"}.
		verify.DoTelephoneBind("x" + code);
		Expect("2", "0");
		verify.DoTelephoneBind(code);
		Expect("2", "1");
		assertTrue(verify.IsBind());
		assertEquals(TelephoneVerifyPlatform.STATUS_UI_MOBILE_VERTIFY_HAS_BINDED, verify.StartTelephoneBind("0922222222"));

		// the pass has run out (0 s), so the bound number is asked again
		verify.RequestTelephoneVerifyPass();
		Expect("4", "0");
		verify.DoTelephoneVerifyPass(server.GetLastSmsCode("+886912345678"));
		Expect("3", "1");

		LogInNewGuest();
		assertFalse(verify.IsBind());
		verify.StartTelephoneBind("+886912345678");
		// The first guest's number is refused with status 2, while another number gets 0.
		Expect("4", "2");
		verify.StartTelephoneBind("0922222222");
		Expect("4", "0");
		// Each of the MAX_DAY_FAIL_COUNT wrong codes is refused. After them, the status shows no
		// tries left and a new bind returns STATUS_UI_MOBILE_VERTIFY_LOCKED.
		for (int i = 0; i < TelephoneVerifyPlatform.MAX_DAY_FAIL_COUNT; i++)
		{
			verify.DoTelephoneBind("wrong");
			Expect("2", "0");
		}
		// Clearing first makes the awaited 7/1 the reply to this status request, not one left from
		// earlier.
		messages.clear();
		verify.GetTelephoneVerifyStatus();
		AwaitMessage("7", "1");
		assertEquals(0, verify.GetBindCodeRemainingCount());
		assertEquals(TelephoneVerifyPlatform.STATUS_UI_MOBILE_VERTIFY_LOCKED, verify.StartTelephoneBind("0922222222"));
	}
}
