/*
 * Changes the password tied to the player id. GetTransmitData posts the new password and its
 * confirmation with LoginMgr's login session. On a zero status, ReplyDataHandler updates the
 * stored password version and clears the one-click password. It then notifies the Mars agent and,
 * in the login UI, moves to either the user-center frame or the success frame. Network and
 * response-code errors are ignored.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPlayerIdPasswordHandler extends NetTaskHandlerBaseForMars {

	public ModifyPlayerIdPasswordHandler(int netTag) {
		super(netTag);
		_requestID = NetworkDefine.MODIFYPLAYERIDPASSWORD;
		_replyID = NetworkDefine.MODIFYPLAYERIDPASSWORD_REPLY;
	}

	@Override
	public String GetTransmitData() {
		// Callers must supply two args: the password at index 0 and its confirmation at index 1.
		String password = args[0];
		String confirmPassword = args[1];
		JSONObject params = new JSONObject();
		try {
			params.put("cmd", _requestID);
			params.put("session", LoginMgr.Instance().GetLoginSession());
			params.put("password", password);
			params.put("confirmPassword", confirmPassword);
		}
		catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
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
			int replyStatus = Integer.parseInt(resDataForHandler.getString("status"));
			// Any nonzero status is resolved by ServiceReplyResolver and nothing is changed.
			if (replyStatus != 0) {
				ServiceReplyResolver.StatusResolve(resDataForHandler);
				return;
			}
			
			// The success toast appears only when the reply echoes a "password" key.
			if (resDataForHandler.has("password")) {
				UjTools.SafeToast(UjTools.GetStringResource("PasswordModifySuccess"));
			}
			// Without "pwd_version", the previously stored version is kept.
			if(resDataForHandler.has("pwd_version")){
				LoginMgr.Instance().SetPasswordVersion(resDataForHandler.getString("pwd_version"));	
				LoginMgr.Instance().SetSysPasswordVersion(resDataForHandler.getString("pwd_version"));
			}
			
			// The one-click password is cleared on every successful reply.
			LoginMgr.Instance().SetOnClickPassword("");
				
			// replyStatus is always 0 here, so the first value sent is "0". optString returns ""
			// when "password" is absent.
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_MODIFY_SUCCESS, new String[] { Integer.toString(replyStatus), resDataForHandler.optString("password") });
			if (LoginMgr.Instance().IsLoginUI()) {
				// With ShowSuccessFrame off, frame 111 opens. Otherwise the screenshot flag is set
				// and frame 110 receives the returned password.
				if (!LoginMgr.ShowSuccessFrame) {
					ViewMgr.Instance().SwitchFrame(111);				
				}
				else {
					LoginMgr.DoScreenshot = true; // 標記允許進行截圖
					Object[] param = {resDataForHandler.optString("password")};
					ViewMgr.Instance().SwitchFrame(110, param);
				}
			}
		} 
		catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}
}
