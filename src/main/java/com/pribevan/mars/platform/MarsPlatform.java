/*
 * Gives a host application one static entry point into the SDK, turning its calls into work for
 * LoginMgr, ViewMgr, NetMgr, the voice recorder, DSSManager and SystemSetting. Replies flow the
 * other way: DoMessageProcess looks up a string message id in a table of reflected handler methods
 * built by the constructor, and each handler forwards the parameters to the static Callback,
 * splitting upload results into success and failure by their first element. Panels that need
 * server settings check MarsDefine.CLIENT_SETTING_STATUS; until it reaches 2 they request settings
 * and start a WaitSettigs task that polls the status and then reflectively runs the stored opener.
 * Callback, _getSettingComplete, the singleton and the current WaitSettigs task are static state
 * shared by these paths.
 */
package com.pribevan.mars.platform;

import android.Manifest;
import android.os.AsyncTask;
import android.os.Build;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.LoginMgr.ActionAfterLogin;
import com.pribevan.mars.core.LoginMgr.LoginState;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.SystemSetting;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkDefine.AgentID;
import com.pribevan.mars.net.apiagent.ApiNetworkAgent;
import com.pribevan.mars.net.gameagent.GameNetworkAgent;
import com.pribevan.mars.net.image_message_uploadagent.ImageMessageUploadNetworkAgent;
import com.pribevan.mars.net.image_personal_uploadagent.ImagePersonalUploadNetworkAgent;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.recordofvoice.VoicePlayer;
import com.pribevan.mars.recordofvoice.VoiceRecorder;
import com.pribevan.mars.unity.UnityPlugin;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MarsPlatform extends BasePlatform
{
	/**
	 * Each id is a key in mMsgProcesses; the fields are not final, and the table takes their
	 * values when the constructor runs, so reassigning one afterwards does not move its handler.
	 */
	public static String MARS_PLATFORM_TEST_MSG = "0";
	public static String MARS_PLATFORM_MSG_SUCCESS = "1";
	public static String MARS_PLATFORM_MSG_ERROR = "2";
	public static String MARS_PLATFORM_MSG_BIND_SUCCESS = "4";
	public static String MARS_PLATFORM_MSG_MODIFY_SUCCESS = "5";
	public static String MARS_PLATFORM_MSG_PASSWORD_HAD_BEEN_MODIFIED = "6";
	public static String MARS_PLATFORM_MSG_NET_ERROR = "3";
	public static String MARS_PLATFORM_MSG_ADD_PROTOCOL = "9";
	public static String MARS_PLATFORM_MSG_CLEAR_USERINFO = "10";
	public static String MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT = "11";
	public static String MARS_PLATFORM_MSG_VOICE_PLAY_COMPLETE = "12";
	public static String MARS_PLATFORM_MSG_VOICE_PLAY_ERROR = "13";
	public static String MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE = "14";
	public static String MARS_PLATFORM_MSG_USER_CANCEL_VOICE_PERMISSION = "15";
	public static String MARS_PLATFORM_MSG_VOICE_PERMISSION_DENY = "16";
	public static String MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT = "17";
	public static String MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT = "18";
	public static String MARS_PLATFORM_MSG_USER_RULE_NEED_UPDATE = "19";
	public static String MARS_PLATFORM_MSG_GET_UJ_WEB_URL = "20";
	public static String MARS_PLATFORM_MSG_UNBIND_SUCCESS = "21";
	public static String MARS_PLATFORM_MSG_GET_SETTINGS_COMPLETE = "22";
	public static String MARS_PLATFORM_MSG_NEED_RELOGIN = "23";
	public static String MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT = "24";
	public static String MARS_PLATFORM_MSG_VOICE_RECORD_COMPLETE = "25";

	/**
	 * Maps a message id to the public method that handles it; filled once in the constructor and
	 * read by DoMessageProcess, with each get and put taking the map's lock.
	 */
	private Map<String, Method> mMsgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());
	/**
	 * Becomes true once the settings-complete message is handled and is never set back to false in
	 * this class; read by IsGetSettingComplete.
	 */
	private static boolean _getSettingComplete = false;
    /**
     * Storage permissions that _innerOpenLoginAccountPanel requires on Android 6.0 and later
     * before it opens the login UI.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    /**
     * Implemented by the host and stored in Callback; each method receives the raw parameter array
     * of one message, and each upload result has separate Success and Fail methods chosen by the
     * first parameter.
     */
    public interface MessageProcess
	{
		void doMsgProcessDelegateTest(String[] parameter);
		void doMsgProcessDelegateSuccess(String[] parameter);
		void doMsgProcessDelegateError(String[] parameter);
		void doMsgProcessDelegateNetError(String[] parameter);
		void doMsgProcessDelegateBindSuccess(String[] parameter);
		void doMsgProcessDelegateAdditionalProtocol(String[] parameter);
		void doMsgProcessClearUserInfo(String[] parameter);
		void doMsgProcessVoiceMessageUploadSuccess(String[] parameter);
		void doMsgProcessVoiceMessageUploadFail(String[] parameter);
		void doMsgProcessVoicePlayComplete(String[] parameter);
		void doMsgProcessVoicePlayError(String[] parameter);
		void doMsgProcessLoginViewClose(String[] parameter);
		void doMsgProcessUserCancelVoicePermission(String[] parameter);
		void doMsgProcessVoicePermissionDeny(String[] parameter);
		void doMsgProcessImagePersonalUploadSuccess(String[] parameter);
		void doMsgProcessImagePersonalUploadFail(String[] parameter);
		void doMsgProcessImageMessageUploadSuccess(String[] parameter);
		void doMsgProcessImageMessageUploadFail(String[] parameter);
		void doMsgProcessPasswordModified(String[] parameter);
		void doMsgProcessPasswordHadBeenModified(String[] parameter);
		void doMsgProcessUserRuleNeedUpdate(String[] parameter);
		void doMsgProcessGetUJWebURL(String[] parameter);
		void doMsgProcessDelegateUnBindSuccess(String[] parameter);
		void doMsgProcessGetSettingComplete(String[] parameter);
		void doMsgProcessNeedRelogin(String[] parameter);
		void doMsgProcessVoicePersonalUploadSuccess(String[] parameter);
		void doMsgProcessVoicePersonalUploadFail(String[] parameter);
		void doMsgProcessVoiceRecordComplete(String[] parameter);
	}

	/**
	 * Single shared receiver for every forwarded message; while it is null each handler logs an
	 * error and drops the message instead of throwing.
	 */
	public static MessageProcess Callback;

	@Override
	protected boolean DoInitialize(Object[] parameter)
	{
		UjLog.LogInfo("MarsPlatform : do init");

		// nothing to do in mars platform's initialize
		return true;
	}

	@Override
	protected boolean DoLogin(Object[] parameter)
	{
		UjLog.LogInfo("MarsPlatform : do login");

		// parameter must hold at least two Strings, account then password; a shorter array or
		// another type throws before any request is made.
		String account = (String)parameter[0];
		String password = (String)parameter[1];

		// Credentials travel as one comma-joined string, e.g. account "abc" and password "123"
		// become "abc,123".
		LoginMgr.Instance().RequestHashedAccountIdBySnsV2(13, account + "," + password);

		return true;
	}

	private static MarsPlatform _instance;
	/**
	 * 私用
	 * 取得MarsPlatform實例
	 * @return 回傳實例
	 */
	public static MarsPlatform Instance()
	{
		// Building the instance also builds its handler table, so the first call pays for all the
		// reflective lookups in the constructor.
		if(null == _instance)
		{
			_instance = new MarsPlatform();
		}

		return _instance;
	}

	/**
	 * 發送額外自定義協定給server的MarsAgent
	 * <BR/> - Transmit parameters associated with the additional protocol to MarsAgent
	 * @param stage 協定階段
	 * <BR/>- Stage of protocol
	 * @param parameters 自定義參數
	 * <BR/>- Self-defined parameters
	 */
	public static void AdditionalMarsProtocol(int stage, String[] parameters)
	{
		// The three additional-protocol helpers differ only in the target agent and that agent's
		// own additional-protocol command id; stage and parameters pass through unchanged.
		NetMgr.Instance().TransmitAdditionalCmd(AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS, stage, parameters);
	}

	/**
	 * 發送額外自定義協定給server的GameAgent
	 * <BR/> - Transmit parameters associated with the additional protocol to GameAgent
	 * @param stage 協定階段
	 * <BR/>- Stage of protocol
	 * @param parameters 自定義參數
	 * <BR/>- Self-defined parameters
	 */
	public static void AdditionalGameProtocol(int stage, String[] parameters)
	{
		NetMgr.Instance().TransmitAdditionalCmd(AgentID.GameAgent, GameNetworkAgent.PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS, stage, parameters);
	}

	/**
	 * 發送額外自定義協定給server的ApiAgent
	 * <BR/> - Transmit parameters associated with the additional protocol to ApiAgent
	 * @param stage 協定階段
	 * <BR/>- Stage of protocol
	 * @param parameters 自定義參數
	 * <BR/>- Self-defined parameters
	 */
	public static void AdditionalApiProtocol(int stage, String[] parameters)
	{
		NetMgr.Instance().TransmitAdditionalCmd(AgentID.ApiAgent, ApiNetworkAgent.PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS, stage, parameters);
	}

	/**
	 * 當UNITY開啟WEB Frame畫面時必須主動呼叫此函式
	 * <BR/> - Call this function when Unity enabled WEB Frame screen
	 */
	public static void UnityFC_OpenWebFrame()
	{
		UnityPlugin.Instance().SendMessageToPlugin(UnityPlugin.MESSAGE_OPEN_WEB_FRAME, null);
	}

	/**
	 * 當UNITY開啟主畫面時必須主動呼叫此函式
	 * <BR/> - Call this function when Unity enabled the main Frame screen
	 */
	public static void UnityFC_OpenMainFrame()
	{
		UnityPlugin.Instance().SendMessageToPlugin(UnityPlugin.MESSAGE_OPEN_MAIN_FRAME, null);
	}

	/**
	 * 通知ViewMgr主畫面已開啟.
	 * <BR/> - Notify ViewMgr that the main frame has been opened.
	 */
	public void UnityFC_OpenMainFrame2()
	{
		// Unlike the two static calls above, this is an instance method, so callers reach it
		// through Instance(); it sends ViewMgr the delete-all-frames message.
		ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME, null);
	}

	public static void WebBillingTest_SendTradeData()
	{
		UjLog.LogErr("!!!!! WebBillingTest_SendTradeData");
		// Sends command 3 to the game agent with an empty, non-null argument array.
		NetMgr.Instance().TransmitCmd(AgentID.GameAgent, 3, new String[0]);
	}

	/**
	 * 開啟帳號中心
	 * <BR/> -Open account center.
	 */
	public static void OpenUserCenterPanel()
	{
		try
		{
			// Any status other than 2, including 1, sends a fresh settings request;
			// OpenLoginAccountPanel by contrast does nothing at 1.
			if (MarsDefine.CLIENT_SETTING_STATUS != 2)
			{
				NetMgr.Instance().TransmitCmd(AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_SETTINGS, new String[] { LoginMgr.Instance().GetDeviceID() });
				// getMethod with no parameter types must match the no-argument public static
				// opener; WaitSettigs runs it once settings arrive or drops it after its timeout,
				// and the thread pool executor keeps it from queuing behind other AsyncTasks on
				// the serial executor.
				WaitSettigs.Instance(Instance().getClass().getMethod("_innerOpenUserCenterPanel")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}
			else
			{
				// Settings are already loaded, so the panel opens at once on the calling thread.
				_innerOpenUserCenterPanel();
			}
		}
		catch (NoSuchMethodException e)
		{
			// Thrown only if the reflected name no longer matches a public method; the settings
			// request has already been sent, but the panel never opens.
			e.printStackTrace();
		}
	}

	public static void _innerOpenUserCenterPanel()
	{
		// 如果sdk沒登入,則不用開啟ui
		if(LoginMgr.Instance().HasInfoForLogin() == false)
			return;

		// The flag is set before the frame switch so it already holds when frame 111 opens.
		LoginMgr.Instance().SetIsUJLoginUI(true);
		ViewMgr.Instance().SwitchFrame(111);
	}

	public static void _innerOpenLoginAccountPanel()
	{
		// Permission checks and dialogs touch the UI, so everything below runs on the activity's
		// UI thread even when this is called from a background thread.
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) //android 6.0 以后动态获取权限
                {
                    // Handles the system permission request: granting opens the login UI,
                    // cancelling restarts OpenLoginAccountPanel so settings and permissions are
                    // checked again, and a denial shows a dialog whose confirm opens the app's
                    // permission settings.
                    PermissionManager.PermissionRequestCallbacks callback = new PermissionManager.PermissionRequestCallbacks() {
                        @Override
                        public void OnConfirm(String[] permissions) {
                            UjLog.LogInfo("permission request OnConfirm");
                            OpenLoginUIProcess();
                            return;
                        }

                        public void OnCancel(String[] permissions) {
                            UjLog.LogInfo("permission request OnCancel");
                            OpenLoginAccountPanel();
                            return;
                        }

                        public void OnDenied(String[] permissions) {
                            UjAlertDialog.Event event = new UjAlertDialog.Event() {
                                @Override
                                public void OnConfirm() {
                                    PermissionManager.Instance().OpenPermissionSetting();
                                }

                                @Override
                                public void OnCancel() {
                                }
                            };
                            UjAlertDialog.Instance().Create(UjTools.GetStringResource("gotopermissionsetting"), event);
                        }
                    };

                    // When either storage permission is absent, an explanation dialog comes first
                    // and the system request is made only from its confirm button; its cancel does
                    // nothing, leaving the login UI closed.
                    if (!PermissionManager.Instance().CheckPermissions(PERMISSIONS_STORAGE)) {
                        UjAlertDialog.Event event = new UjAlertDialog.Event() {
                            @Override
                            public void OnConfirm() {
                                PermissionManager.Instance().RequestPermissions(PERMISSIONS_STORAGE, callback, true);
                            }

                            @Override
                            public void OnCancel() {

                            }
                        };
                        // Skips creating the dialog while one is already showing, so repeated
                        // calls do not stack prompts.
                        if (!UjAlertDialog.Instance().IsShowing()) {
                            UjAlertDialog.Instance().Create(UjTools.GetStringResource("needpermission"), event);
                        }
                        // Returns without opening the UI; it opens later only through the
                        // callback's OnConfirm.
                        return;
                    } else {
                        OpenLoginUIProcess();
                    }
                }
                else {
                    // Below Android 6.0 permissions are granted at install time, so no runtime
                    // check is needed.
                    OpenLoginUIProcess();
                }
			}
		});
	}

	public static void OpenLoginUIProcess()
	{
		// Reached both from the already-permitted path of _innerOpenLoginAccountPanel and from the
		// permission callback's OnConfirm.
		LoginMgr.Instance().SetIsUJLoginUI(true);
		ViewMgr.Instance().SwitchFrame(109);
	}

	/**
	 * 開啟隱私權條款網頁畫面
	 * <BR/> -Open privacy statement web frame.
	 */
	public static void OpenPrivacyPanel()
	{
		String url = UjTools.GetMarsSettingWithSDKLanguage("PrivacyPolicy");
		// An empty setting means no URL is configured for the current SDK language, so nothing
		// opens.
		if ("".equals(url))
		{
			UjLog.LogWarn("URL invalid.");
			return;
		}
		UjLog.LogDebug("OpenPrivacyPanel , url :" + url);
		// back is false, so the page opens in the layout without a title.
		OpenURL(url, false, "");
	}

	/**
	 * 開啟使用者條款網頁畫面
	 * <BR/> -Open user rules web frame.
	 */
	public static void OpenReadmePanel()
	{
		String url = UjTools.GetMarsSettingWithSDKLanguage("UserRule");
		if ("".equals(url))
		{
			UjLog.LogWarn("URL invalid.");
			return;
		}
		UjLog.LogDebug("OpenUserRulePanel , url :" + url);
		OpenURL(url, false, "");
	}

	/**
	 * 開啟使用者條款畫面, 可指定是否顯示標題、是否全屏、標題與網址
	 * <BR/> -Open the user rules frame with the given title visibility, full screen mode, title and URL.
	 */
	public static void OpenReadmePanel(boolean isShowTitle, boolean isFullScreen,String title, String url)
	{
		LoginMgr.Instance().SetIsUJLoginUI(true);
		// The four values are passed in this order as the frame's arguments.
		ViewMgr.Instance().SwitchFrame(115, new Object[] { isShowTitle, isFullScreen, title, url });
	}

	/**
	 * 利用app內建的Browser開啟url
	 * <BR/> -Use the application's built-in browser to open a URL.
	 * @param back 是否允許使用者返回
	 * <BR/> -Whether to allow the user to return
	 */
	public static void OpenURL(String url, boolean back, String title)
	{
		// back picks the layout id: true gives the embedded one, false the one without a title,
		// e.g. OpenURL(u, false, "") opens u in "view_webview_notitle".
		if (back)
		{
			InnerOpenURL(url, title, "view_webview_embedded");
		}
		else
		{
			InnerOpenURL(url, title, "view_webview_notitle");
		}
	}

	/**
	 * 利用webview全屏開啟url
	 * <BR/> -WebView full screen opens a URL.
	 * @param showTitle 是否允許使用者看到标题栏
	 * <BR/> -Whether to allow the user to see the title bar
	 */
	public static void OpenURLwithFullScreen(String url, boolean showTitle, String title)
	{
		if (showTitle)
		{
			InnerOpenURL(url, title, "view_webview_fullscreen");
		}
		else
		{
			InnerOpenURL(url, title, "view_webview_fullscreen_notitle");
		}
	}

	// parameter: 1:url(完整路径) 2:wording(标题) 3:FrameId
	private static void InnerOpenURL(String url, String title, String frameId)
	{
		// Every web page request in this class goes to frame 120; only the url, title and layout
		// id differ.
		ViewMgr.Instance().SwitchFrame(120, new Object[] { url, title, frameId });
	}

	public static void RecordStart_SyncLock(int value, boolean isAutoUpload)
	{
		// Without a DSS session key no upload can happen, so the failure is reported at once as an
		// upload result whose first element "0" makes MsgProcessVoiceMessageUploadResult call the
		// Fail callback; the second element reaches it unchanged.
		if(DSSManager.Instance().GetSessionKey().equals(""))
		{
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT, new String[] { "0" , "7"});
			return;
		}

		VoiceRecorder.Instance().SetAutoUpload(isAutoUpload);
		// All settings go onto the shared recorder before recording starts; message mode writes an
		// empty folder, an empty subject and key 0 over anything left by an earlier personal
		// recording.
		VoiceRecorder.Instance().SetRecordMode(VoiceRecorder.MESSAGE_VOICE_MODE);
		VoiceRecorder.Instance().SetPersonalVoiceInfo("", "", 0);
		VoiceRecorder.Instance().CheckPermissionAndRecordStart(value);
	}

	public static void RecordStart_SyncLock(boolean isAutoUpload)
	{
		if(DSSManager.Instance().GetSessionKey().equals(""))
		{
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT, new String[] { "0" , "7"});
			return;
		}

		VoiceRecorder.Instance().SetAutoUpload(isAutoUpload);
		VoiceRecorder.Instance().SetRecordMode(VoiceRecorder.MESSAGE_VOICE_MODE);
		VoiceRecorder.Instance().SetPersonalVoiceInfo("", "", 0);
		// Same as the overload above with value fixed at 0.
		VoiceRecorder.Instance().CheckPermissionAndRecordStart(0);
	}

	public static void RecordPersonalVoiceStart_SyncLock(String folder, String subject, int voiceKey, int value, boolean isAutoUpload)
	{
		if(DSSManager.Instance().GetSessionKey().equals(""))
		{
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT, new String[] { "0" , "7"});
			return;
		}

		// Personal voice also needs an accepted voice key; a rejected key is reported with a
		// different second code, still with "0" first so the Fail callback runs.
		if(DSSManager.Instance().CheckUploadVoicePersonalKey(voiceKey) == false)
		{
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT, new String[] { "0" , "13"});
			return;
		}

		VoiceRecorder.Instance().SetAutoUpload(isAutoUpload);
		VoiceRecorder.Instance().SetRecordMode(VoiceRecorder.PERSONAL_VOICE_MODE);
		VoiceRecorder.Instance().SetPersonalVoiceInfo(folder, subject, voiceKey);
		VoiceRecorder.Instance().CheckPermissionAndRecordStart(value);
	}

	public static void RecordPersonalVoiceStart_SyncLock(String folder, String subject, int voiceKey, boolean isAutoUpload)
	{
		if(DSSManager.Instance().GetSessionKey().equals(""))
		{
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT, new String[] { "0" , "7"});
			return;
		}

		if(DSSManager.Instance().CheckUploadVoicePersonalKey(voiceKey) == false)
		{
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT, new String[] { "0" , "13"});
			return;
		}

		VoiceRecorder.Instance().SetAutoUpload(isAutoUpload);
		VoiceRecorder.Instance().SetRecordMode(VoiceRecorder.PERSONAL_VOICE_MODE);
		VoiceRecorder.Instance().SetPersonalVoiceInfo(folder, subject, voiceKey);
		// Same as the overload above with value fixed at 0.
		VoiceRecorder.Instance().CheckPermissionAndRecordStart(0);
	}

	public static void UploadTemporaryVoice()
	{
		// These wrappers pass straight to the recorder singleton, which keeps the temporary
		// recording and recording state between calls.
		VoiceRecorder.Instance().UploadTemporaryVoice();
	}

	public static void GiveUpTemporaryVoice()
	{
		VoiceRecorder.Instance().GiveUpTemporaryVoice();
	}

	public static void RecordStop_SyncLock()
	{
		VoiceRecorder.Instance().RecordStop_SyncLock();
	}

	public static void RecordCancel_SyncLock()
	{
		VoiceRecorder.Instance().RecordCancel_SyncLock();
	}

	public static void AdjustVolumeShowUI()
	{
		VoiceRecorder.Instance().AdjustVolumeShowUI();
	}

	public static void DownloadAndPlayFile(String fullPath)
	{
		// Playback of a path goes through DSSManager's permission check first rather than straight
		// to a player.
		DSSManager.Instance().CheckPermissionAndPlay(fullPath);
	}

	public static void StopPlayingFile(String fullPath)
	{
		DSSManager.Instance().StopPlayingFile(fullPath);
	}

	public static void StopAllPlayingFiles()
	{
		DSSManager.Instance().StopAllPlayingFiles();
	}

	public static boolean IsPlayingFile(String fullPath)
	{
		return DSSManager.Instance().IsPlayingFile(fullPath);
	}

	public static void PlayTemporaryVoice()
	{
		DSSManager.Instance().PlayTemporaryVoice();
	}

	public static void StopTemporaryVoice()
	{
		DSSManager.Instance().StopTemporaryVoice();
	}

	public static boolean IsPlayingTemporaryVoice()
	{
		return DSSManager.Instance().IsPlayingTemporaryVoice();
	}

	public static void SetEnableMultiVoicePlayer(boolean canMulti)
	{
		DSSManager.Instance().SetEnableMultiVoicePlayer(canMulti);
	}

	public static void SetValue_SystemSetting(String key, String value)
	{
		SystemSetting.Instance().SetValue(key, value);
	}

	public static String GetValue_SystemSetting(String key)
	{
		return SystemSetting.Instance().GetValue(key);
	}

	public static int GetMAXVolume()
	{
		// Recorder volume range and level come from VoiceRecorder, while SetVoiceVolume below sets
		// playback volume on VoicePlayer instead.
		return VoiceRecorder.Instance().GetMAXVolume();
	}

	public static int GetVolume()
	{
		return VoiceRecorder.Instance().GetVolume();
	}

	public static void SetVolume(int value)
	{
		VoiceRecorder.Instance().SetVolume(value);
	}

	public static void SetVoiceVolume(int value)
	{
		VoicePlayer.SetVoiceVolume(value);
	}

	public MarsPlatform()
	{
		try
		{
			// Each lookup is by public method name with one String[] parameter, and static
			// handlers qualify too; a name that no longer matches throws and stops the remaining
			// entries from being added, so their ids reach DoMessageProcess with no handler.
			mMsgProcesses.put(MARS_PLATFORM_TEST_MSG, this.getClass().getMethod("MsgProcessTest", String[].class));
			mMsgProcesses.put(MARS_PLATFORM_MSG_SUCCESS, this.getClass().getMethod("MsgProcessSuccess", String[].class));
			mMsgProcesses.put(MARS_PLATFORM_MSG_ERROR, this.getClass().getMethod("MsgProcessError", String[].class));
			mMsgProcesses.put(MARS_PLATFORM_MSG_BIND_SUCCESS, this.getClass().getMethod("MsgProcessDelegateBindSuccess", String[].class));
			mMsgProcesses.put(MARS_PLATFORM_MSG_MODIFY_SUCCESS, this.getClass().getMethod("MsgProcessPasswordModified", String[].class));
			mMsgProcesses.put(MARS_PLATFORM_MSG_PASSWORD_HAD_BEEN_MODIFIED, this.getClass().getMethod("MsgProcessPasswordHadBeenModified", String[].class));
			mMsgProcesses.put(MARS_PLATFORM_MSG_NET_ERROR, this.getClass().getMethod("MsgProcessNetError", String[].class));
			mMsgProcesses.put(MARS_PLATFORM_MSG_ADD_PROTOCOL, this.getClass().getMethod("MsgProcessAdditionalProtocol", String[].class));
			mMsgProcesses.put(MARS_PLATFORM_MSG_CLEAR_USERINFO, this.getClass().getMethod("MsgProcessClearUserInfo", String[].class));
			mMsgProcesses.put(MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT, this.getClass().getMethod("MsgProcessVoiceMessageUploadResult", String[].class));
			mMsgProcesses.put(MARS_PLATFORM_MSG_VOICE_PLAY_COMPLETE, this.getClass().getMethod("MsgProcessVoicePlayComplete", String[].class));
			mMsgProcesses.put(MARS_PLATFORM_MSG_VOICE_PLAY_ERROR, this.getClass().getMethod("MsgProcessVoicePlayError", String[].class));
			mMsgProcesses.put(MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, this.getClass().getMethod("MsgProcessLoginViewClose", String[].class));
			mMsgProcesses.put(MARS_PLATFORM_MSG_USER_CANCEL_VOICE_PERMISSION, this.getClass().getMethod("MsgProcessUserCancelVoicePermission", String[].class));
			mMsgProcesses.put(MARS_PLATFORM_MSG_VOICE_PERMISSION_DENY, this.getClass().getMethod("MsgProcessVoicePermissionDeny", String[].class));
			mMsgProcesses.put(MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT, this.getClass().getMethod("MsgProcessImagePersonalUploadResult", String[].class));
			mMsgProcesses.put(MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, this.getClass().getMethod("MsgProcessImageMessageUploadResult", String[].class));
			mMsgProcesses.put(MARS_PLATFORM_MSG_USER_RULE_NEED_UPDATE, this.getClass().getMethod("MsgProcessUserRuleNeedUpdate", String[].class));
			mMsgProcesses.put(MARS_PLATFORM_MSG_GET_UJ_WEB_URL, this.getClass().getMethod("MsgProcessGetUJWebURL", String[].class));
			mMsgProcesses.put(MARS_PLATFORM_MSG_UNBIND_SUCCESS, this.getClass().getMethod("MsgProcessDelegateUnBindSuccess", String[].class));
			mMsgProcesses.put(MARS_PLATFORM_MSG_GET_SETTINGS_COMPLETE, this.getClass().getMethod("MsgProcessDelegateGetSettingComplete", String[].class));
			mMsgProcesses.put(MARS_PLATFORM_MSG_NEED_RELOGIN, this.getClass().getMethod("MsgProcessDelegateNeedRelogin", String[].class));
			mMsgProcesses.put(MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT, this.getClass().getMethod("MsgProcessDelegateVoicePersonalUploadResult", String[].class));
			mMsgProcesses.put(MARS_PLATFORM_MSG_VOICE_RECORD_COMPLETE, this.getClass().getMethod("MsgProcessVoiceRecordComplete", String[].class));

		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
	}

	public void DoMessageProcess(String msgId, String[] parameter)
	{
		try
		{
			// The array is wrapped in an Object[] so invoke passes it as the single String[]
			// argument instead of spreading its elements as separate arguments.
			Object[] args = new Object[1];
			args[0] = parameter;
			// Handlers run on the singleton even if this method is called on another instance, and
			// static handlers ignore the receiver; an unknown id gets null from the map, and the
			// resulting NullPointerException is caught below.
			mMsgProcesses.get(msgId).invoke(Instance(), args);
		}
		catch (Exception e)
		{
			// Every failure, from an unknown id to an exception thrown inside a handler and
			// wrapped by invoke, ends here as a printed stack trace; nothing is returned to the
			// sender.
			e.printStackTrace();
		}
	}

	/**
	 * Every handler follows one pattern: with no Callback it logs the delegate method it could not
	 * call, otherwise it forwards the array untouched; some are instance methods and some static,
	 * and the reflective table accepts both.
	 */
	public void MsgProcessTest(String[] parameter)
	{
		if(Callback == null)
		{
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessDelegateTest");
		}
		else
		{
			Callback.doMsgProcessDelegateTest(parameter);
		}
	}

	public void MsgProcessSuccess(String[] parameter)
	{
		if(Callback == null)
		{
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessDelegateSuccess");
		}
		else
		{
			Callback.doMsgProcessDelegateSuccess(parameter);
		}
	}

	public void MsgProcessError(String[] parameter)
	{
		if(Callback == null)
		{
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessDelegateError");
		}
		else
		{
			Callback.doMsgProcessDelegateError(parameter);
		}
	}

	public void MsgProcessNetError(String[] parameter)
	{
		if(Callback == null)
		{
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessDelegateNetError");
		}
		else
		{
			Callback.doMsgProcessDelegateNetError(parameter);
		}
	}

	public static void MsgProcessDelegateBindSuccess(String[] parameter)
	{
		if(Callback == null)
		{
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessDelegateBindSuccess");
		}
		else
		{
			Callback.doMsgProcessDelegateBindSuccess(parameter);
		}
	}

	public static void MsgProcessPasswordModified(String[] parameter)
	{
		if(Callback == null)
		{
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessPasswordModified");
		}
		else
		{
			Callback.doMsgProcessPasswordModified(parameter);
		}
	}

	public static void MsgProcessPasswordHadBeenModified(String[] parameter)
	{
		if(Callback == null)
		{
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessPasswordHadBeenModified");
		}
		else
		{
			Callback.doMsgProcessPasswordHadBeenModified(parameter);
		}
	}

	public static void MsgProcessAdditionalProtocol(String[] parameter)
	{
		if(Callback == null)
		{
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessDelegateAdditionalProtocol");
		}
		else
		{
			Callback.doMsgProcessDelegateAdditionalProtocol(parameter);
		}
	}

	public static void MsgProcessClearUserInfo(String[] parameter)
	{
		if(Callback == null)
		{
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessClearUserInfo");
		}
		else
		{
			Callback.doMsgProcessClearUserInfo(parameter);
		}
	}

	public static void MsgProcessVoiceMessageUploadResult(String[] parameter)
	{
		if(Callback == null)
		{
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessVoicePersonalUploadSuccess/Fail");
		}
		else
		{
			// parameter[0] must parse as an integer: "1" calls Success, any other number such as
			// "0" calls Fail, and a non-number or an empty array throws, which DoMessageProcess
			// catches.
			if(Integer.parseInt(parameter[0]) == 1)
			{
				Callback.doMsgProcessVoiceMessageUploadSuccess(parameter);
			}
			else
			{
				Callback.doMsgProcessVoiceMessageUploadFail(parameter);
			}
		}
	}

	public static void MsgProcessVoiceRecordComplete(String[] parameter)
	{
		if(Callback == null)
		{
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessVoiceRecordComplete");
		}
		else
		{
			Callback.doMsgProcessVoiceRecordComplete(parameter);
		}
	}

	public static void MsgProcessVoicePlayComplete(String[] parameter)
	{
		if(Callback == null)
		{
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessVoicePlayComplete");
		}
		else
		{
			Callback.doMsgProcessVoicePlayComplete(parameter);
		}
	}

	public static void MsgProcessVoicePlayError(String[] parameter)
	{
		if(Callback == null)
		{
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessVoicePlayError");
		}
		else
		{
			Callback.doMsgProcessVoicePlayError(parameter);
		}
	}

	public static void MsgProcessLoginViewClose(String[] parameter)
	{
		if(Callback == null)
		{
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessLoginViewClose");
		}
		else
		{
			Callback.doMsgProcessLoginViewClose(parameter);
		}
	}

	public static void MsgProcessUserCancelVoicePermission(String[] parameter)
	{
		if(Callback == null)
		{
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessUserCancelVoicePermission");
		}
		else
		{
			Callback.doMsgProcessUserCancelVoicePermission(parameter);
		}
	}

	public static void MsgProcessVoicePermissionDeny(String[] parameter)
	{
		if(Callback == null)
		{
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessVoicePermissionDeny");
		}
		else
		{
			Callback.doMsgProcessVoicePermissionDeny(parameter);
		}
	}

	public static void MsgProcessImagePersonalUploadResult(String[] parameter)
	{
		if(Callback == null)
		{
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessImagePersonalUploadSuccess/Fail");
		}
		else
		{
			// Same rule as the voice result: only a first element equal to 1 counts as success.
			if(Integer.parseInt(parameter[0]) == 1)
			{
				Callback.doMsgProcessImagePersonalUploadSuccess(parameter);
			}
			else
			{
				Callback.doMsgProcessImagePersonalUploadFail(parameter);
			}
		}
	}

	public static void MsgProcessImageMessageUploadResult(String[] parameter)
	{
		if(Callback == null)
		{
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessImageMessageUploadSuccess/Fail");
		}
		else
		{
			// Same rule again; UploadMessageImage sends "0" first for its early rejections, so
			// those land in Fail.
			if(Integer.parseInt(parameter[0]) == 1)
			{
				Callback.doMsgProcessImageMessageUploadSuccess(parameter);
			}
			else
			{
				Callback.doMsgProcessImageMessageUploadFail(parameter);
			}
		}
	}

	public static void MsgProcessUserRuleNeedUpdate(String[] parameter)
	{
		if(Callback == null)
		{
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback MsgProcessUserRuleNeedUpdate/Fail");
		}
		else
		{
			Callback.doMsgProcessUserRuleNeedUpdate(parameter);
		}
	}

	public static void MsgProcessGetUJWebURL(String[] parameter)
	{
		if(Callback == null)
		{
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback MsgProcessGetUJWebURL/Fail");
		}
		else
		{
			Callback.doMsgProcessGetUJWebURL(parameter);
		}
	}

	public static void MsgProcessDelegateUnBindSuccess(String[] parameter)
	{
		if(Callback == null)
		{
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback MsgProcessDelegateUnBindSuccess");
		}
		else
		{
			Callback.doMsgProcessDelegateUnBindSuccess(parameter);
		}
	}

	public static void MsgProcessDelegateGetSettingComplete(String[] parameter)
	{
		// Set before the Callback check, so IsGetSettingComplete turns true even when no Callback
		// is registered.
		_getSettingComplete = true;

		if(Callback == null)
		{
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback MsgProcessDelegateGetSettingComplete");
		}
		else
		{
			Callback.doMsgProcessGetSettingComplete(parameter);
		}
	}
	public static void MsgProcessDelegateNeedRelogin(String[] parameter)
	{
		if(Callback == null)
		{
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback MsgProcessDelegateNeedRelogin");
		}
		else
		{
			Callback.doMsgProcessNeedRelogin(parameter);
		}
	}
	public static void MsgProcessDelegateVoicePersonalUploadResult(String[] parameter)
	{
		if(Callback == null)
		{
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback doMsgProcessVoicePersonalUploadSuccess/Fail");
		}
		else
		{
			// Same rule; RecordPersonalVoiceStart_SyncLock sends "0" first for both of its early
			// rejections, so those land in Fail.
			if(Integer.parseInt(parameter[0]) == 1)
			{
				Callback.doMsgProcessVoicePersonalUploadSuccess(parameter);
			}
			else
			{
				Callback.doMsgProcessVoicePersonalUploadFail(parameter);
			}
		}
	}

	/**
	 * 設定是否使用系統資料.
	 * <BR/> - Set whether system data is used.
	 * @param yes 寫入MarsDefine.USE_SYSTEM_DATA的值
	 * <BR/> - Value stored in MarsDefine.USE_SYSTEM_DATA
	 */
	public static void UseSystemData(boolean yes)
	{
		MarsDefine.USE_SYSTEM_DATA = yes;
	}

	/**
	 * 開啟帳號密碼修改介面.
	 * 	<BR/> - Open the account password to change interface.
	 */
	public static void OpenModifyPasswordPanel()
	{
		LoginMgr.Instance().SetIsUJLoginUI(true);
		ViewMgr.Instance().SwitchFrame(119);
	}

	/**
	 * 更改帳號密碼.
	 * <BR/> - Change Account Password
	 * @param oldPassword
	 * <BR/> - Old Password
	 * @param newPassword
	 * <BR/> - New Password
	 */
	public static void ModifyMarsPassword(String oldPassword, String newPassword)
	{
		// Sets the login-UI flag to false before the request, the opposite of what the panel
		// openers set.
		LoginMgr.Instance().SetIsUJLoginUI(false);
		LoginMgr.Instance().ModifyMarsPassword(oldPassword, newPassword);
	}

	/**
	 * 上傳個人影像.
	 * <BR/> - Upload a personal image.
	 */
	public static void UploadPersonalImage(String folder, String subject, String parameter, byte[] buffer)
	{
		if(DSSManager.Instance().GetSessionKey().equals(""))
		{
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT, new String[] { "0" , "7"});
			return;
		}

		// The limit is DSSManager.MaxImageSize; a longer buffer is reported as a failed upload
		// with "0" first and is never stored. buffer must not be null.
		if(buffer.length > DSSManager.MaxImageSize)
		{
			UjLog.LogWarn("image size over 300KB");
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT, new String[] { "0" , "10"});
			return;
		}

		// The command carries only strings, so the image bytes are stored in DSSManager before the
		// command is sent.
		DSSManager.Instance().SetBuffer(buffer);

		NetMgr.Instance().TransmitCmd(AgentID.ImagePersonalUploadAgent, ImagePersonalUploadNetworkAgent.PROTOCOL_IMAGE_PERSONAL_UPLOAD, new String[] { folder , subject , parameter });
	}

	/**
	 * 上傳最新影像.
	 * <BR/> - Upload the latest image.
	 */
	public static void UploadRecentImage(String subject, String parameter, byte[] buffer)
	{
		// Uses the fixed folder "RecentImage"; subject, parameter and buffer pass through, so the
		// same session and size checks apply.
		UploadPersonalImage("RecentImage", subject, parameter, buffer);
	}

	/**
	 * 上傳即時通影像.
	 * <BR/> - Upload real-time through the image.
	 */
	public static void UploadMessageImage(byte[] buffer, byte[] bufferSmall)
	{
		if(DSSManager.Instance().GetSessionKey().equals(""))
		{
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, new String[] { "0" , "7"});
			return;
		}

		// Either image over the limit rejects both; neither buffer is stored.
		if(buffer.length > DSSManager.MaxImageSize ||
			bufferSmall.length > DSSManager.MaxImageSize)
		{
			UjLog.LogWarn("image size over 300KB");
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, new String[] { "0" , "10"});
			return;
		}

		DSSManager.Instance().SetBuffer(buffer);
		DSSManager.Instance().SetBuffer2(bufferSmall);

		// The player ID is the only string sent; both images were stored just above.
		String playerID = LoginMgr.Instance().GetPlayerID();
		NetMgr.Instance().TransmitCmd(AgentID.ImageMessageUploadAgent, ImageMessageUploadNetworkAgent.PROTOCOL_IMAGE_MESSAGE_UPLOAD, new String[] { playerID });
	}

	/**
	 * 取得環境設定.
	 * <BR/> - Get environment set
	 */
	public static String GetEnvironment()
	{
		return MarsDefine.ENVIRONMENT_TYPE;
	}

	public static boolean IsGetSettingComplete()
	{
		return _getSettingComplete;
	}

	/**
	 * 開啟使用者自行發頁密碼介面.
	 * 	<BR/> - Open Password interface by user.
	 */
	public static void OpenLoginPasswordPanel()
	{
		LoginMgr.Instance().SetIsUJLoginUI(true);
		ViewMgr.Instance().SwitchFrame(114);
	}

	/**
	 * 開啟手機驗證介面.
	 * 	<BR/> - Open phone verification interface.
	 */
	public static void OpenTelephoneVertifyPanel()
	{
		LoginMgr.Instance().SetIsUJLoginUI(true);
		ViewMgr.Instance().SwitchFrame(123);
	}

	/**
	 * 開啟帳號綁定介面.
	 * 	<BR/> - Open account binding interface.
	 */
	public static void OpenPlatformBindingPanel()
	{
		LoginMgr.Instance().SetIsUJLoginUI(true);
		ViewMgr.Instance().SwitchFrame(122);
	}

	/**
	 * 開啟粉絲頁.
	 */
	public static void OpenFanPagePanel()
	{
		LoginMgr.Instance().SetIsUJLoginUI(true);
		// User-center item 3 supplies the page title; the page opens in the embedded view with
		// back allowed.
		SingleUserCenterItem suci =new SingleUserCenterItem(3);
		OpenURL(MarsDefine.FAN_PAGE_URL, true, suci.getMenuTitle());
	}

	/**
	 * 開啟FAQ.
	 */
	public static void OpenFaqPanel()
	{
		LoginMgr.Instance().SetIsUJLoginUI(true);
		// When not logged in, it records the FAQ as the action to take after login and starts a
		// login instead of opening anything now.
		if(LoginMgr.Instance().GetLoginState().equals(LoginState.NOT_LOGIN))
		{
			LoginMgr.Instance().SetActionAfterLogin(ActionAfterLogin.ACTION_OPEN_FAQ);
			LoginMgr.Instance().LoginByHashAccountId();
		}
		else
		{
			String name = LoginMgr.Instance().getPlatformDisplayName(LoginMgr.Instance().GetLastLoginPlatformType());
			// An empty FAQ_URL falls back to StartUJWeb with the last platform's display name;
			// otherwise the URL opens in the embedded view titled by user-center item 5.
			if(MarsDefine.FAQ_URL.equals(""))
			{
				PribevanPlatform.StartUJWeb(name,"","8","");
			}
			else
			{
				SingleUserCenterItem suci =new SingleUserCenterItem(5);
				OpenURL(MarsDefine.FAQ_URL, true, suci.getMenuTitle());
			}
		}
	}

	/**
	 * 開啟最新消息.
	 */
	public static void OpenNewsPanel()
	{
		LoginMgr.Instance().SetIsUJLoginUI(true);
		if(LoginMgr.Instance().GetLoginState().equals(LoginState.NOT_LOGIN))
		{
			LoginMgr.Instance().SetActionAfterLogin(ActionAfterLogin.ACTION_OPEN_NEWS);
			LoginMgr.Instance().LoginByHashAccountId();
		}
		else
		{
			String name = LoginMgr.Instance().getPlatformDisplayName(LoginMgr.Instance().GetLastLoginPlatformType());
			// Same choice as OpenFaqPanel, using NEWS_URL, StartUJWeb code "2" and user-center
			// item 2.
			if(MarsDefine.NEWS_URL.equals(""))
			{
				PribevanPlatform.StartUJWeb(name,"","2","");
			}
			else
			{
				SingleUserCenterItem suci =new SingleUserCenterItem(2);
				OpenURL(MarsDefine.NEWS_URL, true, suci.getMenuTitle());
			}
		}
	}

	/**
	 * 開啟帳號設定介面.
	 * <BR/> - Open account setup interface.
	 */
	public static void OpenLoginAccountPanel()
	{
		try
		{
			// Status 0 starts a settings request plus a WaitSettigs task, 1 returns without doing
			// anything, and any other value opens the panel directly.
			if(MarsDefine.CLIENT_SETTING_STATUS == 0)
			{
				NetMgr.Instance().TransmitCmd(AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_SETTINGS ,new String[] { LoginMgr.Instance().GetDeviceID() });
				WaitSettigs.Instance(Instance().getClass().getMethod("_innerOpenLoginAccountPanel")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}
			else if(MarsDefine.CLIENT_SETTING_STATUS == 1)
			{
				// 正在取settings中,不做事
			}
			else
			{
				_innerOpenLoginAccountPanel();
			}
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Background task that waits for settings, with at most one live at a time through _instance,
	 * then invokes the stored opener on the main thread.
	 */
	public static class WaitSettigs extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Both values are milliseconds: Tig is the sleep per poll, so the 10000 budget allows
		 * 10000 / 200 = 50 polls, about ten seconds.
		 */
		private final int Timeout = 10000;
		private static WaitSettigs _instance;
		private Method _method;
		private int _timer;
		private int Tig = 200;

		public WaitSettigs(Method method)
		{
			_method = method;
			_timer = 0;
		}

		/**
		 * A second request cancels the running task with interruption and replaces it, so only the
		 * newest opener can run; a cancelled AsyncTask does not get onPostExecute, so the old
		 * method is never invoked.
		 */
		public static WaitSettigs Instance(Method method)
		{
			if(_instance == null)
			{
				_instance = new WaitSettigs(method);
			}
			else
			{
				_instance.cancel(true);
				_instance = new WaitSettigs(method);
			}

			return _instance;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			while (MarsDefine.CLIENT_SETTING_STATUS != 2)
			{
				// _timer adds the intended sleep, not elapsed time, so the loop ends after 50
				// passes even if sleeps return early.
				if(_timer >= Timeout || isCancelled())
					break;

				try {
					_timer += Tig;
					Thread.sleep(Tig);
				}
				catch (InterruptedException e) {
					// Restores the interrupt flag; cancel(true) interrupts the thread, and
					// isCancelled stops the loop on the next pass.
					Thread.currentThread().interrupt();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			// Runs on the main thread; on timeout the status is reset to 0, so a request left at 1
			// no longer blocks OpenLoginAccountPanel, whose next call sends a fresh request.
			if(MarsDefine.CLIENT_SETTING_STATUS != 2)
			{
				MarsDefine.CLIENT_SETTING_STATUS = 0;
				_method = null;
				_instance = null;
				return;
			}

			if(null != _method)
			{
				try
				{
					// The receiver is ignored because both openers handed in by this class are
					// static, and no arguments follow since they take none.
					_method.invoke(MarsMain.Instance().GetContext());
				}
				catch (IllegalAccessException e)
				{
					e.printStackTrace();
				}
				catch (InvocationTargetException e)
				{
					e.printStackTrace();
				}
			}

			// Clearing _instance lets the next Instance call create a task without cancelling one
			// that has finished.
			_method = null;
			_instance = null;
		}
	}

	public static void TouchStartTesting()
	{
	}

	public static void _innerTouchStartTesting()
	{
	}
}
