// Stand-in for the Facebook SDK's ShareDialog (the real SDK is not served here): only the members the Mars SDK calls.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookStandIn;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog
{
	private static final int SHARE_REQUEST_CODE = 64207;

	private final Activity activity;
	private ShareContent content;

	public ShareDialog(Activity activity)
	{
		this.activity = activity;
	}

	public static boolean canShow(Class<? extends ShareContent> contentType)
	{
		AccessToken token = AccessToken.getCurrentAccessToken();
		return ShareLinkContent.class.isAssignableFrom(contentType) || (token != null && !token.isExpired());
	}

	public boolean canShow(ShareContent content)
	{
		try
		{
			activity.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return canShow(content.getClass());
		}
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback)
	{
		callbackManager.registerCallback(SHARE_REQUEST_CODE, new CallbackManager.Callback()
		{
			@Override
			public void onActivityResult(int resultCode, Intent data)
			{
				Finish(resultCode, callback);
			}
		});
	}

	public void show(ShareContent content)
	{
		this.content = content;
		activity.startActivityForResult(new Intent().setClassName(activity, "com.facebook.FacebookActivity"), SHARE_REQUEST_CODE);
	}

	private void Finish(int resultCode, FacebookCallback<Sharer.Result> callback)
	{
		if (resultCode != Activity.RESULT_OK || content == null || FacebookStandIn.UserId == null)
		{
			callback.onCancel();
			return;
		}
		try
		{
			// On RESULT_OK the content is posted through FacebookStandIn, and that post id is what
			// the callback gets.
			callback.onSuccess(new Sharer.Result(FacebookStandIn.Post(FacebookStandIn.UserId, content)));
		}
		catch (FacebookException e)
		{
			callback.onError(e);
		}
	}
}
