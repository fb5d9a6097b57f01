/*
 * After a guest login and a settings fetch that hands out fan, news and FAQ addresses from the
 * local server, opens each kind of browser page. It checks each page's loaded address and title
 * bar, then closes it and waits for "1"/"14"; the last page is left open.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.view.frame.login.OpenURLFrameView;

import org.junit.Test;

// Jobs 27 and 40: the in-app browser (120) and its info pages, and every way of closing the SDK's screens ("1"/"14").
public class BrowserScreenTest extends ScreenTestBase
{
	// opens the page, checks the address and title it shows
	void Shows(String url, String title)
	{
		AwaitFrame(OpenURLFrameView.class);
		assertEquals(url, shadowOf((WebView) Find("webview")).getLastLoadedUrl());
		if (title != null)
			assertEquals(title, Text("textTitleBar"));
	}

	@Test
	public void PagesOpenAndClose()
	{
		GuestLogin();
		String site = "http://127.0.0.1:18080/";
		server.SetPageURLs(site + "fan", site + "news", site + "faq");
		PluginBase.Instance().RequestSettings();
		AwaitMessage("1", "22");

		MarsPlatform.OpenURL(site + "a", true, "A");
		Shows(site + "a", "A");
		assertEquals(View.VISIBLE, Find("imgUJIcon").getVisibility());
		Click("btnTitleBarClose");
		AwaitMessage("1", "14");
		MarsPlatform.OpenURLwithFullScreen(site + "b", false, "");
		Shows(site + "b", null);
		// The full-screen form has no title bar, so it is closed with imageButton.
		assertNull(Find("textTitleBar"));
		Click("imageButton");
		AwaitMessage("1", "14");

		MarsPlatform.OpenPrivacyPanel();
		// Privacy and readme panels load the address held in string resources rather than one from
		// settings.
		Shows(activity.getString(R.string.PrivacyPolicy), null);
		PribevanPlatform.CloseAllPanell();
		AwaitMessage("1", "14");
		MarsPlatform.OpenReadmePanel();
		Shows(activity.getString(R.string.UserRule), null);
		PressBack();
		// Back asks for confirmation first; answering yes closes the page.
		AnswerAlert(activity.getString(R.string.closeWebview), true);
		AwaitMessage("1", "14");
		MarsPlatform.OpenFanPagePanel();
		Shows(site + "fan", activity.getString(R.string.title_fan_page));
		MarsPlatform.UnityFC_OpenWebFrame();
		// Opening Unity's web frame only hides the SDK layer. Returning to the main frame shows it
		// again and closes the open page, hence the "1"/"14".
		Await(() -> MarsMain.Instance().MainLayout().getVisibility() == View.GONE);
		MarsPlatform.UnityFC_OpenMainFrame();
		AwaitMessage("1", "14");
		assertEquals(View.VISIBLE, MarsMain.Instance().MainLayout().getVisibility());

		MarsPlatform.OpenNewsPanel();
		Shows(site + "news", activity.getString(R.string.title_news));
		Click("btnTitleBarClose");
		AwaitMessage("1", "14");
		MarsPlatform.OpenFaqPanel();
		Shows(site + "faq", activity.getString(R.string.title_question_and_answer));
	}
}
