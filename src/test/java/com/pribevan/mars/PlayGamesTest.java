package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.GooglePlayServicesStandIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.pribevan.mars.GooglePlay.GooglePlayAPIProxyActivity;
import com.pribevan.mars.platform.GooglePlatform;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class PlayGamesTest extends SdkTestBase
{
	@Test
	public void AchievementsReachPlayGames()
	{
		GooglePlayServicesStandIn.PlayServicesStatus = ConnectionResult.SUCCESS;
		GooglePlayServicesStandIn.DeviceAccount = new GoogleSignInAccount("g-400", "Di", "di@example.com", null);
		GooglePlatform.UnlockAchievement("early", true);
		GooglePlatform.InitGooglePlayApi();
		Intent started = shadowOf(activity).getNextStartedActivity();
		GooglePlayAPIProxyActivity proxy = Robolectric.buildActivity(GooglePlayAPIProxyActivity.class, started).setup().get();
		Await(proxy::isFinishing);
		GooglePlatform.UnlockAchievement("first_win", true);
		GooglePlatform.IncrementAchievements("ten_wins", 2);
		GooglePlatform.IncrementAchievements("ten_wins", 3);
		GooglePlatform.ShowArchievemet();
		assertEquals("[first_win]", GooglePlayServicesStandIn.UnlockedAchievements.toString());
		assertEquals(5, (int) GooglePlayServicesStandIn.AchievementSteps.get("ten_wins"));
		ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shown.intent.getAction());
		assertEquals(1000, shown.requestCode);
	}
}
