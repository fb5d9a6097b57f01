/*
 * Requests Facebook read or publish permissions through LoginManager and reports the outcome to
 * the engine and the login flow. The starting intent supplies "type", which picks read or publish,
 * the "permission" array and an optional "isLogin" flag. onCreate sets up profile and token
 * trackers, starts the login and registers a callback. Its success path stores the token, copies
 * the current profile into FacebookPlatform, sets PermissionRequestState and messages the Facebook
 * and Mars agent channels. onActivityResult feeds the result to the CallbackManager and marks the
 * request finished; onDestroy stops the trackers and, if no result came, sends a cancelled result
 * and forces a logout.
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
import com.facebook.FacebookSdk;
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
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;

import java.util.Arrays;

public class RequestExtendedPermissionActivity extends Activity {
    /**
     * onCreate sets this, and onDestroy clears it only while it still points at the same instance,
     * so a newer activity is not dropped.
     */
    private static RequestExtendedPermissionActivity _activty;

    /**
     * Returns the stored activity, or a new one built with new that the system never started.
     */
    public static RequestExtendedPermissionActivity Instance() {
        if (_activty == null)
            _activty = new RequestExtendedPermissionActivity();
        return _activty;
    }

    CallbackManager callbackManager;
    AccessToken accessToken;
    /**
     * When true, the callbacks also complete or fail the game's own login on the Mars agent
     * channel; it stays false unless the intent has "isLogin".
     */
    boolean isLogin = false;
    /**
     * Becomes true only once onActivityResult has run, and onDestroy reads it to tell whether the
     * request got any result.
     */
    private Boolean _finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _activty = this;
        UjLog.LogInfo("Facebook ExtendedPermission Activity onCreate");

        // Instance() returns this activity because _activty was just set, so the trackers land in
        // this instance's fields, which onDestroy relies on.
        Instance().Init_FacebookSDK();
        Bundle pBundle = getIntent().getExtras();
        // getInt gives 0 when "type" is absent.
        final int type = pBundle.getInt("type");
        final String[] permissions = pBundle.getStringArray("permission");
        if (pBundle.containsKey("isLogin"))
            isLogin = pBundle.getBoolean("isLogin");
        callbackManager = CallbackManager.Factory.create();

        // Without permissions no login starts and no callback is registered; the activity stays
        // open and counts as unfinished when destroyed.
        if (permissions == null) {
            UjLog.LogErr("Facebook Login Need Permissions");
            return ;
        }
        UjLog.LogInfo("permissions : " + Arrays.toString(permissions));
        // A type other than the read and publish constants starts no login, but the callback below
        // is still registered.
        if ( type == FacebookDefine.TYPE_READ ) { //read permission
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(permissions));
        } else if ( type == FacebookDefine.TYPE_PUBLISH ) { //publish permission
        	LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList(permissions));
        }
        // Registering after the login call still catches the result, because it reaches this
        // callback only when onActivityResult forwards it, after onCreate returns.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                UjLog.LogInfo("Facebook LoginResult: " + loginResult.toString());
                UjLog.LogInfo("Facebook UserId: " + loginResult.getAccessToken().getUserId());
                // Saves the SDK's current token under the game token key, not the token object
                // carried by loginResult.
                FacebookPrefs.Instance().SetToken(FacebookDefine.FACEBOOK_TOKEN_GAME, AccessToken.getCurrentAccessToken());

                // on a first login Facebook may not have fetched the profile yet
                if (Profile.getCurrentProfile() != null) {
                    FacebookPlatform.SetFacebookDisplayName(Profile.getCurrentProfile().getName());
                    FacebookPlatform.SetSysFacebookDisplayName(Profile.getCurrentProfile().getName());
                    FacebookPlatform.SetFacebookUID(Profile.getCurrentProfile().getId());
                    FacebookPlatform.SetSysFacebookUID(Profile.getCurrentProfile().getId());
                    // The session and system copies both get the 960 by 960 picture URI.
                    FacebookPlatform.SetFacebookPhotoUri(Profile.getCurrentProfile().getProfilePictureUri(960, 960).toString());
                    FacebookPlatform.SetSysFacebookPhotoUri(Profile.getCurrentProfile().getProfilePictureUri(960, 960).toString());
                }
                //Log使用到的permissions
                UjLog.LogInfo("Used Facebook Permissions: " + loginResult.getAccessToken().getPermissions());
                // Each of the three callback paths records its own state, so later readers can see
                // how the last request ended.
                FacebookDefine.PermissionRequestState = FacebookDefine.STATE_SUCCESS;

                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, new String[]{FacebookPlatform.REQUEST_PERMISSION_API, loginResult.getAccessToken().getUserId()});
                // A bind mode other than -1 means a bind was pending, so the bind success is sent
                // with the player id and the fixed value 16, then the mode is reset to -1 to
                // report it once.
                if(LoginMgr.Instance().GetBindMode() != -1)
                {
                    MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,MarsPlatform.MARS_PLATFORM_MSG_BIND_SUCCESS,new String []{LoginMgr.Instance().GetPlayerID(),Integer.toString(16)});
                    LoginMgr.Instance().SetBindMode(-1);
                }

                // In a login flow, the stored Mars credentials are sent as a login success, a
                // toast is shown and all view frames are removed.
                if (isLogin) {
                    String access_token = LoginMgr.Instance().GetAccessToken();
                    String login_session = LoginMgr.Instance().GetLoginSession();
                    String user_uid = LoginMgr.Instance().GetPassKey();

                    MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_SUCCESS, new String[]{access_token,login_session,user_uid});
                    UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
                    ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME, null);
                }
            }

            @Override
            public void onCancel() {
                UjLog.LogInfo("ExtendedPermission onCancel");
                // Closes any waiting spinner before the cancel is reported.
                WaitProgress.Instance().DismissProgress();
                UjTools.SafeToast(UjTools.GetStringResource("AuthCanceled"));
                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, new String[]{FacebookPlatform.REQUEST_PERMISSION_API});
                FacebookDefine.PermissionRequestState = FacebookDefine.STATE_CANCEL;
                // In a login flow, the cancel also fails the Mars login with the code "31".
                if (isLogin) {
                    MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_ERROR, new String[]{"31"});
                }
            }

            @Override
            public void onError(FacebookException exception) {
                UjLog.LogErr(exception.getMessage());
                WaitProgress.Instance().DismissProgress();
                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new String[]{FacebookPlatform.REQUEST_PERMISSION_API, exception.getMessage()});
                FacebookDefine.PermissionRequestState = FacebookDefine.STATE_ERROR;
                // Forces a logout only for an authorization error while a token still exists.
                if (exception instanceof FacebookAuthorizationException && AccessToken.getCurrentAccessToken() != null) {
                    UjLog.LogErr("自動登出");
                    FacebookPlugin.Instance().ForceLogOut();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        UjLog.LogInfo("RequestExtendedPermissionActivity onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Marks that a result arrived, so onDestroy does not treat the request as abandoned.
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

    AccessTokenTracker accessTokenTracker;
    ProfileTracker profileTracker;

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both trackers are created in Init_FacebookSDK, and stopping them here ends their
        // listening for profile and token changes.
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();
        if (_activty == this)
            _activty = null;
        // True when onActivityResult never ran, for example when the activity is destroyed before
        // the login returns.
        if (!_finished) {
            //權限請求未成功 要反註冊fb
            callbackManager.onActivityResult(64206, Activity.RESULT_CANCELED, null);
            FacebookPlugin.Instance().ForceLogOut();
        }
    }

    public void Init_FacebookSDK() {
        try {
            FacebookSdk.setApplicationId(FacebookDefine.FACEBOOK_GAME_APP_ID);

            // Both trackers only log changes; tracking starts below unless it is already running.
            profileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                    UjLog.LogInfo("[FacebookLoginActivity] onCurrentProfileChanged");
                }
            };
            accessTokenTracker = new AccessTokenTracker() {
                @Override
                protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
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
            // Exceptions are printed and the method still logs that it finished.
            e.printStackTrace();
        }
        UjLog.LogInfo("Inited_FacebookSDK");
    }
}
