/*
 * Logs in with the device, account and player ids and a password version, then stores the returned
 * credentials in LoginMgr and decides which screen follows. GetTransmitData keeps its args in
 * fields because ReplyDataHandler later copies them into LoginMgr, so both must run on the same
 * instance in that order. A reply missing any of token, session or pass key counts as a failed
 * login. Every failure path clears the pending after-login action. On success, a pending action
 * runs through DoActionAfterLogin, which resets it to ACTION_NONE afterward. Without a pending
 * action, the success frame or a success message to the Mars agent follows.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginByHashedAccountIdHandler extends NetTaskHandlerBaseForMars {
	/**
	 * Set by GetTransmitData and read by ReplyDataHandler when the reply comes back.
	 */
	String Did, Aid, Pid,PWD_version;
	String replyType = null;
	/**
	 * These are fields rather than locals because the cancel callback built in DoActionAfterLogin
	 * reads them after ReplyDataHandler has returned.
	 */
	String replyToken = null, replySession = null, replyPassKey = null;
	private boolean _showSuccessOnce = false;

	public LoginByHashedAccountIdHandler(int netTag) {
		super(netTag);
		_requestID = NetworkDefine.LOGINBYHASHEDACCOUNTID;
		_replyID = 47;
	}

	@Override
	public String GetTransmitData() {
		Did = args[0];
		Aid = args[1];
		Pid = args[2];
		PWD_version = args[3];
		JSONObject params = new JSONObject();
		try {
			params.put("cmd", _requestID);
			// The device id goes out under the "session" key, and the account and player ids go
			// under "0" and "1".
			params.put("session", Did);
			params.put("0", Aid);
			params.put("1", Pid);
			params.put("pwd_version",PWD_version);
			params.put("mars_version",MarsDefine.VERSION);
		}
		catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		return GetPostData(params);
	}

	@Override
	public void OnNetReply() {
		ReplyDataHandler();
        // Both requests run after ReplyDataHandler whatever its outcome, including a failed login
        // or a JSON error.
        DSSManager.Instance().RequestUploadSessionKey();
		TelephoneVerify.Instance().RequestTelephoneVerifyStatus();		
	}

	@Override
	public void OnNetError(String errorMessage) {
		// Clears any pending after-login action so a failed attempt does not leave it queued.
		LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
	}

	@Override
	public void OnResponseCodeError(String errorMessage, int errorCode) {
		LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
	}

	public void ReplyDataHandler() {
		try {
			// optString with a null fallback yields null when the key is absent, so all three keys
			// must be present for success.
			replyToken = resDataForHandler.optString("0", null);
			replySession = resDataForHandler.optString("1", null);
			replyPassKey = resDataForHandler.optString("2", null);
			if (replyToken == null || replySession == null || replyPassKey == null){
				UjLog.LogInfo(" Login by Hashed Acount Fail");
				LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
				return;
			}
			else {
				// Token, session and pass key are stored before the bind list is parsed, so a
				// parse error below leaves them set while the ids and login state stay unchanged.
				LoginMgr.Instance().SetAccessToken(replyToken);
				LoginMgr.Instance().SetLoginSession(replySession);
				LoginMgr.Instance().SetPassKey(replyPassKey);
				UjLog.LogInfo(" Login by Hashed Acount Success");
				JSONObject bindList;
				// A missing "3" gives an empty bind list; a present value is parsed as a JSON
				// object string.
				if (resDataForHandler.optString("3", null) == null) {
					bindList = new JSONObject();
				}
				else {
					bindList = new JSONObject(resDataForHandler.getString("3"));
				}
				
				LoginMgr.Instance().SetPlayerID(Pid);
				LoginMgr.Instance().SetAccountID(Aid);
				LoginMgr.Instance().SetDeviceID(Did);
				LoginMgr.Instance().SetPasswordVersion(PWD_version);
				LoginMgr.Instance().SetBindPlatformList(bindList);
				// The same JSONObject instance is passed to both setters.
				LoginMgr.Instance().SetSysBindPlatformList(bindList);
				LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.LOGIN_SUCCESS;
				if (LoginMgr.Instance().IsLoginUI()) {//登入狀態為非無

					// A pending action takes precedence over both the success frame and the plain
					// success path.
					if (LoginMgr.Instance().GetActionAfterLogin() != LoginMgr.ActionAfterLogin.ACTION_NONE) {
						DoActionAfterLogin(); // 執行登入後動作						
					}
					else {
						// The success frame appears only for a new account with no bound platform
						// while ShowSuccessFrame is set; the screenshot flag is raised only in
						// that case.
						if (LoginMgr.Instance().IsNewAccount() && !LoginMgr.Instance().IsBindAnyPlatform() && LoginMgr.ShowSuccessFrame) {
							// 跳轉登入成功畫面
							ViewMgr.Instance().SwitchFrame(110);
							LoginMgr.DoScreenshot = true; //標記允許進行截圖							
						}
						else {
							// Reports token, session and pass key to the Mars agent, then closes
							// every open frame.
							MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_SUCCESS, new String[] { replyToken, replySession, replyPassKey });
							UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
							ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME, null);
						}				
					}
				}
				else {//登入狀態為無
					// Without the login UI, the agent is notified and a toast shown, but no frames
					// are closed.
					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_SUCCESS, new String[] { replyToken, replySession, replyPassKey });
					UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
				}
			}
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}
	/************************************************************************/
	/* 執行登入後動作                                                        */
	/************************************************************************/
	public void DoActionAfterLogin() {
		// An action with no case here does nothing except the reset at the end.
		switch (LoginMgr.Instance().GetActionAfterLogin()) {
			case ACTION_BINDFACEBOOK:
				//綁定FB成功 
				if (MarsDefine.USE_PRIBEVAN_FACEBOOK) {
					LoginMgr.Instance().BindByPribevanFacebook();
				}
				else {
					LoginMgr.Instance().BindByFacebook();
				}			
			break;

			case ACTION_UNBINDFACEBOOK:
				//解除綁定FB成功				
				LoginMgr.Instance().UnBindFacebook();
			break;

			case ACTION_BINDGOOGLE:
				//綁定google play成功
				LoginMgr.Instance().BindByGooglePlay();
			break;

			case ACTION_UNBINDGOOGLE:
				//解除綁定google play成功
				LoginMgr.Instance().UnBindGooglePlay();
			break;

			case ACTION_MODIFY_MOBILEMAIL_PASSWORD:
				ViewMgr.Instance().SwitchFrame(105);
			break;

			case ACTION_MODIFY_QUICKACCOUNT_PASSWORD:
				// The current one-click password is passed to the frame as its only argument.
				Object[] obj = {LoginMgr.Instance().GetOneClickPassword()};
				ViewMgr.Instance().SwitchFrame(119, obj);
			break;

			case ACTION_ASK_MODIFY_MOBILEMAIL_PASSWORD:
				UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
				// Confirm opens the password frame without sending the success message. Cancel
				// sends the stored credentials to the agent and closes all frames.
				UjAlertDialog.Event askevent = new UjAlertDialog.Event() {
					public void OnConfirm() {
						ViewMgr.Instance().SwitchFrame(105);
					}
					public void OnCancel() {
						MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_SUCCESS, new String[] { replyToken, replySession, replyPassKey });
						ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME, null);
					}
				};
				String askmessage = UjTools.GetStringResource("mailkmodifiypasswordnow");
				UjAlertDialog.Instance().Create(askmessage, askevent);
			break;

			case ACTION_OPEN_USER_CENTER_PANEL:
				ViewMgr.Instance().SwitchFrame(111);
			break;

			case ACTION_VERTIFY_MOBILE:
				ViewMgr.Instance().SwitchFrame(123);
				break;
			case ACTION_OPEN_CUSTOM_SERVICE:
				PribevanPlatform.StartUJWeb(LoginMgr.Instance().getPlatformDisplayName(LoginMgr.Instance().GetLastLoginPlatformType()), "", "5","");
			break;
			case ACTION_OPEN_NEWS:
				// 開啟公告資訊頁面
				if (MarsDefine.NEWS_URL.equals("")) {					
					PribevanPlatform.StartUJWeb(LoginMgr.Instance().getPlatformDisplayName(LoginMgr.Instance().GetLastLoginPlatformType()), "", "2","");
				}
				else {
					MarsPlatform.OpenURL(MarsDefine.NEWS_URL, true, 
						new SingleUserCenterItem(2).getMenuTitle());
				}
			break;

			case ACTION_OPEN_FAQ:
				// Same fallback rule as the news case, using FAQ_URL and item 5's title.
				if (MarsDefine.FAQ_URL.equals("")) {					
					PribevanPlatform.StartUJWeb(LoginMgr.Instance().getPlatformDisplayName(LoginMgr.Instance().GetLastLoginPlatformType()), "", "8","");
				}
				else {
					MarsPlatform.OpenURL(MarsDefine.FAQ_URL, true, 
						new SingleUserCenterItem(5).getMenuTitle());
				}
			break;
		}
		// The reset after the switch makes each pending action run only once.
		LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
	}
}
