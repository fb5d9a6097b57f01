// Not a real Play services class: the device set-up the Google Play services stand-ins answer from, and what their Games client recorded.
package com.google.android.gms;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class GooglePlayServicesStandIn
{
	// Set up by the example or a test: the Google account on the device (null: none) and the Play services status.
	public static GoogleSignInAccount DeviceAccount = null;
	public static int PlayServicesStatus = ConnectionResult.SERVICE_MISSING;

	// The account this app is signed in with (set by a sign-in, forgotten by sign-out and revoke).
	public static GoogleSignInAccount SignedInAccount = null;

	public static final Set<String> UnlockedAchievements = new HashSet<>();
	public static final Set<String> RevealedAchievements = new HashSet<>();
	public static final Map<String, Integer> AchievementSteps = new HashMap<>();
}
