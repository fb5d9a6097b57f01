/*
 * Shares a photo through InstagramPlatform under Robolectric and checks both outcomes. With the
 * Instagram package installed, the proxy activity sends an ACTION_SEND aimed at it, carrying a
 * content URI from the app's provider, and the game hears success. Without the package, the proxy
 * opens the store page and the game hears a different result code. Share plays the system's part
 * by running the proxy activity and feeding a result back to it.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.pribevan.mars.platform.InstagramPlatform;
import com.pribevan.mars.platform.PlatformProxyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

public class InstagramShareTest extends SdkTestBase
{
	// the system's part: start the proxy, return what the activity it started gives back
	private ShadowActivity.IntentForResult Share(int resultCode) throws Exception
	{
		// Creates an empty file in the cache directory, so the path handed to SharePhoto exists.
		File photo = new File(activity.getCacheDir(), "shot.png");
		new FileOutputStream(photo).close();
		InstagramPlatform.SharePhoto(photo.getPath());
		Intent started = shadowOf(activity).getNextStartedActivity();
		// SharePhoto starts PlatformProxyActivity from the game activity; building it from that
		// intent runs its setup, which starts the Instagram or store activity for a result.
		PlatformProxyActivity proxy = Robolectric.buildActivity(PlatformProxyActivity.class, started).setup().get();
		ShadowActivity.IntentForResult sent = shadowOf(proxy).getNextStartedActivityForResult();
		// Feeding resultCode back completes the share, and the returned IntentForResult lets each
		// test inspect what the proxy started.
		shadowOf(proxy).receiveResult(sent.intent, resultCode, null);
		return sent;
	}

	@Test
	public void SharesThroughInstagram() throws Exception
	{
		PackageInfo instagram = new PackageInfo();
		instagram.packageName = "com.instagram.android";
		// Registering the package with the shadow package manager is what makes the proxy send
		// ACTION_SEND instead of opening the store page.
		shadowOf(activity.getPackageManager()).installPackage(instagram);
		Intent send = Share(Activity.RESULT_OK).intent;
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.instagram.android", send.getPackage());
		assertEquals("com.pribevan.mars.provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
		assertEquals("SharePhoto", AwaitMessage("8", "1")[0]);
	}

	@Test
	public void WithoutInstagramOpensTheStore() throws Exception
	{
		Intent store = Share(Activity.RESULT_CANCELED).intent;
		assertEquals("market://details?id=com.instagram.android", store.getDataString());
		assertEquals("SharePhoto", AwaitMessage("8", "3")[0]);
	}
}
