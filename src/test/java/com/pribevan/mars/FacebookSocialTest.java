/*
 * Checks the Facebook social features through the FacebookStandIn, which records posts, friends,
 * app requests and logged events. The tests cover sharing a link or a photo with and without
 * Facebook's app installed, a silent share after login, the friend list, and sending, listing and
 * deleting game requests. Features that need extra permissions pass through Grant, which answers
 * the permission proxy before the feature's own message is awaited. The last test checks that app
 * events reach the logger with their value and parameters.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.facebook.FacebookStandIn;
import com.pribevan.mars.AndroidJava.AndroidPlugin;
import com.pribevan.mars.facebook.FacebookGameRequestActivity;
import com.pribevan.mars.facebook.FacebookPlugin;
import com.pribevan.mars.facebook.FacebookRequestData;
import com.pribevan.mars.facebook.FacebookSharePhotoActivity;
import com.pribevan.mars.facebook.FacebookSharerActivity;
import com.pribevan.mars.facebook.RequestExtendedPermissionActivity;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.MarsPlatform;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

// Jobs 28-30: share a link or photo, friends, game requests, app events.
public class FacebookSocialTest extends FacebookTestBase
{
	private static final String LINK = "https://example.com/game";

	private void InstallFacebookApp()
	{
		// A package named com.facebook.katana is all the shadow package manager needs; without it
		// ShareLink opens the store page instead of the sharer.
		PackageInfo app = new PackageInfo();
		app.packageName = "com.facebook.katana";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
	}

	private static byte[] Photo()
	{
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	// the user grants the permissions the SDK asks for
	private void Grant(String uid)
	{
		Answer(Run(RequestExtendedPermissionActivity.class), Activity.RESULT_OK);
		// The grant is confirmed with "4"/"1" carrying the signed-in UID; the caller then waits
		// for the message of the feature that needed it.
		assertArrayEquals(new String[] { "Request_Pemissions", uid }, AwaitMessage("4", "1"));
	}

	@Test
	public void ShareLinkNeedsFacebookApp()
	{
		FacebookStandIn.SetUser("fb1", "Ann");
		FacebookPlatform.ShareLink(LINK);
		// Taking the started activity out of the queue here leaves Run to find only the sharer
		// started by the second ShareLink.
		assertEquals("market://details?id=com.facebook.katana", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		InstallFacebookApp();
		FacebookPlatform.ShareLink(LINK);
		Answer(Run(FacebookSharerActivity.class), Activity.RESULT_OK);
		String[] data = AwaitMessage("4", "1");
		assertEquals("Sharer", data[0]);
		assertEquals(LINK, FacebookStandIn.Posted.get(data[1]));
	}

	@Test
	public void SharePhoto()
	{
		FacebookStandIn.SetUser("fb1", "Ann");
		InstallFacebookApp();
		FacebookPlatform.SharePhoto(Photo());
		Answer(Run(FacebookSharePhotoActivity.class), Activity.RESULT_OK);
		String[] data = AwaitMessage("4", "1");
		assertEquals("SharePhoto", data[0]);
		assertEquals("photo 4x3", FacebookStandIn.Posted.get(data[1]));
	}

	// Facebook's app can no longer share the photo when the share screen opens (here: it was removed meanwhile)
	@Test
	public void SharePhotoFacebookCannotShowEndsWithError()
	{
		FacebookStandIn.SetUser("fb1", "Ann");
		InstallFacebookApp();
		FacebookPlatform.SharePhoto(Photo());
		// The app is removed after SharePhoto but before the proxy runs, so the proxy itself finds
		// it gone, reports "4"/"3" and finishes.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.facebook.katana");
		Activity proxy = Run(FacebookSharePhotoActivity.class);
		assertEquals("SharePhoto", AwaitMessage("4", "3")[0]);
		assertTrue(proxy.isFinishing());
	}

	@Test
	public void SilentShareOfSignedInPlayer()
	{
		LoginAs("fb2", "Bob");
		// After a Facebook login, ShareLink with false posts without starting any proxy; the reply
		// still names "SharePhoto".
		FacebookPlugin.Instance().ShareLink(LINK, false);
		String[] data = AwaitMessage("4", "1");
		assertEquals("SharePhoto", data[0]);
		assertEquals(LINK, FacebookStandIn.Posted.get(data[1]));
	}

	@Test
	public void FriendListAsksForFriendsPermission()
	{
		FacebookStandIn.SetUser("fb3", "Cid");
		FacebookStandIn.AddFriend("f1", "Amy", true);
		// Only f1 is flagged true, and only f1 ends up in the friend list, while the game request
		// test invites only f2.
		FacebookStandIn.AddFriend("f2", "Ben", false);
		FacebookPlatform.RequestFriendList();
		Grant("fb3");
		assertArrayEquals(new String[] { "FriendList" }, AwaitMessage("4", "1"));
		assertArrayEquals(new Object[] { "f1" }, FacebookPlatform.GetFriendList());
		assertEquals("Amy", FacebookPlatform.GetFriendName("f1"));
		assertEquals("fb3", FacebookPlatform.GetGameFBUserID());
	}

	// on a first login Facebook grants the permissions before it has fetched the user's profile
	@Test
	public void GrantBeforeProfileArrives()
	{
		FacebookStandIn.SetUser("fb6", "Fay");
		FacebookStandIn.ProfileLate = true;
		FacebookPlatform.RequestFriendList();
		Grant("fb6");
		assertArrayEquals(new String[] { "FriendList" }, AwaitMessage("4", "1"));
	}

	@Test
	public void GameRequestInvitesFriendsNotPlaying()
	{
		FacebookStandIn.SetUser("fb4", "Dot");
		FacebookStandIn.AddFriend("f1", "Amy", true);
		FacebookStandIn.AddFriend("f2", "Ben", false);
		FacebookPlatform.SendGameRequest("Join me", "Come and play", false);
		Grant("fb4");
		Answer(Run(FacebookGameRequestActivity.class), Activity.RESULT_OK);
		assertArrayEquals(new String[] { "Send_Game_Request" }, AwaitMessage("4", "1"));
		// Posted must hold exactly one entry, formatted as title, message and the invited IDs,
		// here only the friend not flagged as playing.
		assertEquals(Arrays.asList("Join me: Come and play -> [f2]"), Arrays.asList(FacebookStandIn.Posted.values().toArray()));
	}

	@Test
	public void GameRequestListAndDelete()
	{
		FacebookStandIn.SetUser("fb5", "Eve");
		FacebookStandIn.AddAppRequest("r1", "f1", "Amy", "2024-05-01T10:00:00+0000");
		FacebookStandIn.AddAppRequest("r2", "f2", "Ben", "2024-05-02T10:00:00+0000");
		FacebookPlatform.GetGameRequestList();
		Grant("fb5");
		assertArrayEquals(new String[] { "Send_Request_Data" }, AwaitMessage("4", "1"));
		FacebookRequestData first = FacebookPlatform.Instance().GetFacebookRequestDataList().get(0);
		// The receiver of each request is the signed-in user, Eve, and the list is ordered with r1
		// first.
		assertEquals("r1 Amy Eve", first.Request_ID + " " + first.From_User_Name + " " + first.To_User_Name);

		FacebookPlatform.DeleteGameRequest("r1");
		assertArrayEquals(new String[] { "Delete_Request", "r1" }, AwaitMessage("4", "1"));
		assertEquals(1, FacebookStandIn.AppRequests.size());
		assertEquals("r2", FacebookPlatform.Instance().GetFacebookRequestDataList().get(0).Request_ID);
	}

	@Test
	public void AppEventsReachLogger()
	{
		new AndroidPlugin(activity);
		Await(() -> MarsPlatform.Instance().IsGetSettingComplete());
		// Creating AndroidPlugin starts the settings fetch; the activate-app event is logged by
		// then, so the custom event is at index 1.
		assertEquals("fb_mobile_activate_app", FacebookStandIn.Events.get(0).Name);
		FacebookPlatform.InitAppEventLogger();
		// The value string "2.5" becomes ValueToSum 2.5, and the JSON keys become Bundle
		// parameters keeping their int and string types.
		FacebookPlatform.LogEvent("level_up", "2.5", "{\"level\":3,\"mode\":\"hard\"}");
		FacebookStandIn.Event event = FacebookStandIn.Events.get(1);
		assertEquals("level_up", event.Name);
		assertEquals(2.5, event.ValueToSum, 0);
		assertEquals(3, event.Parameters.getInt("level"));
		assertEquals("hard", event.Parameters.getString("mode"));
	}
}
