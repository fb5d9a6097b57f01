/*
 * Logs in with a mobile-mail account and password. GetTransmitData posts the session, account and
 * password and keeps the account in a field. ReplyDataHandler then uses that field: after a zero
 * status and a success code, it stores the account in LoginMgr, closes frames if the login UI is
 * open, and reports the returned game account together with the mail account. Network and
 * response-code errors are ignored.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MobileMailErrorResolver;
import com.pribevan.mars.net.marsagent.MobileMailPlatformCode;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.view.ViewMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginByMobileMailAccountHandler extends NetTaskHandlerBaseForMars {
	/**
	 * Filled by GetTransmitData; MailAccount is what ReplyDataHandler later stores in LoginMgr.
	 */
	private String MailAccount = "";
	private String MailPassword = "";
	String code = "";
	String UJ_id = "";

	public LoginByMobileMailAccountHandler(int netTag) {
		super(netTag);
		_requestID = NetworkDefine.LOGINBYMOBILEMAILACCOUNT;
		_replyID = NetworkDefine.LOGINBYMOBILEMAILACCOUNT_REPLY;
	}

	@Override
	public String GetTransmitData() {
		String Session = args[0];
		MailAccount = args[1];
		MailPassword = args[2];
		// Only the account is logged here, not the password.
		UjLog.LogInfo("MailAccount : " + MailAccount);

		JSONObject params = new JSONObject();
		try {
			params.put("cmd", _requestID);
			params.put("session", Session);
			params.put("mobilemailaccount", MailAccount);
			params.put("mobilemailpassword", MailPassword);
		} catch (JSONException e) {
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
		try {
			// A nonzero status is handed to ServiceReplyResolver and nothing is stored.
			if (Integer.parseInt(resDataForHandler.getString("status")) != 0) {
				ServiceReplyResolver.StatusResolve(resDataForHandler);
				return;
			}

			code = resDataForHandler.getString("code");
			UjLog.LogInfo("API Reply Code : " + code);

			// The resolver sees every code, success included, before the success check.
			MobileMailErrorResolver.DoResolve(MobileMailPlatform.LOGIN, code);
			if (code.equals(MobileMailPlatformCode.SUCCESS)) {
				// A missing "gameaccount" throws JSONException, which is caught below before
				// anything is stored. The reported value joins both ids with a comma, so "A1" and
				// "x@y" become "A1,x@y".
				UJ_id = resDataForHandler.getString("gameaccount");
				UjLog.LogInfo("登入成功 UJ_id : " + UJ_id);

				// The account goes to both the regular and the Sys setter.
				LoginMgr.Instance().SetMobileMailAccount(MailAccount);
				LoginMgr.Instance().SetSysMobileMailAccount(MailAccount);
				if (LoginMgr.Instance().IsLoginUI()) {
					ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME, null);
				}
				
				// 上報UJ_id與信箱帳號
				 LoginMgr.Instance().RequestDispatcherSns(19,
						 UJ_id + ","+ MailAccount);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
