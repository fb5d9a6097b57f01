// Stand-in for Google Play services' GoogleSignIn (the real SDK is not served here): only the members the Mars SDK calls.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.GooglePlayServicesStandIn;
import com.google.android.gms.common.api.Scope;

public final class GoogleSignIn
{
	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options)
	{
		// The options are ignored here, unlike the real client.
		return new GoogleSignInClient(activity);
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context)
	{
		return GooglePlayServicesStandIn.SignedInAccount;
	}

	// The stand-in's sign-in grants every scope asked for, so an account has them all while it stays signed in.
	public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes)
	{
		return account != null && account == GooglePlayServicesStandIn.SignedInAccount;
	}
}
