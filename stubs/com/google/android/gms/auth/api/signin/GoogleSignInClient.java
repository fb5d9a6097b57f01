// Stand-in for Google Play services' GoogleSignInClient (the real SDK is not served here): only the members the Mars SDK calls.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.GooglePlayServicesStandIn;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient
{
	private final Context mContext;

	GoogleSignInClient(Context context)
	{
		mContext = context;
	}

	public Intent getSignInIntent()
	{
		return new Intent(mContext, SignInHubActivity.class);
	}

	public Task<GoogleSignInAccount> silentSignIn()
	{
		GoogleSignInAccount account = GooglePlayServicesStandIn.SignedInAccount;
		// The task is already complete and fails with a plain Exception, where the real client
		// fails with an ApiException.
		return new Task<>(account, account == null ? new Exception("4: SIGN_IN_REQUIRED") : null);
	}

	public Task<Void> signOut()
	{
		GooglePlayServicesStandIn.SignedInAccount = null;
		return new Task<>(null, null);
	}

	public Task<Void> revokeAccess()
	{
		GooglePlayServicesStandIn.SignedInAccount = null;
		return new Task<>(null, null);
	}
}
