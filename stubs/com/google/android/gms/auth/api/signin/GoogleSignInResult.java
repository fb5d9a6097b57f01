// Stand-in for Google Play services' GoogleSignInResult (the real SDK is not served here): only the members the Mars SDK calls.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult
{
	private final GoogleSignInAccount mAccount;
	private final Status mStatus;

	GoogleSignInResult(GoogleSignInAccount account, Status status)
	{
		mAccount = account;
		mStatus = status;
	}

	public Status getStatus()
	{
		return mStatus;
	}

	public boolean isSuccess()
	{
		return mStatus.getStatusCode() <= 0;
	}

	public GoogleSignInAccount getSignInAccount()
	{
		return mAccount;
	}
}
