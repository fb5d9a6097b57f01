// Stand-in for the Facebook SDK's GameRequestDialog (the real SDK is not served here): only the members the Mars SDK calls.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookStandIn;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog
{
	private static final int GAME_REQUEST_CODE = 64210;

	public static final class Result
	{
		private final String requestId;
		private final List<String> to;

		private Result(String requestId, List<String> to)
		{
			this.requestId = requestId;
			this.to = to;
		}

		@Override
		public String toString()
		{
			return "GameRequestDialog.Result{request=" + requestId + ", to=" + to + "}";
		}
	}

	private final Activity activity;
	private GameRequestContent content;

	public GameRequestDialog(Activity activity)
	{
		this.activity = activity;
	}

	public static boolean canShow()
	{
		return true;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback)
	{
		callbackManager.registerCallback(GAME_REQUEST_CODE, new CallbackManager.Callback()
		{
			@Override
			public void onActivityResult(int resultCode, Intent data)
			{
				Finish(resultCode, callback);
			}
		});
	}

	public void show(GameRequestContent content)
	{
		this.content = content;
		activity.startActivityForResult(new Intent().setClassName(activity, "com.facebook.FacebookActivity"), GAME_REQUEST_CODE);
	}

	private void Finish(int resultCode, FacebookCallback<Result> callback)
	{
		List<String> to = new ArrayList<String>();
		for (FacebookStandIn.Friend friend : FacebookStandIn.Friends)
		{
			if (content != null && (content.getFilters() != GameRequestContent.Filters.APP_NON_USERS || !friend.UsesApp))
			{
				to.add(friend.Id);
			}
		}
		// With no recipients, the request is cancelled.
		if (resultCode != Activity.RESULT_OK || FacebookStandIn.UserId == null || to.isEmpty())
		{
			callback.onCancel();
			return;
		}
		String requestId = FacebookStandIn.NextId();
		FacebookStandIn.Posted.put(requestId, content.getTitle() + ": " + content.getMessage() + " -> " + to);
		callback.onSuccess(new Result(requestId, to));
	}
}
