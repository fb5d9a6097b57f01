/*
 * Starts a Google Play Games connection on a client shared through GooglePlayAPI and passes its
 * events on to GooglePlayAPI's callback and listener. The GoogleApiClient is built only when
 * GooglePlayAPI.mClient is still null, with this instance registered for its callbacks. Otherwise
 * an unconnected client is simply connected again. A successful connection finishes the activity,
 * while a failure keeps it open. Results from a sign-in resolution decide whether the client
 * retries or disconnects.
 */
package com.pribevan.mars.GooglePlay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

public class GooglePlayActivity extends Activity implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    /**
     * Latest instance created, written in onCreate. onConnected finishes it along with the
     * instance the client called back.
     */
    public static Activity Instance = null;


    private static final int REQUEST_ACHIEVEMENTS = 1000;
    private static final int REQUEST_CODE_RESOLVE_ERR = 9000;    // Request code we use when invoking other Activities to complete the sign-in flow.
    private static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before the connection starts so that a callback delivered to an older instance
        // can still close this one.
        GooglePlayActivity.Instance = this;
        try {
            // GooglePlayAPIProxyActivity shares this static field, so only the first of the two
            // classes to get here builds the client and owns its callbacks.
            if (GooglePlayAPI.mClient == null) {
                GooglePlayAPI.mClient = new GoogleApiClient.Builder(this)
                        .addApi(Games.API)
                        .addScope(Games.SCOPE_GAMES)
                        .setViewForPopups(MarsMain.Instance().MainLayout().getRootView())
                        .setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
                GooglePlayAPI.mClient.connect();
            } else if (GooglePlayAPI.mClient != null && !GooglePlayAPI.mClient.isConnected()) {
                GooglePlayAPI.mClient.connect();
            }
        }
        catch (Exception e) {
            // A failure while building or connecting is printed and otherwise ignored, leaving the
            // activity open.
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onConnected(@Nullable Bundle connectionHint) {
        UjLog.LogInfo("[GooglePlayActivity]onConnected");
        // GooglePlayAPI.callback is used without a null check and must be set before the
        // connection completes.
        GooglePlayAPI.callback.onConnected(connectionHint);
        finish();
        // the client keeps the callbacks of the instance that built it; a later instance waits on the same connection
        Instance.finish();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        UjLog.LogInfo("[GooglePlayActivity]onConnectionSuspended: " + cause);
        // Nothing else happens here. GoogleApiClient attempts to restore the connection
        // automatically after a suspension.
        GooglePlayAPI.callback.onConnectionSuspended(cause);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        UjLog.LogInfo("[GooglePlayActivity]onConnectionFailed : result=" + result.toString());
        // GooglePlayAPI.listener must be set. The activity is kept open here, unlike on success.
        GooglePlayAPI.listener.onConnectionFailed(result);
    }

    /**
     * Connects the client if it is not connected, otherwise reconnects it.
     */
    public void reconnectClient() {
        // Assumes GooglePlayAPI.mClient was already built by one of the two activities' onCreate.
        if (!GooglePlayAPI.mClient.isConnected()) {
            UjLog.LogWarn("reconnectClient() called when client is not connected.");
            // attempt to connect anyway
            GooglePlayAPI.mClient.connect();
        } else {
            UjLog.LogInfo("Reconnecting client.");
            GooglePlayAPI.mClient.reconnect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        UjLog.LogInfo("[GooglePlayActivity] resultcode:" + requestCode + " responseCode:" + responseCode);
        // Results for any request code other than 9000 are logged and ignored.
        if (requestCode != REQUEST_CODE_RESOLVE_ERR) {
            UjLog.LogInfo("[GooglePlayActivity] result: request code not meant for us. Ignoring.");
            return;
        }

        if (responseCode == RESULT_OK) {
            UjLog.LogInfo("[GooglePlayActivity] result: Resolution was RESULT_OK, so connecting current client again.");
            // A completed resolution retries the connection. The result comes back through
            // onConnected or onConnectionFailed.
            GooglePlayAPI.mClient.connect();
        } else if (responseCode == 10001) {
            // Games result code: reconnect required
            UjLog.LogInfo("[GooglePlayActivity] result: Resolution was RECONNECT_REQUIRED, so reconnecting.");
            GooglePlayAPI.mClient.connect();
        } else if (responseCode == RESULT_CANCELED) {
            UjLog.LogInfo("[GooglePlayActivity] result: Got a cancellation result, so disconnecting.");
            // After this disconnect, the next onCreate finds the client unconnected and connects
            // it again.
            GooglePlayAPI.mClient.disconnect();
        } else {
            // Any other response code is logged, and the client is not touched.
            UjLog.LogInfo("[GooglePlayActivity] result: responseCode=" + responseCode);
        }
    }
}
