// Stand-in for Google Play Games' Achievements (the real SDK is not served here): only the members the Mars SDK calls; it records into GooglePlayServicesStandIn.
package com.google.android.gms.games.achievements;

import android.content.Intent;

import com.google.android.gms.GooglePlayServicesStandIn;
import com.google.android.gms.common.api.GoogleApiClient;

public class Achievements
{
	public void unlock(GoogleApiClient client, String id)
	{
		CheckConnected(client);
		GooglePlayServicesStandIn.UnlockedAchievements.add(id);
	}

	public void reveal(GoogleApiClient client, String id)
	{
		CheckConnected(client);
		GooglePlayServicesStandIn.RevealedAchievements.add(id);
	}

	public void increment(GoogleApiClient client, String id, int numSteps)
	{
		CheckConnected(client);
		GooglePlayServicesStandIn.AchievementSteps.merge(id, numSteps, Integer::sum);
	}

	public Intent getAchievementsIntent(GoogleApiClient client)
	{
		CheckConnected(client);
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}

	private static void CheckConnected(GoogleApiClient client)
	{
		if (!client.isConnected())
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
	}
}
