// Stand-in for Google Play services' GoogleSignInApi (the real SDK is not served here): only the members the Mars SDK calls.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi
{
	private static final int INTERNAL_ERROR = 8;

	public GoogleSignInResult getSignInResultFromIntent(Intent data)
	{
		if (data == null)
			return new GoogleSignInResult(null, new Status(INTERNAL_ERROR));

		GoogleSignInAccount account = (GoogleSignInAccount) data.getSerializableExtra("googleSignInAccount");
		if (account != null)
			return new GoogleSignInResult(account, new Status(0));

		return new GoogleSignInResult(null, new Status(data.getIntExtra("googleSignInStatus", INTERNAL_ERROR)));
	}
}
