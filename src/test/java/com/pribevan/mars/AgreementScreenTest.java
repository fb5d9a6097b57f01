/*
 * Drives a guest one-click login against the local test server through the terms and privacy
 * pages. A first pass declines, a second agrees to both and starts the game, and a last step opens
 * the privacy page from the game side. ReadPage finishes each page load by hand so the agree
 * button can unlock.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.frame.login.AccountInfoFrameView;
import com.pribevan.mars.view.frame.login.ReadmeFrameView;

import org.junit.Test;

import java.time.Duration;

// Job 5 on screen (115): new terms and privacy policy before a guest login; decline drops the login, agree goes on.
public class AgreementScreenTest extends ScreenTestBase
{
	// shows the page the server named; Agree opens once it has loaded and the countdown ran
	void ReadPage(String title, String url)
	{
		AwaitFrame(ReadmeFrameView.class);
		assertEquals(title, Text("textTitleBar"));
		WebView page = (WebView) Find("webview");
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(url));
		assertFalse(Find("readme_ask_agree").isEnabled());
		// The shadow WebView loads nothing, so the page finish is signalled here, and the main
		// looper is run 3 seconds ahead for the countdown.
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(Find("readme_ask_agree").isEnabled());
	}

	@Test
	public void DeclineDropsTheLoginAgreeContinuesIt()
	{
		server.SetAskUserRule(1, 1);
		PluginBase.Instance().RequestSettings();
		// Settings are awaited first so their reply is in before the login starts.
		AwaitMessage("1", "22");
		LoginMgr.Instance().LoginByOneClickV2();
		assertArrayEquals(new String[] { "1", "1" }, AwaitMessage("1", "19"));
		ReadPage(activity.getString(R.string.readmetitle_agreement), "http://127.0.0.1:18080/rule/terms");
		Click("readme_ask_decline");
		AwaitMessage("1", "14");
		// The default 9 only comes back if the key is missing, so 0 shows the value was written.
		// The last platform id is also back to 0.
		assertEquals(0L, (long) Prefs.Instance().GetValue("UserRuleUpdateTime", 9L));
		assertEquals(0, LoginMgr.Instance().get_lastPlatformID());

		LoginMgr.Instance().LoginByOneClickV2();
		AwaitMessage("1", "19");
		ReadPage(activity.getString(R.string.readmetitle_agreement), "http://127.0.0.1:18080/rule/terms");
		Click("readme_ask_agree");
		// Agreeing to the terms leads straight to the privacy page; the second agree finishes the
		// login.
		ReadPage(activity.getString(R.string.readmetitle_privacy), "http://127.0.0.1:18080/rule/privacy");
		Click("readme_ask_agree");
		AwaitMessage("1", "14");
		AwaitFrame(AccountInfoFrameView.class);
		Click("btnStartGame");
		AwaitMessage("1", "1");
		AwaitMessage("1", "14");

		// opened by the game: the privacy page alone, from the given address
		MarsPlatform.OpenReadmePanel(false, true, "", "http://127.0.0.1:18080/p");
		ReadPage(activity.getString(R.string.readmetitle_privacy), "http://127.0.0.1:18080/p");
		Click("readme_ask_decline");
		AwaitMessage("1", "14");
	}
}
