/*
 * Shows a Facebook game request dialog and reports its outcome to the engine. onCreate reads
 * title, message and repeatInvite from the launching intent, builds the request content, and
 * registers a callback that sends success, cancel or error to the Facebook platform agent through
 * MarsMain.SendMessage, tagged with SEND_GAME_REQUEST_API. The dialog's result returns through
 * onActivityResult, which feeds it to the CallbackManager so the callback fires, then closes the
 * activity.
 */
package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.FacebookPlatform;

public class FacebookGameRequestActivity extends Activity
{
	GameRequestDialog requestDialog; 
	CallbackManager callbackManager;
	
	private static FacebookGameRequestActivity _activty;
	/**
	 * Returns the activity last assigned in onCreate; if none exists yet it constructs one
	 * directly, and that instance has not gone through onCreate.
	 */
	public static FacebookGameRequestActivity Instance() {
		if (_activty == null) {
			_activty = new FacebookGameRequestActivity();
		}
		return _activty;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		_activty = this;
        // Runs before the dialog is created so the SDK's current application id is the game app id
        // when the request is sent.
        FacebookSdk.setApplicationId(FacebookDefine.FACEBOOK_GAME_APP_ID);
		callbackManager = CallbackManager.Factory.create();

		try {
			if(GameRequestDialog.canShow()) {
				// get parameter
				String title = getIntent().getExtras().getString("title");
				String message = getIntent().getExtras().getString("message");
				boolean repeatinv = getIntent().getExtras().getBoolean("repeatInvite");

				GameRequestContent content =  null;
				// When repeatInvite is true any friend can be picked; when false the APP_NON_USERS
				// filter limits the list to friends who do not use the app yet.
				if(repeatinv){
					content = new GameRequestContent.Builder()
						.setTitle(title)
						.setMessage(message)
						.build();
				}else{
					content = new GameRequestContent.Builder()
						.setTitle(title)
						.setMessage(message)
						.setFilters(GameRequestContent.Filters.APP_NON_USERS)
						.build();
				}

				requestDialog = new GameRequestDialog(this);	
				requestDialog.registerCallback(callbackManager, 
					new FacebookCallback<GameRequestDialog.Result>() {
						@Override
						public void onSuccess(GameRequestDialog.Result result) {
							UjLog.LogInfo("success!!" + result.toString());
							MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, 
											FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, 
											new String[]{FacebookPlatform.SEND_GAME_REQUEST_API});
						}
						@Override
						public void onCancel() {
							UjLog.LogInfo("game request cancel");
							MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, 
											FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, 
											new String[]{FacebookPlatform.SEND_GAME_REQUEST_API});
						}
						@Override
						public void onError(FacebookException error) {
							UjLog.LogInfo("error!!" + error.toString());
							// The error message carries the SDK's error text as a second array
							// element after the API name.
							MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, 
											FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, 
											new String[]{FacebookPlatform.SEND_GAME_REQUEST_API, error.getMessage()});
						}
					});
				requestDialog.show(content);
			} else {
				// If the dialog cannot be shown, the error is reported straight away and the
				// activity closes without showing anything.
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new String[]{FacebookPlatform.SEND_GAME_REQUEST_API, "GameRequestDialog cannot show"});
				finish();
			}
		} catch (Exception e) {
			// An exception here, for example from missing intent extras, is only logged; the
			// activity stays open with no dialog and no message sent.
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result is what fires the registered callback; finish then closes the
		// activity whatever the outcome was.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
