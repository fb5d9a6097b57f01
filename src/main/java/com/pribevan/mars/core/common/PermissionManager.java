/*
 * Checks, requests and reports Android runtime permissions through one shared instance. Each
 * request method first checks that the permission is declared in the app manifest. It then either
 * reports an immediate confirm or starts PermissionProxyActivity with the missing permissions and
 * an IsNative flag. The dialog variants show a UjAlertDialog first and launch the request only
 * when the user confirms. Results arrive as MESSAGE_ constants posted to a Handler, which
 * dispatches on msg.what to one of three processors that call the static callback set by the
 * latest request.
 */
package com.pribevan.mars.core.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class PermissionManager {

	private static PermissionManager _instance = null;

	public interface PermissionRequestCallbacks {
		void OnConfirm(String[] permission);
		void OnCancel(String[] permission);
		void OnDenied(String[] permission);
	}

	/**
	 * These are string codes exchanged with the agent side. DoMessageProcess maps "0" to
	 * MESSAGE_ONCANCEL, "1" to MESSAGE_ONCONFIRM and "2" to MESSAGE_ONDENIED.
	 */
	public static final String PERMISSION_MSG_ONCONFIRM = "1";
	public static final String PERMISSION_MSG_ONCANCEL = "0";
	public static final String PERMISSION_MSG_USRDENIED = "2";

	/**
	 * These also index _msgProcessers, so they must stay between 0 and EVENT_COUNT - 1.
	 */
	public static final int MESSAGE_ONCANCEL = 0;
	public static final int MESSAGE_ONCONFIRM	= 1;
	public static final int MESSAGE_ONDENIED = 2;

	/**
	 * The same request code is used for runtime requests, the proxy activity launch and the
	 * settings screen.
	 */
	public static final int REQUEST_ANDROID_PERMISSION = 1;

	/**
	 * This field is static, so the callbacks of the most recent request that supplied them receive
	 * every later result, including results of requests still pending.
	 */
	private static PermissionRequestCallbacks _callback;
	/**
	 * Only the constructor assigns this, from MarsMain, so the plugin must be set before the first
	 * Instance() call; a later activity is not picked up.
	 */
	private static Activity _activity;

	/**
	 * Fills every slot with _default, then installs the three real processors. Instance field
	 * initializers run before this body, so those processors are already non-null here.
	 */
	public PermissionManager()
	{
		_activity = MarsMain.Instance().GetActivity();
		_msgProcessers = new PermissionProcesser[EVENT_COUNT];
		for (int i = 0; i < EVENT_COUNT; i++)
		{
			_msgProcessers[i] = _default;
		}
		_msgProcessers[MESSAGE_ONCONFIRM] = _msgProcesser_OnConfirm;
		_msgProcessers[MESSAGE_ONCANCEL] = _msgProcesser_OnCancel;
		_msgProcessers[MESSAGE_ONDENIED] = _msgProcesser_OnDenied;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that first calls Instance(), and
	 * handleMessage runs on that thread.
	 */
	private final CallbackHandler _handler = new CallbackHandler(this);
	public Handler GetHandler()
	{
		return _handler;
	}

	/**
	 * This is the fallback for any unassigned slot; with EVENT_COUNT of 3, the constructor
	 * overwrites every slot.
	 */
	protected PermissionProcesser _default = new PermissionProcesser() {
		@Override
		public void DoProcess(PermissionData data) {
			UjLog.LogErr("You should override PermissionProcesser!");
		}
	};
	protected PermissionProcesser[] _msgProcessers;

	private static int EVENT_COUNT = 3;
	/**
	 * Each processor looks up the callback at dispatch time, not at the time the request was made.
	 */
	PermissionProcesser _msgProcesser_OnConfirm = new PermissionProcesser() {
		@Override
		public void DoProcess(PermissionData data) {
			GetCallback().OnConfirm(data.GetPermissions());
		}
	};

	PermissionProcesser _msgProcesser_OnCancel = new PermissionProcesser() {
		@Override
		public void DoProcess(PermissionData data) {
			GetCallback().OnCancel(data.GetPermissions());
		}
	};

	PermissionProcesser _msgProcesser_OnDenied = new PermissionProcesser() {
		@Override
		public void DoProcess(PermissionData data) {
			GetCallback().OnDenied(data.GetPermissions());
		}
	};

	public class PermissionData {
		private String[] _permissions = null;

		public PermissionData(String[] data) {
			_permissions = data;
		}

		public String[] GetPermissions() {
			return _permissions;
		}

		public int Count() {
			return _permissions.length;
		}
	}

	/**
	 * Holds the manager weakly, so a pending message does not keep it alive; if the manager has
	 * been collected, the message is dropped. msg.what must be a valid processor index, and
	 * msg.obj must be a PermissionData.
	 */
	private static class CallbackHandler extends Handler {
		private final WeakReference<PermissionManager> _permissionhandler;

		public CallbackHandler(PermissionManager manager)
		{
			_permissionhandler = new WeakReference<PermissionManager>(manager);
		}

		@Override
		public void handleMessage(Message msg)
		{
			PermissionManager permissionhandler = _permissionhandler.get();

			if(permissionhandler != null) {
				PermissionData result = (PermissionData)msg.obj;
				permissionhandler._msgProcessers[msg.what].DoProcess(result);
			}
		}
	}

	public interface PermissionProcesser
	{
		void DoProcess(PermissionData data);
	}

	/**
	 * Created lazily without synchronization. The first call must come from a thread with a
	 * Looper, after MarsMain has an activity.
	 */
	public static PermissionManager Instance() {
		if( _instance == null)
			_instance = new PermissionManager();

		return _instance;
	}

	public boolean CheckPermission(String permission) {
		return ContextCompat.checkSelfPermission(_activity, permission) == android.content.pm.PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Returns false at the first permission that is undeclared (after logging and showing a toast)
	 * or not yet granted. An empty array returns true.
	 */
	public boolean CheckPermissions(String[] permissions) {

		for (String permission: permissions) {
			if(!PermissionInManifest(permission))
			{
				UjLog.LogErr("Pemission [" + permission + "] not found in AndroidManifest ");
				UjTools.SafeToast("Pemission [" + permission + "] not found in AndroidManifest ");
				return false;
			}

			if (!CheckPermission(permission))
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Supplies a callback that only logs when none is set, and keeps it, so later lookups reuse it
	 * until a request replaces it.
	 */
	public static PermissionRequestCallbacks GetCallback() {
		if( _callback == null)
		{
			_callback = new PermissionRequestCallbacks() {
				@Override
				public void OnConfirm(String[] permission) {
					UjLog.LogWarn("PermissionRequestCallbacks OnConfirm not Overrided");
				}

				@Override
				public void OnCancel(String[] permission) {
					UjLog.LogWarn("PermissionRequestCallbacks OnCancel not Overrided");
				}

				@Override
				public void OnDenied(String[] permission) {
					UjLog.LogWarn("PermissionRequestCallbacks OnDenied not Overrided");
				}
			};
		}

		return _callback;
	}

	/**
	 * Posts to the handler instead of calling the processor directly, so the callback always runs
	 * later on the handler's thread, even when called from that same thread.
	 */
	public void SendMessageToPermissionManager(int message, String[] data)
	{
		PermissionData result = new PermissionData(data);
		this.GetHandler().obtainMessage(message, result).sendToTarget();

	}

	/**
	 * Switching on a String compares with equals; a null msg would throw NullPointerException.
	 */
	public void DoMessageProcess(String msg, String[] permission) {
		switch (msg) {
			case PERMISSION_MSG_ONCANCEL:
				PermissionManager.Instance().SendMessageToPermissionManager(MESSAGE_ONCANCEL, permission);
				break;

			case PERMISSION_MSG_ONCONFIRM:
				PermissionManager.Instance().SendMessageToPermissionManager(MESSAGE_ONCONFIRM, permission);
				break;

			case PERMISSION_MSG_USRDENIED:
				PermissionManager.Instance().SendMessageToPermissionManager(MESSAGE_ONDENIED, permission);
				break;

			default:
				UjLog.LogErr("PermissionProocess DoMessage msg:" + msg + " , not defined");
				break;
		}
	}

	/**
	 * Reads requestedPermissions from this app's own PackageInfo. No declared permissions, a
	 * failed lookup or no exact match all give false.
	 */
	public boolean PermissionInManifest(String permission)
	{
		try {
			PackageInfo packageInfo = MarsMain.Instance().GetContext().getPackageManager().getPackageInfo(
					MarsMain.Instance().GetContext().getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS);
			String[] permissions = null;
			if (packageInfo.requestedPermissions != null) {
				permissions = packageInfo.requestedPermissions;

				for (String get_permission : permissions) {
					if (get_permission.equals(permission))
						return true;
				}
			}
			else
				return false;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Without a callback argument, _callback keeps whatever an earlier request set. A granted
	 * permission is confirmed at once through MarsMain.SendMessage, not through the handler.
	 * Otherwise the proxy activity receives the permission and whether the plugin is native.
	 */
	public void RequestPermission(String permission)
	{
		if(!PermissionInManifest(permission))
		{
			UjLog.LogErr("Pemission [" + permission + "] not found in AndroidManifest ");
			UjTools.SafeToast("Pemission [" + permission + "] not found in AndroidManifest ");
			return;
		}

		if(!CheckPermission(permission))
		{
			Intent intent = new Intent(_activity, PermissionProxyActivity.class);
			intent.putExtra("permission", permission);
			intent.putExtra("IsNative", (MarsMain.Instance().GetPluginType() == OperationBase.PLUGIN_NATIVE));

			_activity.startActivityForResult(intent, PermissionManager.REQUEST_ANDROID_PERMISSION);
		}
		else
			MarsMain.Instance().SendMessage(OperationBase.PERMISSIONMANARGER_AGENT, PermissionManager.PERMISSION_MSG_ONCONFIRM, new String[] {permission});
	}

	/**
	 * Same flow as above, but the supplied callback is installed before the grant check and only
	 * after the manifest check has passed.
	 */
	public void RequestPermission(String permission, PermissionRequestCallbacks request)
	{
		if(!PermissionInManifest(permission))
		{
			UjLog.LogErr("Pemission [" + permission + "] not found in AndroidManifest ");
			UjTools.SafeToast("Pemission [" + permission + "] not found in AndroidManifest ");
			return;
		}

		_callback = request;

		if(!CheckPermission(permission))
		{
			Intent intent = new Intent(_activity, PermissionProxyActivity.class);
			intent.putExtra("permission", permission);
			intent.putExtra("IsNative", (MarsMain.Instance().GetPluginType() == OperationBase.PLUGIN_NATIVE));

			_activity.startActivityForResult(intent, PermissionManager.REQUEST_ANDROID_PERMISSION);
		}
		else
			MarsMain.Instance().SendMessage(OperationBase.PERMISSIONMANARGER_AGENT, PermissionManager.PERMISSION_MSG_ONCONFIRM, new String[] {permission});
	}

	/**
	 * Stops at the first undeclared permission without requesting any. Only the not-yet-granted
	 * subset goes to the proxy activity, so {A, B} with A granted launches the proxy with {B}.
	 * When all are granted, the full original array is confirmed.
	 */
	public void RequestPermissions(String [] permissions){

		ArrayList<String> _permissions = new ArrayList<String>();
		boolean IsNative = false;

		for(String permission: permissions)
		{
			if(!PermissionInManifest(permission))
			{
				UjLog.LogErr("Pemission [" + permission + "] not found in AndroidManifest ");
				UjTools.SafeToast("Pemission [" + permission + "] not found in AndroidManifest ");
				return;
			}

			if (!CheckPermission(permission)) {
				_permissions.add(permission);
			}
		}

		if (_permissions.size() > 0) {
			String[] permission = _permissions.toArray (new String[_permissions.size()]);

			Intent intent = new Intent(_activity, PermissionProxyActivity.class);
			intent.putExtra("permissions", permission);
			IsNative = (MarsMain.Instance().GetPluginType() == OperationBase.PLUGIN_NATIVE);
			intent.putExtra("IsNative", IsNative);

			_activity.startActivityForResult(intent, PermissionManager.REQUEST_ANDROID_PERMISSION);
		}
		else
			MarsMain.Instance().SendMessage(OperationBase.PERMISSIONMANARGER_AGENT, PermissionManager.PERMISSION_MSG_ONCONFIRM, permissions);

	}

	/**
	 * The native flag is derived from the plugin type, as in the overloads without callbacks.
	 */
	public void RequestPermissions(String[] permissions, PermissionRequestCallbacks request)
	{
		RequestPermissions(permissions, request, (MarsMain.Instance().GetPluginType() == OperationBase.PLUGIN_NATIVE));
	}

	/**
	 * Unlike the single-permission overload, this one replaces the callback even when a permission
	 * later turns out to be undeclared. isNative goes to the proxy exactly as given.
	 */
	public void RequestPermissions(String[] permissions, PermissionRequestCallbacks request, boolean isNative)
	{
		ArrayList<String> _permissions = new ArrayList<String>();

		_callback = request;
		for (String permission: permissions)
		{
			if(!PermissionInManifest(permission))
			{
				UjLog.LogErr("Pemission [" + permission + "] not found in AndroidManifest ");
				UjTools.SafeToast("Pemission [" + permission + "] not found in AndroidManifest ");
				return;
			}

			if (!CheckPermission(permission)) {
				_permissions.add(permission);
			}
		}

		if (_permissions.size() > 0) {
			String[] permission = _permissions.toArray (new String[_permissions.size()]);

			Intent intent = new Intent(_activity, PermissionProxyActivity.class);
			intent.putExtra("permissions", permission);
			intent.putExtra("IsNative", isNative);

			_activity.startActivityForResult(intent, PermissionManager.REQUEST_ANDROID_PERMISSION);
		}
		else
			MarsMain.Instance().SendMessage(OperationBase.PERMISSIONMANARGER_AGENT, PermissionManager.PERMISSION_MSG_ONCONFIRM, permissions);
	}

	/**
	 * Shows the dialog only when the permission is not yet granted. The proxy is always told
	 * IsNative true. The immediate confirm and the dialog's cancel both go through the handler to
	 * the supplied callbacks.
	 */
	public void RequestPermissionByDialog(final String permission, String message, PermissionRequestCallbacks request) {

		if(!PermissionInManifest(permission))
		{
			UjLog.LogErr("Pemission [" + permission + "] not found in AndroidManifest ");
			UjTools.SafeToast("Pemission [" + permission + "] not found in AndroidManifest ");
			return;
		}

		_callback = request;
		if (!CheckPermission(permission)) {
			UjLog.LogInfo("[RequestPermissionByDialog] Need Request Permission (shouldShow): " + permission);

			UjAlertDialog.Event alertEvent = new UjAlertDialog.Event() {
				@Override
				public void OnConfirm() {
					Intent intent = new Intent(_activity, PermissionProxyActivity.class);
					intent.putExtra("permission", permission);
					intent.putExtra("IsNative", true);

					_activity.startActivityForResult(intent, PermissionManager.REQUEST_ANDROID_PERMISSION);
				}

				@Override
				public void OnCancel() {
					Instance().SendMessageToPermissionManager(PermissionManager.MESSAGE_ONCANCEL, new String[] {permission});
				}
			};

			UjAlertDialog.Instance().Create(message, alertEvent);
		}
		else
			Instance().SendMessageToPermissionManager(PermissionManager.MESSAGE_ONCONFIRM, new String[] {permission});
	}


	/**
	 * The dialog event captures the list of missing permissions. Cancelling reports only those
	 * missing ones, while the all-granted case confirms the full input array through the handler.
	 */
	public void RequestPermissionsByDialog(final String [] permissions, String message, PermissionRequestCallbacks callbacks){
		final ArrayList<String> _permissions = new ArrayList<String>();
		_callback = callbacks;
		UjLog.LogInfo("[RequestPermissionsByDialog] CheckPermission : " + Arrays.toString(permissions));

		for (String permission: permissions) {
			if(!PermissionInManifest(permission))
			{
				UjLog.LogErr("Pemission [" + permission + "] not found in AndroidManifest ");
				UjTools.SafeToast("Pemission [" + permission + "] not found in AndroidManifest ");
				return;
			}

			if (!CheckPermission(permission)) {
				_permissions.add(permission);
			}
		}

		if (_permissions.size() > 0) {
			UjLog.LogInfo("[RequestPermissionsByDialog]Need Request Permission (shouldShow): " + _permissions.toString());
			UjAlertDialog.Event alertEvent = new UjAlertDialog.Event() {
				@Override
				public void OnConfirm() {

					String[] permission = _permissions.toArray (new String[_permissions.size()]);

					Intent intent = new Intent(_activity, PermissionProxyActivity.class);
					intent.putExtra("permissions", permission);
					intent.putExtra("IsNative", true);

					_activity.startActivityForResult(intent, PermissionManager.REQUEST_ANDROID_PERMISSION);
				}

				@Override
				public void OnCancel() {
					Instance().SendMessageToPermissionManager(PermissionManager.MESSAGE_ONCANCEL, _permissions.toArray (new String[_permissions.size()]));
				}
			};

			UjAlertDialog.Instance().Create(message, alertEvent);
		}
		else
			Instance().SendMessageToPermissionManager(PermissionManager.MESSAGE_ONCONFIRM, permissions);

	}

	/**
	 * Opens this app's details screen in the system settings, where the user can change
	 * permissions refused with never ask again. It reuses the permission request code.
	 */
	public void OpenPermissionSetting()
	{
		Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
		localIntent.setData(Uri.fromParts("package", MarsMain.Instance().GetActivity().getPackageName(), null));
		MarsMain.Instance().GetActivity().startActivityForResult(localIntent, PermissionManager.REQUEST_ANDROID_PERMISSION);
	}
}
