// Stand-in for the Facebook SDK's LoginManager (the real SDK is not served here): only the members the Mars SDK calls.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.FacebookStandIn;
import com.facebook.Profile;

import java.util.Collection;
import java.util.Date;
import java.util.UUID;

public class LoginManager
{
	private static final int LOGIN_REQUEST_CODE = 64206;
	private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;
	private static LoginManager _instance;

	private Collection<String> _pendingPermissions;

	public static LoginManager getInstance()
	{
		if (_instance == null)
		{
			_instance = new LoginManager();
		}
		return _instance;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
	{
		// Both methods log in the same way here and accept any permissions, while the real SDK
		// rejects publish permissions in a read login and read permissions in a publish login.
		LogIn(activity, permissions);
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions)
	{
		LogIn(activity, permissions);
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback)
	{
		callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback()
		{
			@Override
			public void onActivityResult(int resultCode, Intent data)
			{
				Finish(resultCode, callback);
			}
		});
	}

	public void logOut()
	{
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}

	private void LogIn(Activity activity, Collection<String> permissions)
	{
		_pendingPermissions = permissions;
		activity.startActivityForResult(new Intent().setClassName(activity, "com.facebook.FacebookActivity"), LOGIN_REQUEST_CODE);
	}

	private void Finish(int resultCode, FacebookCallback<LoginResult> callback)
	{
		Collection<String> permissions = _pendingPermissions;
		_pendingPermissions = null;
		if (resultCode != Activity.RESULT_OK || permissions == null || FacebookStandIn.UserId == null)
		{
			callback.onCancel();
			return;
		}
		// The token is made up locally with a random string and a fixed 60-day lifetime instead of
		// coming from Facebook's servers.
		AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""), FacebookSdk.getApplicationId(),
				FacebookStandIn.UserId, permissions, new Date(System.currentTimeMillis() + TOKEN_LIFETIME));
		FacebookStandIn.Tokens.put(token.getToken(), FacebookStandIn.UserId);
		AccessToken.setCurrentAccessToken(token);
		Profile profile = new Profile(FacebookStandIn.UserId, FacebookStandIn.UserName);
		if (!FacebookStandIn.ProfileLate)
		{
			Profile.setCurrentProfile(profile);
		}
		callback.onSuccess(new LoginResult(token));
		if (FacebookStandIn.ProfileLate)
		{
			Profile.setCurrentProfile(profile);
		}
	}
}
