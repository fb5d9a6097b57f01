/*
 * The second version of the one-click hashed-account request. It sends the same fields as the
 * first version under a different command. On a status-0 reply with platformId 9, it stores the
 * account, player, new-account flag, a required password from "3", the service URL and Sys copies.
 * An optional password version comes from "4". New accounts set the static
 * LoginMgr.ShowSuccessFrame flag before LoginByHashAccountId starts the verification flow. Any
 * other platform is logged and dropped.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHashedAccountIdV2Handler extends NetTaskHandlerBaseForMars {
	
	String platformID = null;
	int status;
	
	public RequestHashedAccountIdV2Handler(int taskID) {
		super(taskID);
		_requestID = NetworkDefine.REQUESTHASHEDACCOUNTIDV2;
		_replyID = NetworkDefine.REQUESTHASHEDACCOUNTID_REPLY;
		
	}
	
	@Override
	public String GetTransmitData() {
		
		String session = args[0];       // loginsession
		String platform = args[1];
		
		JSONObject transmitData = new JSONObject();
        try {
			transmitData.put("cmd", _requestID);
			transmitData.put("session", session);
			transmitData.put("f", platform);
			transmitData.put("regid", "NOREGID");
			
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}

        return GetPostData(transmitData);
	}
	@Override
	public void OnNetReply() {
		ReplyDataHandler();
	}
	
	@Override
	public void OnNetError(String error) {

	}
	@Override
	public void OnResponseCodeError(String error, int responseCode) {
		
	}

	public void ReplyDataHandler()
	{
		try {
			status = Integer.parseInt(resDataForHandler.getString("status"));
			if(status != 0)
			{
				ServiceReplyResolver.StatusResolve(resDataForHandler);
				return;
			}
			
			// A non-numeric platformId throws NumberFormatException, which the JSONException catch
			// does not handle.
			platformID = resDataForHandler.getString("platformId");
			// 9: one-click platform
			if(Integer.parseInt(platformID) != 9)
			{
				// Returning here leaves LoginMgr untouched and starts no login.
				UjLog.LogErr("NG... platform is not onclick (platformID = " + platformID + ")");
				return;
			}
			else
			{
				// accountid
				LoginMgr.Instance().SetAccountID(resDataForHandler.getString("0"));
				//playerid
				LoginMgr.Instance().SetPlayerID(resDataForHandler.getString("1"));
				//is new account
				LoginMgr.Instance().SetIsNewAccount(resDataForHandler.getString("2"));

				// password
				LoginMgr.Instance().SetOnClickPassword(resDataForHandler.getString("3"));
				
				//url
				LoginMgr.Instance().SetLoginedMarsUrl(NetworkDefine.URL_MARS_SERVICE);
				
				// The password was read with getString just above, so a missing "3" throws before
				// this point. The account, player and flag stay set, but the URL and Sys copies
				// are not.
				LoginMgr.Instance().SetSysAccount(resDataForHandler.getString("0"));
				LoginMgr.Instance().SetSysPlayerID(resDataForHandler.getString("1"));
				
				// password version
				if(resDataForHandler.optString("4", null) != null)
				{
					// When "4" is absent, both password versions keep their earlier values.
					LoginMgr.Instance().SetPasswordVersion(resDataForHandler.getString("4"));
					LoginMgr.Instance().SetSysPasswordVersion(resDataForHandler.getString("4"));
				}
				
				UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
				UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
				UjLog.LogInfo("isNewAccount : " + LoginMgr.Instance().IsNewAccount());
				
				if(LoginMgr.Instance().IsNewAccount())
				{
					// A static flag set only to true here and never cleared in this handler. It is
					// set before the login call so that call can see it.
					LoginMgr.ShowSuccessFrame = true;
				}
				
				// 如果成功則直接進入驗證流程
				LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
			}
			
		}catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		
	}

}
