/*
 * Exchanges a social-platform access token for a hashed account and, on success, starts the
 * hashed-account login. GetTransmitData packs session, platform, a literal "1", "NOREGID" and the
 * token into the one "session" field. OnNetReply runs ReplyDataHandler first, then checks the
 * status field it set. Only status 0 leads to LoginByHashAccountId with the stored new-account
 * flag.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHashedAccountIdBySnsHandler extends NetTaskHandlerBaseForMars {
	String platformID = null;
	String replyType = null;
	/**
	 * An int field starts at 0 and is assigned only once "status" parses. A reply without that key
	 * leaves 0 for OnNetReply's check.
	 */
	int status;
	
	public RequestHashedAccountIdBySnsHandler(int taskID) {
		super(taskID);
		_requestID = NetworkDefine.REQUESTHASHEDACCOUNTIDBYSNS;
		_replyID = NetworkDefine.REQUESTHASHEDACCOUNTID_REPLY;
		
	}
	
	@Override
	public String GetTransmitData() {
		String session = args[0];
		String platform = args[1];
		String accessToken = args[2];
		
		JSONObject transmitData = new JSONObject();
        try {
			transmitData.put("cmd", _requestID);
			// For example, session "s", platform "3" and token "t" give "s,3,1,NOREGID,t".
			transmitData.put("session", session + "," +  platform + "," + "1" + "," + "NOREGID" + "," + accessToken);
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}

        return GetPostData(transmitData);
	}
	@Override
	public void OnNetReply() {
		ReplyDataHandler();
		
		// This runs after ReplyDataHandler, so IsNewAccount reflects the reply just stored.
		if(status == 0)
			LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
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
				// A failed status stores nothing and leaves status nonzero, so no login follows.
				return;
			}
			
			// accountid
			LoginMgr.Instance().SetAccountID(resDataForHandler.getString("0"));
			//playerid
			LoginMgr.Instance().SetPlayerID(resDataForHandler.getString("1"));
			//is new account
			LoginMgr.Instance().SetIsNewAccount(resDataForHandler.getString("2"));
			//url
			LoginMgr.Instance().SetLoginedMarsUrl(NetworkDefine.URL_MARS_SERVICE);
			
			// A missing "platformId" throws here, after the account, player, flag and URL setters
			// have run, so the Sys copies below are skipped.
			platformID = resDataForHandler.getString("platformId");
			
			LoginMgr.Instance().SetSysAccount(resDataForHandler.getString("0"));
			LoginMgr.Instance().SetSysPlayerID(resDataForHandler.getString("1"));
			
			UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
			UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
			UjLog.LogInfo("isNewAccount : " + LoginMgr.Instance().IsNewAccount());
						
		}catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		
	}
}
