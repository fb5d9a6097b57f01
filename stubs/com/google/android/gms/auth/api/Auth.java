// Stand-in for Google Play services' Auth (the real SDK is not served here): only the members the Mars SDK calls.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth
{
	public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
