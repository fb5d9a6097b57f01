/*
 * Sends a forgot-password request for a mobile-mail account and reacts to the server's answer.
 * GetTransmitData builds the JSON body from the session and account in args. When the reply
 * arrives, OnNetReply hands off to ReplyDataHandler. That method checks the reply id and status,
 * passes the reply code to MobileMailErrorResolver, and on success shows a toast. If the login UI
 * is open, it also shows a dialog that prepares the next login. Network and response-code errors
 * are ignored.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MobileMailErrorResolver;
import com.pribevan.mars.net.marsagent.MobileMailPlatformCode;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.view.ViewMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotMobileMailAccountHandler extends NetTaskHandlerBaseForMars {
	public ForgotMobileMailAccountHandler(int netTag) {
		super(netTag);
		_requestID = NetworkDefine.FORGOTMOBILEMAILACCOUNT;
		_replyID = NetworkDefine.FORGOTMOBILEMAILACCOUNT_REPLY;
	}

	@Override
	public String GetTransmitData() {
		// Callers must supply at least two args: index 0 is the session and index 1 is the mail
		// account.
		String Session = args[0];
		String mobilemailaccount = args[1];
		JSONObject params = new JSONObject();
		try {
			params.put("cmd", _requestID);
			params.put("session", Session);
			params.put("mobilemailaccount", mobilemailaccount);
		}
		catch (JSONException e) {
			// The exception is only printed, and whatever keys were already put are still posted.
			e.printStackTrace();
		}
		return GetPostData(params);
	}

	@Override
	public void OnNetReply() {
		ReplyDataHandler();
	}

	public void ReplyDataHandler() {
		try {
			// A reply whose "reply" id differs from _replyID is dropped without any message.
			if (resDataForHandler.getInt("reply") == _replyID) {
				// Any nonzero status, such as "1", goes to ServiceReplyResolver and the reply code
				// is never read.
				if (Integer.parseInt(resDataForHandler.getString("status")) != 0) {
					ServiceReplyResolver.StatusResolve(resDataForHandler);	
					return;
				}
				String replyCode = resDataForHandler.getString("code");
				UjLog.LogInfo("API Reply Code : " + replyCode);
				// The resolver runs for every code, including success, before the success branch
				// below.
				MobileMailErrorResolver.DoResolve(MobileMailPlatform.FORGOT_PASSWORD, replyCode);
				if (replyCode.equals(MobileMailPlatformCode.SUCCESS)) {					
					UjTools.SafeToast(UjTools.GetStringResource("mailsendtoast"));
					// Outside the login UI, the toast is the only feedback.
					if (LoginMgr.Instance().IsLoginUI()) {
						UjAlertDialog.Event event = new UjAlertDialog.Event() {
							public void OnConfirm() {
								// Records a pending action so that DoActionAfterLogin in
								// LoginByHashedAccountIdHandler asks about changing the password
								// on the next successful login.
								LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_ASK_MODIFY_MOBILEMAIL_PASSWORD);
								ViewMgr.Instance().SwitchFrame(102);
							}
							public void OnCancel() {
							}	
						};
						String Message = UjTools.GetStringResource("mailsendbackloginhint");
						UjAlertDialog.Instance().Create(Message, event, UjAlertDialog.Type.ConfirmOnly);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Neither error callback changes state, so a failed request leaves the UI as it was.
	 */
	@Override
	public void OnNetError(String errorMessage) {
	}

	@Override
	public void OnResponseCodeError(String errorMessage, int errorCode) {
	}
}
