/*
 * Changes the password of a mobile-mail account. GetTransmitData posts the account, old password
 * and new password, taking the session from LoginMgr. ReplyDataHandler checks the status, resolves
 * the reply code, and on success shows a toast. In the login UI it also shows a confirm-only
 * dialog; confirming clears the login data and reopens frame 102 with the account filled in. The
 * reply code is logged at the end.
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

public class ModifyMobileMailAccountPasswordHandler extends
		NetTaskHandlerBaseForMars {
	
	private String UJAccount = "";
	public ModifyMobileMailAccountPasswordHandler(int netTag) {
		super(netTag);
		_requestID = NetworkDefine.MODIFYMOBILEMAILACCOUNTPASSWORD;
		_replyID = NetworkDefine.MODIFYMOBILEMAILACCOUNTPASSWORD_REPLY;
	}

	@Override
	public String GetTransmitData() {
		// The args order is session, account, old password, new password; callers must pass four
		// entries.
		String session = args[0];
		UJAccount = args[1];
		String UJPassword = args[2];
		String UJNewPassword = args[3];
		UjLog.LogInfo("UJAccount : " + UJAccount);

		JSONObject params = new JSONObject();
		try {
			params.put("cmd", _requestID);
			// The request carries LoginMgr's current login session.
			params.put("session", LoginMgr.Instance().GetLoginSession());
			params.put("mobilemailaccount", UJAccount);
			params.put("mobilemailpassword", UJPassword);
			params.put("newmobilemailpassword", UJNewPassword);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return GetPostData(params);
	}

	@Override
	public void OnNetReply() {
		ReplyDataHandler();
	}

	@Override
	public void OnNetError(String errorMessage) {
	}

	@Override
	public void OnResponseCodeError(String errorMessage, int errorCode) {
	}

	public void ReplyDataHandler() {
		// Defaults used by the trailing logs. A JSONException thrown before "code" is read leaves
		// code empty in the log.
		String msg = "";
		String code = "";
		try {
			// A nonzero status returns here, so the trailing logs do not run.
			if (Integer.parseInt(resDataForHandler.getString("status")) != 0) {
				ServiceReplyResolver.StatusResolve(resDataForHandler);
				return;
			}

			code = resDataForHandler.getString("code");
			// The resolver runs for every code before the success check.
			MobileMailErrorResolver.DoResolve(MobileMailPlatform.MODIFY_PASSWORD, code);
			if (code.equals(MobileMailPlatformCode.SUCCESS)) {
				UjLog.LogInfo(UjTools.GetStringResource("MailAPI_PasswordModifySuccess"));
				UjTools.SafeToast(UjTools.GetStringResource("MailAPI_PasswordModifySuccess"));	
				if (LoginMgr.Instance().IsLoginUI()) {
					UjAlertDialog.Event event = new UjAlertDialog.Event() {
						public void OnConfirm() {
							// The account is captured before ClearMarsInfoForLogin runs, then
							// passed as the argument to frame 102.
							String Account = LoginMgr.Instance().GetMobileMailAccount();
							LoginMgr.Instance().ClearMarsInfoForLogin();
							// Clears earlier frames before the switch, so frame 102 opens without
							// the previous frames behind it.
							ViewMgr.Instance().ClearPreviousFrames();
							Object[] obj = {Account};
							ViewMgr.Instance().SwitchFrame(102, obj);
						}
						public void OnCancel() {
						}
					};						
					UjAlertDialog.Instance().Create(UjTools.GetStringResource("mailmodifiedrelogin"), event, UjAlertDialog.Type.ConfirmOnly);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		UjLog.LogInfo("API Reply Code : " + code);
		UjLog.LogInfo("API Reply msg : " + msg);
	}

}
