// Stand-in for Google Play Games' Games (the real SDK is not served here): only the members the Mars SDK calls.
package com.google.android.gms.games;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievements.Achievements;

public final class Games
{
	public static final Api API = new Api();
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
	public static final Achievements Achievements = new Achievements();

	// The app id declared in the manifest meta-data, as the real SDK reads it.
	public static String getAppId(GoogleApiClient client) throws PackageManager.NameNotFoundException
	{
		Context context = client.getContext();
		Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		return metaData == null ? null : metaData.getString("com.google.android.gms.games.APP_ID");
	}
}
