/*
 * Checks the SDK's web portal screen: how it opens from the user centre, from the StartUJWeb calls
 * and from a purchase; which URL and title it loads; how closing the billing page is reported; and
 * how the page's file input gets a picked image. The portal is frame 4 in ViewMgr. Its WebView is
 * read through Robolectric's shadow, whose clients let the test play the page's callbacks. File
 * picks pass through UJFileChooserActivity, which is built from the started intent and answered
 * with a gallery result.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.pribevan.mars.core.view.FrameViewBase;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.UJFileChooserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class UJWebPortalTest extends PaymentTestBase
{
	// screen 4 once the portal reply opened it
	private FrameViewBase Portal()
	{
		// GetFrameById stays null until the server's portal reply has opened the frame.
		Await(() -> ViewMgr.Instance().GetFrameById(4) != null);
		return ViewMgr.Instance().GetFrameById(4);
	}

	private static String Url(FrameViewBase portal)
	{
		return shadowOf((WebView) portal.GetComponent("webview")).getLastLoadedUrl();
	}

	@Test
	public void UserCentreCustomerServiceOpensPortalPage()
	{
		MarsPlatform.OpenUserCenterPanel();
		Await(() -> ViewMgr.Instance().GetFrameById(111) != null);
		// The user-centre menu is frame 111; its row 3 is clicked once laid out.
		RecyclerView menu = (RecyclerView) ViewMgr.Instance().GetFrameById(111).GetComponent("list_menu");
		// the server's menu: bind, account, news, report (customer service), FAQ
		Await(() -> menu.findViewHolderForAdapterPosition(3) != null);
		menu.findViewHolderForAdapterPosition(3).itemView.performClick();
		FrameViewBase portal = Portal();
		// The first argument is the failure message, so a mismatch shows the loaded URL.
		assertTrue(Url(portal), Url(portal).matches("http://127\\.0\\.0\\.1:18080/web\\?gameid=.+&redirectno=5&.*&showtype=1"));
		assertEquals("Customer service", ((TextView) portal.GetComponent("textTitleBar")).getText().toString());
	}

	@Test
	public void PassUrlOptionHandsTheUrlToTheGame()
	{
		PribevanPlatform.StartUJWebExtend("Ann", "s1", "2", "", "", "c1", PribevanPlatform.OptionPassURL);
		String url = AwaitMessage("1", "20")[0];
		// With OptionPassURL the portal URL reaches the game as 1/20, carrying redirectno=2 with
		// the set and character ids.
		assertTrue(url, url.contains("&redirectno=2&setid=s1&characterID=c1&") && url.endsWith("&showtype=1"));
	}

	@Test
	public void ClosingBillingPageAsksForOrderList()
	{
		PribevanPlatform.DoPurchase("1001", "c1", "Ann", "", "");
		FrameViewBase portal = Portal();
		WebView page = (WebView) portal.GetComponent("webview");
		shadowOf(page).getWebViewClient().onPageFinished(page, "close://");
		assertArrayEquals(new String[] { "0" }, AwaitMessage("2", "10"));
	}

	@Test
	public void StartWebBillingOpensBillingPage()
	{
		PribevanPlatform.StartWebBilling("Ann", "s1", "tw", "");
		FrameViewBase portal = Portal();
		assertTrue(Url(portal), Url(portal).contains("&redirectno=3&setid=s1&"));
		// Web billing loads redirectno=3 with the set id and shows its own title.
		assertEquals("Web billing", ((TextView) portal.GetComponent("textTitleBar")).getText().toString());
	}

	// the page's <input type=file> as the web view reports it, answered in the gallery with the image at uri
	private Uri[] PickImage(WebView page, Uri uri)
	{
		Uri[][] picked = new Uri[1][];
		// FileChooserParams is abstract, so each method is filled in for a single image pick. The
		// callback stores the result in the holder array, because the lambda cannot assign a
		// local.
		shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> picked[0] = uris, new WebChromeClient.FileChooserParams()
		{
			public int getMode() { return MODE_OPEN; }
			public String[] getAcceptTypes() { return new String[] { "image/*" }; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
			public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
		});
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent inside the wait, so the holder keeps it.
		Await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		UJFileChooserActivity chooser = Robolectric.buildActivity(UJFileChooserActivity.class, started[0]).setup().get();
		// The chooser asks the gallery for an image. receiveResult hands back RESULT_OK with the
		// uri, which reaches the page callback.
		ShadowActivity.IntentForResult gallery = shadowOf(chooser).getNextStartedActivityForResult();
		assertEquals("image/*", gallery.intent.getType());
		shadowOf(chooser).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
		return picked[0];
	}

	@Test
	public void PageFileInputGetsThePickedImage()
	{
		PribevanPlatform.StartUJWeb("Ann", "", "5", "");
		WebView page = (WebView) Portal().GetComponent("webview");
		// A plain file uri comes back unchanged.
		assertArrayEquals(new Uri[] { Uri.parse("file:///sdcard/DCIM/receipt.png") }, PickImage(page, Uri.parse("file:///sdcard/DCIM/receipt.png")));
		// picked in the Downloads root, whose document id is the file's path
		ProviderInfo downloads = new ProviderInfo();
		downloads.packageName = "com.android.providers.downloads";
		downloads.name = "com.android.providers.downloads.DownloadStorageProvider";
		downloads.authority = "com.android.providers.downloads.documents";
		shadowOf(activity.getPackageManager()).addOrUpdateProvider(downloads);
		shadowOf(activity.getPackageManager()).addIntentFilterForProvider(new ComponentName(downloads.packageName, downloads.name),
			new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
		Uri document = DocumentsContract.buildDocumentUri(downloads.authority, "raw:/storage/emulated/0/Download/receipt.png");
		assertArrayEquals(new Uri[] { Uri.parse("file:///storage/emulated/0/Download/receipt.png") }, PickImage(page, document));
	}
}
