// Stand-in for Google Play services' GoogleSignInStatusCodes (the real SDK is not served here): only the members the Mars SDK calls.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInStatusCodes
{
	public static final int SIGN_IN_CANCELLED = 12501;
	public static final int SIGN_IN_CURRENTLY_IN_PROGRESS = 12502;

	public static String getStatusCodeString(int statusCode)
	{
		switch (statusCode)
		{
			case 0:
				return "SUCCESS";
			case 8:
				return "INTERNAL_ERROR";
			case SIGN_IN_CANCELLED:
				return "Sign in action cancelled";
			default:
				return "unknown status code: " + statusCode;
		}
	}
}
