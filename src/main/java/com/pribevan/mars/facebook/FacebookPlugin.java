/*
 * Wraps the Facebook SDK for login, permission checks, link and photo sharing, friend and
 * game-request queries, and app event logging, all through one lazily created instance. Most
 * public actions build a FacebookActions and run it in a FacebookActionsTask. The task resets the
 * shared static FacebookDefine.PermissionRequestState to STATE_NONE. The background step then
 * requests permissions and polls every 10 ms until the state leaves STATE_NONE, and PostAction
 * acts only if it became STATE_SUCCESS. Login, permission and share screens are separate
 * activities started from MarsMain's activity on the UI thread, and results go back through
 * MarsMain.SendMessage.
 */
package com.pribevan.mars.facebook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PackageManager;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.facebook.GraphApi.FacebookFriendList;
import com.pribevan.mars.facebook.GraphApi.FacebookRequestList;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;

import java.util.Arrays;

public class FacebookPlugin
{
    /**
     * Created on the first call to Instance and reused afterwards; nothing else assigns it.
     */
    private static FacebookPlugin _instance;
    public static FacebookPlugin Instance()
    {
        if (_instance == null)
        {
            _instance = new FacebookPlugin();
        }
        return _instance;
    }

    /**
     * Set by both photo-share paths to the bytes they were given. The activity path puts no image
     * in its intent bundle, so after that call this field is where the bytes remain.
     */
    public static byte[] SharePhotoData;

    ////////////////////////////////////////
    //FB Action
    ////////////////////////////////////////
    public void ForceLogin(final String[] permission, final int platform)
    {
        // PreAction runs on the UI thread after onPreExecute has reset the state. Setting
        // STATE_SUCCESS there lets the background wait end at once. Otherwise the wait lasts until
        // the login flow changes the state, and PostAction does nothing with the result.
        FacebookActions o = new FacebookActions()
        {
            @Override
            public void PreAction()
            {
                // tokenInfo is "token,id,name,pictureUri". Each profile field is empty when there
                // is no current Profile, so a token "abc" with no profile gives "abc,,,".
                if(CheckAccessToken())
                {
                    FacebookDefine.PermissionRequestState = FacebookDefine.STATE_SUCCESS;
                    String tokenInfo = AccessToken.getCurrentAccessToken().getToken() +
                            "," + (Profile.getCurrentProfile() != null ? Profile.getCurrentProfile().getId() : "") +
                            "," + (Profile.getCurrentProfile() != null ? Profile.getCurrentProfile().getName() : "") +
                            "," + (Profile.getCurrentProfile() != null ? Profile.getCurrentProfile().getProfilePictureUri(960 , 960).toString() : "");

                    LoginMgr.Instance().RequestDispatcherSns(platform, tokenInfo);
                }
                else
                {
                    // The current session is logged out before the login activity starts, and the
                    // state is left at STATE_NONE so DoBackgroundAction keeps polling.
                    ForceLogOut();
                    Instance().RequestLoginbyPermission(permission, platform);
                }
            }

            @Override
            public void DoBackgroundAction()
            {
                try
                {
                    // Runs on the AsyncTask worker thread, so the 10 ms sleep loop does not block
                    // the UI. An interrupt or other exception is only logged, and the task then
                    // goes on to PostAction.
                    while(FacebookDefine.PermissionRequestState == FacebookDefine.STATE_NONE)
                    {
                        Thread.sleep(10);
                    }
                }
                catch (Exception e)
                {
                    UjLog.LogErr(this.getClass().getSimpleName() , e);
                }
            }

            @Override
            public void PostAction()
            {

            }


        };
        new FacebookActionsTask(o).execute();
    }

    public void ForceLogOut()
    {
        LoginManager.getInstance().logOut();
    }

