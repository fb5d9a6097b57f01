// Stand-in for the Facebook SDK's LoginResult (the real SDK is not served here): only the members the Mars SDK calls.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult
{
	private final AccessToken accessToken;

	public LoginResult(AccessToken accessToken)
	{
		this.accessToken = accessToken;
	}

	public AccessToken getAccessToken()
	{
		return accessToken;
	}
}
