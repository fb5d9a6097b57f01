/*
 * A fragment that, when created, asks Android for the permission or permissions in its arguments
 * under REQUEST_ANDROID_PERMISSION. It then sorts the results into granted, never-ask and
 * refusable lists. When every permission is granted it reports a confirm; otherwise it reports the
 * never-ask set and the refusable set separately. Reports go to PermissionManager's handler when
 * IsNative is set, or out through MarsMain.SendMessage to the permission agent otherwise.
 */
package com.pribevan.mars.core.common;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.OperationBase;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionFragment extends Fragment
{
	ArrayList<String> denied_permissions;
	ArrayList<String> never_ask_permissions;
	ArrayList<String> granted_permissions;

	boolean IsNative = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A single "permission" argument wins over "permissions"; with neither key present, no
		// request is made. getArguments must be non-null here.
		if (getArguments().containsKey("permission")) {
			String permission = getArguments().getString("permission");

			ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, PermissionManager.REQUEST_ANDROID_PERMISSION);
		} else if (getArguments().containsKey("permissions")) {
			String [] permissions = getArguments().getStringArray("permissions");
			if (permissions != null) {
				ActivityCompat.requestPermissions(getActivity(), permissions, PermissionManager.REQUEST_ANDROID_PERMISSION);
			} else {
				UjLog.LogErr("[PermissionProxyActivity] NG, permissions is null");
			}
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		UjLog.LogWarn("[onRequestPermissionsResult] requested permissions:" + Arrays.toString(permissions)
				+ " , grantResults : " + Arrays.toString(grantResults));

		// The lists are rebuilt on each callback, so results from an earlier request never carry
		// over.
		granted_permissions = new ArrayList<String>();
		never_ask_permissions = new ArrayList<String>();
		denied_permissions = new ArrayList<String>();

		switch (requestCode) {
			case PermissionManager.REQUEST_ANDROID_PERMISSION:
				for (int index = 0; index < permissions.length; index++) {
					String permission = permissions[index];
					if (grantResults[index] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
						UjLog.LogInfo("[onRequestPermissionsResult] PermissionManager.REQUEST_ANDROID_PERMISSION :" + permission);
						granted_permissions.add(permission);
					} else if (grantResults[index] == android.content.pm.PackageManager.PERMISSION_DENIED) {
						// Below API 23 a denied permission goes into neither list, so it is not
						// reported at all.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							// A denial with no rationale to show is treated as never ask again;
							// otherwise the permission can still be requested later.
							if (!shouldShowRequestPermissionRationale(permission)) {
								never_ask_permissions.add(permission);
							} else {
								denied_permissions.add(permission);
							}
						}
					}
				}

				// A confirm is sent only when the granted count equals the requested count. For
				// example, with 2 requested, 1 granted and 1 denied with a rationale, there is no
				// confirm, one cancel carries the denied permission, and the granted one is not
				// reported.
				if (granted_permissions.size() == permissions.length) {
					String[] _permission = new String[granted_permissions.size()];
					for (int i = 0; i < granted_permissions.size(); i++) {
						_permission[i] = granted_permissions.get(i);
					}

					if (IsNative) {
						PermissionManager.Instance().SendMessageToPermissionManager(PermissionManager.MESSAGE_ONCONFIRM, _permission);
					} else {
						MarsMain.Instance().SendMessage(OperationBase.PERMISSIONMANARGER_AGENT, PermissionManager.PERMISSION_MSG_ONCONFIRM, _permission);
					}

				} else {
					// The never-ask and the cancel reports can both come from one result, with
					// never-ask sent first.
					if (never_ask_permissions.size() > 0) {
						String[] _permission = new String[never_ask_permissions.size()];
						for (int i = 0; i < never_ask_permissions.size(); i++) {
							_permission[i] = never_ask_permissions.get(i);
						}

						if (IsNative) {
							PermissionManager.Instance().SendMessageToPermissionManager(PermissionManager.MESSAGE_ONDENIED, _permission);
						} else {
							MarsMain.Instance().SendMessage(OperationBase.PERMISSIONMANARGER_AGENT, PermissionManager.PERMISSION_MSG_USRDENIED, _permission);
						}

					}

					if (denied_permissions.size() > 0) {
						String[] _permission = new String[denied_permissions.size()];
						for (int i = 0; i < denied_permissions.size(); i++) {
							_permission[i] = denied_permissions.get(i);
						}

						if (IsNative) {
							PermissionManager.Instance().SendMessageToPermissionManager(PermissionManager.MESSAGE_ONCANCEL, _permission);
						} else {
							MarsMain.Instance().SendMessage(OperationBase.PERMISSIONMANARGER_AGENT, PermissionManager.PERMISSION_MSG_ONCANCEL, _permission);
						}
					}
				}
			// The request-code case falls through to this default, which only breaks.
			default:
				break;
		}
	}
}