    public void ShareLink(final String appLinkUrl, final boolean allowUserEdit)
    {
        // Without a network connection this returns silently, and no message is sent to any agent.
        if ( !NetMgr.Instance().NetworkDetect() )
            return;

        FacebookActions o = new FacebookActions() {
            @Override
            public void PreAction() {

            }

            @Override
            public void DoBackgroundAction() {

                try
                {
                    // With an empty permission array, the check loop in RequestExtendedPermission
                    // has nothing to test. STATE_SUCCESS is therefore set at once, and the token
                    // is not examined.
                    Instance().RequestExtendedPermission(FacebookDefine.TYPE_PUBLISH, new String[]{});
                    while (FacebookDefine.PermissionRequestState == FacebookDefine.STATE_NONE)
                    {
                        Thread.sleep(10);
                    }
                } catch (Exception e)
                {
                    UjLog.LogErr(this.getClass().getSimpleName(), e);
                }
            }

            @Override
            public void PostAction() {
                if(FacebookDefine.PermissionRequestState == FacebookDefine.STATE_SUCCESS)
                {
                    // allowUserEdit picks the share activity, where the user can edit the post,
                    // over posting directly through ShareApi.
                    if(allowUserEdit)
                    {
                        DoSharerWithActivity(appLinkUrl);
                    }
                    else
                    {
                        DoSharerWithAPI(appLinkUrl);
                    }
                }
            }
        };
        new FacebookActionsTask(o).execute();
    }

    public void SharePhoto(final byte[] imagedata , final boolean allowUserEdit)
    {
        if ( !NetMgr.Instance().NetworkDetect() )
            return;

        // The editable path needs the Facebook app package. If it is missing, installing it is
        // started and this call shares nothing.
        if (allowUserEdit && !PackageManager.VerificateApp("com.facebook.katana")) {
            PackageManager.InstallAPP("com.facebook.katana");
            return;
        }

        FacebookActions o = new FacebookActions() {
            @Override
            public void PreAction() {

            }

            @Override
            public void DoBackgroundAction() {

                try
                {
                    // The same empty publish check as ShareLink, so it succeeds immediately. Only
                    // the share call itself can fail on a missing permission.
                    Instance().RequestExtendedPermission(FacebookDefine.TYPE_PUBLISH, new String[]{});
                    while (FacebookDefine.PermissionRequestState == FacebookDefine.STATE_NONE)
                    {
                        Thread.sleep(10);
                    }
                } catch (Exception e)
                {
                    UjLog.LogErr(this.getClass().getSimpleName(), e);
                }
            }

            @Override
            public void PostAction() {
                if(FacebookDefine.PermissionRequestState == FacebookDefine.STATE_SUCCESS)
                {
                    if(allowUserEdit)
                    {
                        // Both branches store imagedata in SharePhotoData before sharing.
                        DoSharePhotoWithActivity(imagedata);
                    }
                    else
                    {
                        DoSharePhotoWithAPI(imagedata);
                    }
                }
            }
        };
        new FacebookActionsTask(o).execute();
    }


