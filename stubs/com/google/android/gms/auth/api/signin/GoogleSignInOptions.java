// Stand-in for Google Play services' GoogleSignInOptions (the real SDK is not served here): only the members the Mars SDK calls.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleSignInOptions
{
	public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(new Scope[] { new Scope("https://www.googleapis.com/auth/games_lite") });

	private final Scope[] mScopes;

	private GoogleSignInOptions(Scope[] scopes)
	{
		mScopes = scopes;
	}

	public Scope[] getScopeArray()
	{
		return mScopes.clone();
	}

	public static final class Builder
	{
		/**
		 * This is a list, so a scope requested twice stays twice, whereas the real builder keeps a
		 * set.
		 */
		private final List<Scope> mScopes;

		public Builder(GoogleSignInOptions options)
		{
			mScopes = new ArrayList<>(Arrays.asList(options.mScopes));
		}

		public Builder requestId()
		{
			mScopes.add(new Scope("openid"));
			return this;
		}

		public Builder requestEmail()
		{
			mScopes.add(new Scope("email"));
			return this;
		}

		public Builder requestProfile()
		{
			mScopes.add(new Scope("profile"));
			return this;
		}

		public GoogleSignInOptions build()
		{
			return new GoogleSignInOptions(mScopes.toArray(new Scope[0]));
		}
	}
}
