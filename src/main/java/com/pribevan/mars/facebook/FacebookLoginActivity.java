/*
 * Runs a Facebook login with the read permissions passed in the intent and reports the outcome.
 * onCreate starts profile and token trackers, reads the permission array and platform id, starts
 * the login and registers a callback; the SDK returns through onActivityResult, which forwards to
 * the CallbackManager so the callback runs, then finishes. Success passes token and profile data
 * to LoginMgr and notifies the agent, while cancel and error set PermissionRequestState, dismiss
 * the progress indicator and notify the agent. If the activity is destroyed before a result
 * arrives, onDestroy pushes a canceled result through and forces a logout.
 */
package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.FacebookPlatform;

import java.util.Arrays;

public class FacebookLoginActivity extends Activity 
{
	AccessTokenTracker accessTokenTracker;
	ProfileTracker profileTracker;
	AccessToken accessToken;
	CallbackManager callbackManager;
	/**
	 * Static so the callback can read it; it keeps its initial value only until onCreate
	 * overwrites it from the "platform" extra, and Bundle.getInt yields 0 if that extra is absent.
	 */
	private static int _platform = 16;
	private static FacebookLoginActivity _activty;	
    /**
     * Set only in onActivityResult; onDestroy uses it to tell a normal finish from the activity
     * going away before the SDK returned a result.
     */
    private Boolean _finished = false;
	
	public static FacebookLoginActivity Instance() {
		if (_activty == null) {
			_activty = new FacebookLoginActivity();
		}
		return _activty;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		_activty = this;
		UjLog.LogInfo("Facebook activity onCreate");
		// Instance() returns this here because _activty was assigned just above, so the trackers
		// land on this activity's fields, which onDestroy later stops.
		FacebookLoginActivity.Instance().Init_FacebookSDK();

		Bundle bundle = this.getIntent().getExtras();
		String[] permissions = bundle.getStringArray("permission");
		_platform = bundle.getInt("platform");

		callbackManager = CallbackManager.Factory.create();

		// Without permissions the method returns before logging in, leaving the activity open with
		// no callback registered.
		if (permissions == null){
			UjLog.LogErr("Facebook Login Need Permissions");
			return;
		}
		UjLog.LogInfo("permissions : " + Arrays.toString(permissions));
		
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(permissions));
	    
	    // Registering after the login call still works, because the result only arrives later
	    // through onActivityResult.
	    LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
	    	@Override
			public void onSuccess(LoginResult loginResult) 
	        {
	    		UjLog.LogInfo("Facebook UserId: " + loginResult.getAccessToken().getUserId());
	    		UjLog.LogInfo("Used Facebook Permissions: " + loginResult.getAccessToken().getPermissions());
				
				// Comma-joined token, profile id, name and a 960x960 picture URI; with no current
				// profile the last three fields are empty, giving for example "TOKEN,,,".
				String json_str = 	
					loginResult.getAccessToken().getToken() + "," +
					((Profile.getCurrentProfile() != null) ? (Profile.getCurrentProfile().getId()) : "") + "," +
					((Profile.getCurrentProfile() != null) ? (Profile.getCurrentProfile().getName()) : "") + "," +
					((Profile.getCurrentProfile() != null) ? (Profile.getCurrentProfile().getProfilePictureUri(960, 960).toString()) : "");
				LoginMgr.Instance().RequestDispatcherSns(
						FacebookLoginActivity._platform, json_str);	
                FacebookDefine.PermissionRequestState = FacebookDefine.STATE_SUCCESS;
                
	            // The success message carries the API name and the Facebook user id.
	            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, 
	            		new String[]{FacebookPlatform.LOGIN_API, loginResult.getAccessToken().getUserId()});
	        }
	        @Override
			public void onCancel() 
	        {
	            UjLog.LogInfo("FacebookLoginActivity onCancel");	            
    			WaitProgress.Instance().DismissProgress();

                FacebookDefine.PermissionRequestState = FacebookDefine.STATE_CANCEL;
                
    			UjTools.SafeToast(UjTools.GetStringResource("AuthCanceled"));

                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, 
	            		new String[]{FacebookPlatform.LOGIN_API});
	            
	        }

	        @Override
			public void onError(FacebookException error) 
	        {
	        	UjLog.LogErr(error.getMessage());
	            FacebookDefine.PermissionRequestState = FacebookDefine.STATE_ERROR;

	            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, 
	            		new String[]{FacebookPlatform.LOGIN_API, error.getMessage()});
	            
    			WaitProgress.Instance().DismissProgress();
    			// An authorization failure also forces a logout, after the error has already been
    			// reported to the agent.
    			if (error instanceof FacebookAuthorizationException) {
    				FacebookPlugin.Instance().ForceLogOut();
    			}
	        }
	    });
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		UjLog.LogInfo("FacebookLoginActivity onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
        _finished = true;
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

	@Override 
	public void onDestroy() {
		super.onDestroy(); 
		// Both trackers are stopped so they no longer receive profile or token changes once the
		// activity is gone.
		if (profileTracker.isTracking()) {
			profileTracker.stopTracking(); 
		}
		if (accessTokenTracker.isTracking()) {
			accessTokenTracker.stopTracking(); 			
		}
		// The synthetic result is routed through the registered callback so the agent still gets
		// an outcome, and the session is then logged out.
		if (!_finished) {
			// 64206 is the Facebook login request code; report the login as canceled
	        callbackManager.onActivityResult(64206, 0, null);
	        FacebookPlugin.Instance().ForceLogOut();
		}
	}

	/**
	 * Creates trackers whose change handlers only log, and starts each one that is not already
	 * tracking; an exception is printed and the completion log line is still written.
	 */
	public void Init_FacebookSDK() {
		try {
			profileTracker = new ProfileTracker() {
				@Override
				protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
					UjLog.LogInfo("[FacebookLoginActivity] onCurrentProfileChanged");
				}
			};
			
			accessTokenTracker = new AccessTokenTracker() {
			    @Override
			    protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken newAccessToken) {
					UjLog.LogInfo("[FacebookLoginActivity] onCurrentAccessTokenChanged");
			    }
			};
			
			if (!profileTracker.isTracking()) {
				profileTracker.startTracking(); 
			}
			if (!accessTokenTracker.isTracking()) {
				accessTokenTracker.startTracking(); 			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		UjLog.LogInfo("Inited_FacebookSDK");
	}	
}