    ////////////////////////////////////////
    //FB Permission
    ////////////////////////////////////////
    public void RequestLoginbyPermission(final String[] permission , final int platform)
    {
        // Callers may be on a worker thread, so the activity is started inside runOnUiThread.
        // Exceptions while scheduling are only printed, and the state stays STATE_NONE.
        try
        {
            //從分線程啟動Activity
            MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Intent intent = new Intent(MarsMain.Instance().GetActivity(), FacebookLoginActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("permission", permission);
                    bundle.putInt("platform", platform);
                    intent.putExtras(bundle);
                    MarsMain.Instance().GetActivity().startActivity(intent);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void RequestExtendedPermission(final int type, final String[] permission)
    {
        // All-of check: the first permission missing from the current token stops the loop and
        // sends the flow down the request path.
        boolean permissionCheck = true;
        for(String s : permission)
        {
            if(!HasContainPermission(s))
            {
                permissionCheck = false;
                break;
            }
        }

        if(permissionCheck)
        {
            // Setting success here is what releases a caller polling in DoBackgroundAction.
            FacebookDefine.PermissionRequestState = FacebookDefine.STATE_SUCCESS;

            // Any bind mode other than -1 means a bind is pending. A bind-success message carrying
            // the player ID is sent, then the mode is reset to -1 so the message is not sent
            // again.
            if(LoginMgr.Instance().GetBindMode() != -1)
            {
                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_BIND_SUCCESS, new String[]{LoginMgr.Instance().GetPlayerID() , Integer.toString(16)});
                LoginMgr.Instance().SetBindMode(-1);
            }
        }
        else
        {
            // Logs out before the permission activity starts; that activity receives the type and
            // the full permission array. The state stays STATE_NONE, so a polling caller keeps
            // waiting.
            FacebookDefine.PermissionRequestState = FacebookDefine.STATE_NONE;
            UjLog.LogInfo("[RequestExtendedPermission permissionCheck = false , ForceLogOut]");
            ForceLogOut();
            try
            {
                //從分線程啟動Activity
                MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Intent intent = new Intent(MarsMain.Instance().GetActivity(), RequestExtendedPermissionActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", type);
                        bundle.putStringArray("permission", permission);
                        intent.putExtras(bundle);
                        MarsMain.Instance().GetActivity().startActivity(intent);
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same check as the two-argument overload. On success with isLogin it reports login success to
     * the Mars agent with the stored access token, session and pass key, shows a toast and closes
     * all view frames. The failure path also passes isLogin to the activity.
     */
    public void RequestExtendedPermission(final int type, final String[] permission, final boolean isLogin)
    {
        boolean permissionCheck = true;
        for(String s : permission)
        {
            if(!HasContainPermission(s))
            {
                permissionCheck = false;
                break;
            }
        }

        if(permissionCheck)
        {
            FacebookDefine.PermissionRequestState = FacebookDefine.STATE_SUCCESS;

            if(isLogin)
            {
                String accessToken = LoginMgr.Instance().GetAccessToken();
                String session = LoginMgr.Instance().GetLoginSession();
                String passKey = LoginMgr.Instance().GetPassKey();
                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_SUCCESS, new String[]{accessToken , session , passKey});
                UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
                ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME, null);
            }
        }
        else
        {
            FacebookDefine.PermissionRequestState = FacebookDefine.STATE_NONE;
            UjLog.LogInfo("[RequestExtendedPermission permissionCheck = false , ForceLogOut]");
            ForceLogOut();
            try
            {
                //從分線程啟動Activity
                MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Intent intent = new Intent(MarsMain.Instance().GetActivity(), RequestExtendedPermissionActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", type);
                        bundle.putStringArray("permission", permission);
                        bundle.putBoolean("isLogin" , isLogin);
                        intent.putExtras(bundle);
                        MarsMain.Instance().GetActivity().startActivity(intent);
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when there is a current token, it lists the permission and it has not expired. A
     * null token returns false without logging, while a missing permission logs the token's full
     * permission list.
     */
    public boolean HasContainPermission(String permission)
    {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && !token.getPermissions().contains(permission))
        {
            UjLog.LogErr("[HasContainPermission Error] Permission:[" + permission + "] not found in :" + Arrays.toString(token.getPermissions().toArray()));
        }
        return (token != null && token.getPermissions().contains(permission) && !token.isExpired());
    }

    public void DoSharerWithAPI(String appLinkUrl)
    {
        try
        {
            // Sets the SDK-wide application id to the game app id before the share is built.
            FacebookSdk.setApplicationId(FacebookDefine.FACEBOOK_GAME_APP_ID);
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(appLinkUrl))
                    .build();
            // Every outcome is sent to the Facebook agent as success with post id, cancel, or
            // error with message. An authorization error also logs out, so the next action has to
            // log in again.
            FacebookCallback<Sharer.Result> callback = new FacebookCallback<Sharer.Result>()
            {
                @Override
                public void onSuccess(Sharer.Result result)
                {
                    UjLog.LogInfo("DoSharerWithAPI onSuccess result: " + result.getPostId());
                    MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, new String[]{FacebookPlatform.SHAREPHOTO_API, result.getPostId()});
                }

                @Override
                public void onCancel()
                {
                    UjLog.LogInfo("DoSharerWithAPI onCancel");
                    MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG , new String[]{FacebookPlatform.SHAREPHOTO_API});
                }

                @Override
                public void onError(FacebookException error)
                {
                    UjLog.LogErr(error.getMessage());
                    MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG , new String[]{FacebookPlatform.SHAREPHOTO_API , error.getMessage()});

                    if (error instanceof FacebookAuthorizationException)
                    {
                        Instance().ForceLogOut();
                    }
                }
            };
            // Posts without showing any dialog. Builder or share exceptions are only printed, and
            // no callback message is sent for them.
            ShareApi.share(content, callback);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void DoSharerWithActivity(final String appLinkUrl)
    {
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Only the URL is passed; the share itself happens in FacebookSharerActivity.
                Intent intent = new Intent(MarsMain.Instance().GetActivity(), FacebookSharerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("appLinkUrl", appLinkUrl);
                intent.putExtras(bundle);
                MarsMain.Instance().GetActivity().startActivity(intent);
            }
        });
    }

    public void DoSharePhotoWithAPI(byte[] data)
    {
        try
        {
            // Null data is logged and dropped, and no callback message reaches the agent.
            if(data == null)
            {
                UjLog.LogErr("DoSharePhotoWithAPI Image byte is null");
                return;
            }

            SharePhotoData = data;

            // BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image.
            final Bitmap image = BitmapFactory.decodeByteArray(SharePhotoData, 0, SharePhotoData.length);
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(image)
                    .build();

            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();

            FacebookCallback<Sharer.Result> callback = new FacebookCallback<Sharer.Result>()
            {
                @Override
                public void onSuccess(Sharer.Result result)
                {
                    UjLog.LogInfo("DoSharePhotoWithAPI onSuccess result: " + result.getPostId());
                    MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG , new String[]{FacebookPlatform.SHAREPHOTO_API, result.getPostId()});
                }

                @Override
                public void onCancel()
                {
                    UjLog.LogInfo("DoSharePhotoWithAPI onCancel");
                    MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG , new String[]{FacebookPlatform.SHAREPHOTO_API});
                }

                @Override
                public void onError(FacebookException error)
                {
                    UjLog.LogErr(error.getMessage());
                    MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG , new String[]{FacebookPlatform.SHAREPHOTO_API , error.getMessage()});

                    if (error instanceof FacebookAuthorizationException)
                    {
                        Instance().ForceLogOut();
                    }
                }
            };
            ShareApi.share(content, callback);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void DoSharePhotoWithActivity(byte[] data)
    {
        if(data == null)
        {
            UjLog.LogErr("DoSharePhotoWithAPI Image byte is null");
            return;
        }

        SharePhotoData = data;
        // The bundle is empty on purpose: the image travels through SharePhotoData, set just
        // above.
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MarsMain.Instance().GetActivity(), FacebookSharePhotoActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                MarsMain.Instance().GetActivity().startActivity(intent);
            }
        });
    }


    public void GetFriendLists()
    {
        if ( !NetMgr.Instance().NetworkDetect() )
            return;

        FacebookActions o = new FacebookActions() {
            @Override
            public void PreAction() {

            }

            @Override
            public void DoBackgroundAction() {

                try
                {
                    // Needs both public_profile and user_friends; if either is missing, the
                    // read-permission activity is shown.
                    Instance().RequestExtendedPermission(FacebookDefine.TYPE_READ, new String[]{"public_profile", "user_friends"});
                    while (FacebookDefine.PermissionRequestState == FacebookDefine.STATE_NONE) {
                        Thread.sleep(10);
                    }
                } catch (Exception e) {
                    UjLog.LogErr(this.getClass().getSimpleName(), e);
                }
            }

            @Override
            public void PostAction() {
                if (FacebookDefine.PermissionRequestState == FacebookDefine.STATE_SUCCESS)
                {
                    // Checks user_friends again after the wait. If it is missing, a
                    // PermissionError toast is shown and no friend request is made.
                    if (!HasContainPermission("user_friends"))
                    {
                        UjTools.SafeToast(UjTools.GetStringResource("PermissionError"));
                        return;
                    }

                    FacebookFriendList.RequestFriendList();
                }
            }
        };
        new FacebookActionsTask(o).execute();
    }
    ////////////////////////////////////
    //   Game Request
    ////////////////////////////////////
    public void ShowFacebookInviteFriends(final String title, final String message, final boolean repeatInvite)
    {
        if ( !NetMgr.Instance().NetworkDetect() )
            return;

        FacebookActions o = new FacebookActions() {
            @Override
            public void PreAction() {

            }

            @Override
            public void DoBackgroundAction() {

                try
                {
                    Instance().RequestExtendedPermission(FacebookDefine.TYPE_READ, new String[]{"public_profile"});
                    while (FacebookDefine.PermissionRequestState == FacebookDefine.STATE_NONE)
                    {
                        Thread.sleep(10);
                    }
                } catch (Exception e)
                {
                    UjLog.LogErr(this.getClass().getSimpleName(), e);
                }
            }

            @Override
            public void PostAction() {
                if(FacebookDefine.PermissionRequestState == FacebookDefine.STATE_SUCCESS)
                {
                    // PostAction already runs on the UI thread in onPostExecute, so runOnUiThread
                    // runs this Runnable immediately.
                    MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Intent intent = new Intent(MarsMain.Instance().GetActivity(), FacebookGameRequestActivity.class);
                            intent.putExtra("title" , title);
                            intent.putExtra("message" , message);
                            intent.putExtra("repeatInvite" , repeatInvite);
                            MarsMain.Instance().GetActivity().startActivity(intent);
                        }
                    });
                }
            }
        };
        new FacebookActionsTask(o).execute();
    }

    /**
     * Same permission wait as the invite flow; on success it hands off to
     * FacebookRequestList.GetRequestList.
     */
    public void GetGameRequestList()
    {
        if ( !NetMgr.Instance().NetworkDetect() )
            return;

        FacebookActions o = new FacebookActions() {
            @Override
            public void PreAction()
            {

            }

            @Override
            public void DoBackgroundAction()
            {

                try
                {
                    Instance().RequestExtendedPermission(FacebookDefine.TYPE_READ, new String[]{"public_profile"});
                    while (FacebookDefine.PermissionRequestState == FacebookDefine.STATE_NONE)
                    {
                        Thread.sleep(10);
                    }
                } catch (Exception e)
                {
                    UjLog.LogErr(this.getClass().getSimpleName(), e);
                }
            }

            @Override
            public void PostAction()
            {
                if(FacebookDefine.PermissionRequestState == FacebookDefine.STATE_SUCCESS)
                {
                    FacebookRequestList.GetRequestList();
                }
            }
        };
        new FacebookActionsTask(o).execute();
    }

    /**
     * Valid means a current token exists and has not expired; no permissions are checked.
     */
    boolean CheckAccessToken()
    {
        return AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired();
    }


    ////////////////////////////////////
    //   App Event
    ////////////////////////////////////
    private AppEventsLogger _eventLogger = null;
    /**
     * Falls back to the deprecated sdkInitialize if the SDK was not initialized automatically.
     * activateApp runs on every call, but only one logger is created.
     */
    public void InitAppEventLogger()
    {
        if (!FacebookSdk.isInitialized())
        {
            //如果 Facebook SDK 沒有自動初始化就必須呼叫 sdkInitialize
            UjLog.LogWarn("Facebook SDK not auto initialized before calling InitAppEventLogger, use deprecated initialize api");
            FacebookSdk.sdkInitialize(MarsMain.Instance().GetActivity());
        }

        AppEventsLogger.activateApp(MarsMain.Instance().GetActivity().getApplication());
        if (_eventLogger == null)
        {
            _eventLogger = AppEventsLogger.newLogger(MarsMain.Instance().GetContext());
        }
    }

    /**
     * Each LogEvent overload does nothing until InitAppEventLogger has created the logger.
     */
    public void LogEvent(String evnetName)
    {
        if (_eventLogger != null)
            _eventLogger.logEvent(evnetName);
    }

    public void LogEvent(String eventName, double valueToSum)
    {
        if (_eventLogger != null)
            _eventLogger.logEvent(eventName, valueToSum);
    }

    public void LogEvent(String eventName, Bundle parameters)
    {
        if (_eventLogger != null)
            _eventLogger.logEvent(eventName, parameters);
    }

    public void LogEvent(String eventName, double valueToSum, Bundle parameters)
    {
        if (_eventLogger != null)
            _eventLogger.logEvent(eventName, valueToSum, parameters);
    }


    /**
     * Hooks for FacebookActionsTask: PreAction and PostAction run on the UI thread,
     * DoBackgroundAction on the AsyncTask worker.
     */
    interface FacebookActions
    {
        void PreAction();
        void DoBackgroundAction();
        void PostAction();
    }

    /**
     * execute() uses AsyncTask's default serial executor, so a task still polling in the
     * background holds back later tasks started the same way.
     */
    private class FacebookActionsTask extends AsyncTask<Void,Void,Integer>
    {
        FacebookActions _action;

        private FacebookActionsTask(FacebookActions action)
        {
            _action = action;
        }

        @Override
        protected void onPreExecute()
        {
            // The reset happens before PreAction so that PreAction can set STATE_SUCCESS itself,
            // as ForceLogin does.
            FacebookDefine.PermissionRequestState = FacebookDefine.STATE_NONE;
            _action.PreAction();
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            _action.DoBackgroundAction();
            // The result value is not used by onPostExecute.
            return 1;
        }

        @Override
        protected void onPostExecute(Integer i)
        {
            _action.PostAction();
            // Resets the state after PostAction so the next task does not start with an old
            // success.
            FacebookDefine.PermissionRequestState = FacebookDefine.STATE_NONE;
        }
    }

}
