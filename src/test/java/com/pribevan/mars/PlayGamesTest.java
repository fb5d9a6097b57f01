/*
 * Checks that achievements reach Play Games only once the client is connected, and that a sign-in
 * proxy opened a second time still closes after connecting. The static fields of
 * GooglePlayServicesStandIn set the Play services status and device account, and they record
 * unlocks and step counts. InitGooglePlayApi starts GooglePlayAPIProxyActivity, which each test
 * builds from the started intent and then waits on until it finishes.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.GooglePlayServicesStandIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.pribevan.mars.GooglePlay.GooglePlayAPI;
import com.pribevan.mars.GooglePlay.GooglePlayAPIProxyActivity;
import com.pribevan.mars.GooglePlay.GooglePlayActivity;
import com.pribevan.mars.platform.GooglePlatform;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class PlayGamesTest extends SdkTestBase
{
	// each test starts with no Play Games client, as a fresh game does
	@Before
	public void NoClientYet()
	{
		GooglePlayAPI.mClient = null;
	}

	@Test
	public void AchievementsReachPlayGames()
	{
		GooglePlayServicesStandIn.PlayServicesStatus = ConnectionResult.SUCCESS;
		GooglePlayServicesStandIn.DeviceAccount = new GoogleSignInAccount("g-400", "Di", "di@example.com", null);
		// This call comes before InitGooglePlayApi, while mClient is null. The later "[first_win]"
		// assertion shows it left no unlock behind.
		GooglePlatform.UnlockAchievement("early", true);
		GooglePlatform.InitGooglePlayApi();
		Intent started = shadowOf(activity).getNextStartedActivity();
		GooglePlayAPIProxyActivity proxy = Robolectric.buildActivity(GooglePlayAPIProxyActivity.class, started).setup().get();
		// The proxy finishing marks the connection as done, so the calls below run with a client.
		Await(proxy::isFinishing);
		GooglePlatform.UnlockAchievement("first_win", true);
		GooglePlatform.IncrementAchievements("ten_wins", 2);
		// Steps add up: 2 then 3 give the 5 asserted for ten_wins.
		GooglePlatform.IncrementAchievements("ten_wins", 3);
		GooglePlatform.ShowArchievemet();
		assertEquals("[first_win]", GooglePlayServicesStandIn.UnlockedAchievements.toString());
		assertEquals(5, (int) GooglePlayServicesStandIn.AchievementSteps.get("ten_wins"));
		// ShowArchievemet starts the achievements screen for a result on the game activity, so it
		// is read from the for-result queue.
		ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shown.intent.getAction());
		assertEquals(1000, shown.requestCode);
	}

	// the proxy is opened again (e.g. the system recreates it) while the client is not connected yet:
	// the new one closes once the connection is made; the same for its copy GooglePlayActivity
	@Test
	public void ProxyOpenedAgainClosesOnConnect()
	{
		GooglePlayServicesStandIn.PlayServicesStatus = ConnectionResult.SUCCESS;
		// With no device account, the first proxy starts the sign-in activity for a result, and
		// the test waits for it.
		GooglePlayServicesStandIn.DeviceAccount = null;
		GooglePlatform.InitGooglePlayApi();
		Intent started = shadowOf(activity).getNextStartedActivity();
		GooglePlayAPIProxyActivity first = Robolectric.buildActivity(GooglePlayAPIProxyActivity.class, started).setup().get();
		// no account yet: Play services asks the user to sign in
		Await(() -> shadowOf(first).getNextStartedActivityForResult() != null);
		GooglePlayServicesStandIn.DeviceAccount = new GoogleSignInAccount("g-401", "Ed", "ed@example.com", null);
		// The account is set only now. A second proxy built from the same intent, not the first,
		// is the one awaited to finish.
		GooglePlayAPIProxyActivity again = Robolectric.buildActivity(GooglePlayAPIProxyActivity.class, started).setup().get();
		Await(again::isFinishing);
		assertTrue(GooglePlayAPI.Instance().IsSignedIn());

		// Repeats the case for GooglePlayActivity. The first instance is created while the status
		// is SERVICE_MISSING, and the copy made after it is SUCCESS again must finish.
		GooglePlayAPI.mClient = null;
		GooglePlayServicesStandIn.PlayServicesStatus = ConnectionResult.SERVICE_MISSING;
		Robolectric.buildActivity(GooglePlayActivity.class).setup();
		GooglePlayServicesStandIn.PlayServicesStatus = ConnectionResult.SUCCESS;
		GooglePlayActivity copy = Robolectric.buildActivity(GooglePlayActivity.class).setup().get();
		Await(copy::isFinishing);
	}
}
