/*
 * Shares a link through the Facebook share dialog, taking the URL from the "appLinkUrl" extra of
 * the starting intent. onCreate registers a callback on the dialog and then shows the dialog. The
 * callback forwards success, cancel and error to the engine via MarsMain.SendMessage, tagged with
 * SHARER_API. onActivityResult passes the dialog's result to the CallbackManager, which fires that
 * callback, and then closes the activity.
 */
package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.FacebookPlatform;

public class FacebookSharerActivity extends Activity {
    private static FacebookSharerActivity _activty;

    /**
     * Returns the stored activity, or a new one built with new that the system never started.
     */
    public static FacebookSharerActivity Instance() {
        if (_activty == null)
            _activty = new FacebookSharerActivity();
        return _activty;
    }

    ShareDialog shareDialog;
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _activty = this;
        UjLog.LogInfo("Facebook SharingActivity onCreate");

        FacebookSdk.setApplicationId(FacebookDefine.FACEBOOK_GAME_APP_ID);
        // The intent must carry extras, and these reads happen before the try block, so any
        // failure here is not caught below.
        Bundle pBundle = getIntent().getExtras();
        String appLinkUrl = pBundle.getString("appLinkUrl");
        callbackManager = CallbackManager.Factory.create();

        try {
            ShareLinkContent content = null;
            // When this check fails, nothing is shown and no message reaches the engine.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                shareDialog = new ShareDialog(this);
                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        UjLog.LogInfo("Sharer onSuccess result: " + result.getPostId());

                        // Success sends the API tag and the post id from the result.
                        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, new String[]{FacebookPlatform.SHARER_API, result.getPostId()});
                    }

                    @Override
                    public void onCancel() {
                        UjLog.LogInfo("Sharer onCancel");
                        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, new String[]{FacebookPlatform.SHARER_API});
                    }

                    @Override
                    public void onError(FacebookException error) {
                        UjLog.LogErr(error.getMessage());
                        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new String[]{FacebookPlatform.SHARER_API, error.getMessage()});
                        // Authorization failures also force a Facebook logout after the error is
                        // reported.
                        if (error instanceof FacebookAuthorizationException) {
                            FacebookPlugin.Instance().ForceLogOut();
                        }
                    }
                });

                content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(appLinkUrl))
                        .build();

                // show opens the dialog, and its result comes back later through onActivityResult.
                shareDialog.show(content);
            }
        } catch (Exception e) {
            // Exceptions are logged only; the engine is not told.
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        UjLog.LogInfo("FacebookSharerActivity onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Must run before finish so the registered callback receives the share result.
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
