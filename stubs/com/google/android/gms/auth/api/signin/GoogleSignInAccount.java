// Stand-in for Google Play services' GoogleSignInAccount (the real SDK is not served here): only the members the Mars SDK calls.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;

import java.io.Serializable;

/**
 * Serializable here; the real class is Parcelable.
 */
public class GoogleSignInAccount implements Serializable
{
	private static final long TOKEN_LIFETIME_SECS = 3600;

	private final String mId;
	private final String mDisplayName;
	private final String mEmail;
	private final String mPhotoUrl;
	private final long mExpirationTimeSecs;

	// The account set up on the device; its ID token lasts an hour from now.
	public GoogleSignInAccount(String id, String displayName, String email, String photoUrl)
	{
		mId = id;
		mDisplayName = displayName;
		mEmail = email;
		mPhotoUrl = photoUrl;
		mExpirationTimeSecs = System.currentTimeMillis() / 1000 + TOKEN_LIFETIME_SECS;
	}

	public String getId()
	{
		return mId;
	}

	public String getDisplayName()
	{
		return mDisplayName;
	}

	public String getEmail()
	{
		return mEmail;
	}

	public Uri getPhotoUrl()
	{
		return mPhotoUrl == null ? null : Uri.parse(mPhotoUrl);
	}

	public Account getAccount()
	{
		return mEmail == null ? null : new Account(mEmail, "com.google");
	}

	public boolean isExpired()
	{
		return System.currentTimeMillis() / 1000 >= mExpirationTimeSecs;
	}
}
