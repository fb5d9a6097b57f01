/*
 * Shows the Facebook share dialog for one photo whose bytes were put in
 * FacebookPlugin.SharePhotoData before this activity started. onCreate decodes those bytes to a
 * bitmap and builds a ShareDialog wired to a CallbackManager. The outcome goes to the engine
 * through MarsMain.SendMessage on the Facebook agent channel, tagged with SHAREPHOTO_API. The
 * dialog's result comes back through onActivityResult, which hands it to the CallbackManager so
 * the registered callback fires, then clears the shared bytes and closes the activity.
 */
package com.pribevan.mars.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.FacebookPlatform;

public class FacebookSharePhotoActivity extends Activity {
    /**
     * Holds the most recent instance the system created; onCreate sets it and this class never
     * clears it.
     */
    private static FacebookSharePhotoActivity _activty;

    /**
     * Returns the stored activity if there is one; otherwise it builds one with new, which the
     * system has not started, so its onCreate has not run.
     */
    public static FacebookSharePhotoActivity Instance() {
        if (_activty == null)
            _activty = new FacebookSharePhotoActivity();
        return _activty;
    }
    ShareDialog shareDialog;
    /**
     * Receives the dialog's activity result from onActivityResult and routes it to the callback
     * registered below.
     */
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _activty = this;
        UjLog.LogInfo("Facebook SharingActivity onCreate");

        // Sets the SDK's app id before any share objects are built.
        FacebookSdk.setApplicationId(FacebookDefine.FACEBOOK_GAME_APP_ID);
        callbackManager = CallbackManager.Factory.create();

        try {
            // Null bytes mean nothing was queued, so the engine gets an error with the API tag and
            // a reason, and the activity closes without showing anything.
            if (FacebookPlugin.SharePhotoData == null) {
                UjLog.LogErr("FacebookSharePhotoActivity Image byte is null");
                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new String[]{FacebookPlatform.SHAREPHOTO_API, "Image byte is null"});
                finish();
                return;
            }
            byte[] imageByte = FacebookPlugin.SharePhotoData;
            // Decodes the whole byte range; decodeByteArray returns null when the bytes are not a
            // readable image.
            Bitmap bm = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);

            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(bm).build();

            if (ShareDialog.canShow(ShareLinkContent.class)) {
                shareDialog = new ShareDialog(this);
                // This callback runs only after onActivityResult passes the dialog's result to
                // callbackManager.
                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        UjLog.LogInfo("[SharePhoto onSuccess] result: " + result.getPostId());

                        // Success sends the API tag and the post id from the result.
                        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, new String[]{FacebookPlatform.SHAREPHOTO_API, result.getPostId()});
                    }

                    @Override
                    public void onCancel() {
                        UjLog.LogInfo("[SharePhoto onCancel]");
                        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, new String[]{FacebookPlatform.SHAREPHOTO_API});
                    }

                    @Override
                    public void onError(FacebookException error) {
                        UjLog.LogErr("[SharePhoto onError] " + error.getMessage());
                        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new String[]{FacebookPlatform.SHAREPHOTO_API, error.getMessage()});
                        // An authorization failure also forces a Facebook logout through the
                        // plugin, after the error has been reported.
                        if (error instanceof FacebookAuthorizationException) {
                            FacebookPlugin.Instance().ForceLogOut();
                        }
                    }
                });

                SharePhotoContent content = new SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .build();

                // When the dialog cannot present this content, the engine gets an error and the
                // activity closes; otherwise it stays open until onActivityResult.
                if (shareDialog.canShow(content)) {
                    shareDialog.show(content);
                } else {
                    MarsMain.Instance().SendMessage(OperationBase.PLATFORM_FACEBOOK_AGENT, FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new String[]{FacebookPlatform.SHAREPHOTO_API, "ShareDialog cannot show the photo"});
                    finish();
                }
            }
        } catch (Exception e) {
            // Exceptions are only logged, and no message is sent to the engine from here.
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        UjLog.LogInfo("FacebookSharerActivity onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Clears the shared bytes after the callback has run, so a later share cannot reuse this
        // photo.
        FacebookPlugin.SharePhotoData = null;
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
