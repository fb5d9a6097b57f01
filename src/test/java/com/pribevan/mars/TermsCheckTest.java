/*
 * Checks that one-click login stops with 1/19, which carries the terms and privacy times, when the
 * server asks for rules newer than those accepted. AskRules sets the server's rules and times,
 * then reloads the settings and waits for 1/22 so the login sees them.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.core.plugin.PluginBase;

import org.junit.Test;

public class TermsCheckTest extends AccountTestBase
{
	private void AskRules(int terms, int privacy, long time, long ptime)
	{
		server.SetAskUserRule(terms, privacy);
		server.SetUserRuleTimes(time, ptime);
		PluginBase.Instance().RequestSettings();
		AwaitMessage("1", "22");
	}

	@Test
	public void NewerTermsAskBeforeTheLogin()
	{
		AskRules(1, 1, 5, 6);
		login.LoginByOneClickV2();
		assertArrayEquals(new String[] { "5", "6" }, AwaitMessage("1", "19"));
		// The terms time is saved in prefs when the terms are asked, while the player id is still
		// empty.
		assertEquals(5L, (long) Prefs.Instance().GetValue("UserRuleUpdateTime", 0L));
		assertEquals("", login.GetPlayerID());
	}

	@Test
	public void AcceptedTermsLetTheLoginGoOnUntilTheyChange()
	{
		GuestLogin();
		AskRules(1, 0, 5, 1);
		login.LoginByOneClickV2();
		// The first login asks; the second, with the times unchanged, logs in; raising the terms
		// time to 7 asks again.
		AwaitMessage("1", "19");
		login.LoginByOneClickV2();
		AwaitMessage("1", "1");
		server.SetUserRuleTimes(7, 1);
		login.LoginByOneClickV2();
		assertArrayEquals(new String[] { "7", "1" }, AwaitMessage("1", "19"));
	}
}
