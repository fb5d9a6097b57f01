/*
 * Asks Android for one or more runtime permissions for a caller, reports the outcome, then closes
 * itself. onCreate reads the "permission" or "permissions" extra and starts the request. The
 * system later calls onRequestPermissionsResult, which sorts each permission into granted, denied,
 * or denied-and-never-ask lists and sends one or two messages. The IsNative extra picks the
 * receiver: PermissionManager directly when true, otherwise MarsMain's message bus under the
 * permission manager agent.
 */
package com.pribevan.mars.core.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.OperationBase;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionProxyActivity extends Activity{
    /**
     * Stays false unless the launching intent carries IsNative. It is read only in the result
     * callback, which the system calls after onCreate returns, so setting it after the request has
     * started still takes effect.
     */
    boolean IsNative = false;
    /**
     * All three lists are rebuilt at the start of each result callback. They hold that call's
     * sorting until it is copied into arrays for the messages.
     */
    ArrayList<String> granted_permissions;
    ArrayList<String> denied_permissions;
    ArrayList<String> never_ask_permissions;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A single "permission" string wins over a "permissions" array. If neither extra is
        // present, no request is made.
        if(getIntent().getExtras().containsKey("permission")) {
            // REQUEST_ANDROID_PERMISSION is the only code the result switch handles; any other
            // code only finishes the activity.
            ActivityCompat.requestPermissions(this, new String[] {getIntent().getExtras().getString("permission")}, PermissionManager.REQUEST_ANDROID_PERMISSION);
        }
        else if(getIntent().getExtras().containsKey("permissions"))
        {
            String[] permissions = getIntent().getExtras().getStringArray("permissions");
            // A missing or non-array value gives null; it is logged and nothing is requested.
            if(permissions == null) {
                UjLog.LogErr("[PermissionProxyActivity] NG, permissions is null");
            }
            else {
                ActivityCompat.requestPermissions(this, permissions, PermissionManager.REQUEST_ANDROID_PERMISSION);
            }
        }

        if(getIntent().getExtras().containsKey("IsNative")) {
            IsNative = getIntent().getExtras().getBoolean("IsNative");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        UjLog.LogWarn("[onRequestPermissionsResult] requested permissions:" + Arrays.toString(permissions) + " , grantResults : " + Arrays.toString(grantResults));

        granted_permissions = new ArrayList<String>();
        never_ask_permissions = new ArrayList<String>();
        denied_permissions = new ArrayList<String>();
        switch (requestCode) {
            case PermissionManager.REQUEST_ANDROID_PERMISSION: {
                // grantResults runs in step with permissions, one result per requested name.
                for(int i = 0; i < permissions.length; i++)
                {
                    String permit = permissions[i];
                    if(grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    {
                        UjLog.LogInfo("[onRequestPermissionsResult] PermissionManager.REQUEST_ANDROID_PERMISSION :" + permit);
                        granted_permissions.add(permit);
                    }
                    else if(grantResults[i] == PackageManager.PERMISSION_DENIED)
                    {
                        // On versions before M, a denied permission is added to no list.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        {
                            // After a denial, shouldShowRequestPermissionRationale returns false
                            // when the user chose not to be asked again, so the permission goes to
                            // never_ask. A true result means a plain denial that can be asked for
                            // again.
                            if(!shouldShowRequestPermissionRationale(permit))
                            {
                                never_ask_permissions.add(permit);
                            }
                            else {
                                denied_permissions.add(permit);
                            }
                        }
                    }
                }
                // a request cancelled by the user comes back with empty arrays: a denial, not a grant
                if(permissions.length > 0 && granted_permissions.size() == permissions.length)
                {
                    // Reached only when every requested permission was granted. For example, two
                    // requested and two granted sends one confirm message carrying both names.
                    String[] granted = new String[granted_permissions.size()];
                    for(int i = 0; i < granted_permissions.size(); i++)
                    {
                        granted[i] = granted_permissions.get(i);
                    }
                    if(IsNative) {
                        PermissionManager.Instance().SendMessageToPermissionManager(PermissionManager.MESSAGE_ONCONFIRM, granted);
                    }
                    else {
                        MarsMain.Instance().SendMessage(OperationBase.PERMISSIONMANARGER_AGENT, PermissionManager.PERMISSION_MSG_ONCONFIRM, granted);
                    }
                }
                else
                {
                    // Both kinds of denial can be reported in the same callback. With A never-ask
                    // and B denied, a denied message with [A] is sent, then a cancel message with
                    // [B]. Any granted permissions are not reported on this path.
                    if(never_ask_permissions.size() > 0)
                    {
                        String[] never_ask = new String[never_ask_permissions.size()];
                        for(int i = 0; i < never_ask_permissions.size(); i++)
                        {
                            never_ask[i] = never_ask_permissions.get(i);
                        }
                        if(IsNative) {
                            PermissionManager.Instance().SendMessageToPermissionManager(PermissionManager.MESSAGE_ONDENIED, never_ask);
                        }
                        else {
                            MarsMain.Instance().SendMessage(OperationBase.PERMISSIONMANARGER_AGENT, PermissionManager.PERMISSION_MSG_USRDENIED, never_ask);
                        }
                    }

                    // An empty permissions array also lands here and sends a cancel message with
                    // an empty array.
                    if(denied_permissions.size() > 0 || permissions.length == 0)
                    {
                        String[] denied = new String[denied_permissions.size()];
                        for(int i = 0; i < denied_permissions.size(); i++)
                        {
                            denied[i] = denied_permissions.get(i);
                        }

                        if(IsNative) {
                            PermissionManager.Instance().SendMessageToPermissionManager(PermissionManager.MESSAGE_ONCANCEL, denied);
                        }
                        else {
                            MarsMain.Instance().SendMessage(OperationBase.PERMISSIONMANARGER_AGENT, PermissionManager.PERMISSION_MSG_ONCANCEL, denied);
                        }
                    }
                }
                break;
            }
            default:
                break;
        }

        // Runs for every request code, so the proxy closes once the results have been dispatched.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs; no activity result is handled here.
        super.onActivityResult(requestCode, resultCode, data);
        UjLog.LogInfo("[PermissionProxyActivity] onActivityResult");
    }
}
