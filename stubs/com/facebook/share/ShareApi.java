// Stand-in for the Facebook SDK's ShareApi (the real SDK is not served here): only the members the Mars SDK calls.
package com.facebook.share;

import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookStandIn;
import com.facebook.share.model.ShareContent;

public final class ShareApi
{
	public static void share(final ShareContent shareContent, final FacebookCallback<Sharer.Result> callback)
	{
		final AccessToken token = AccessToken.getCurrentAccessToken();
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				// Only a missing or expired token fails here, while the real ShareApi also needs
				// the publish_actions permission.
				if (token == null)
				{
					callback.onError(new FacebookException("Insufficient permissions for sharing content via Api."));
					return;
				}
				if (token.isExpired())
				{
					callback.onError(new FacebookAuthorizationException("Error validating access token: Session has expired"));
					return;
				}
				try
				{
					callback.onSuccess(new Sharer.Result(FacebookStandIn.Post(token.getUserId(), shareContent)));
				}
				catch (FacebookException e)
				{
					callback.onError(e);
				}
			}
		});
	}
}
