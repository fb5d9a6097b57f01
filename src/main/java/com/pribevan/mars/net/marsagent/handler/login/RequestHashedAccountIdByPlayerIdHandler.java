/*
 * Looks up account data for a session and copies the reply into LoginMgr. The only request field
 * besides the command is the session from args[0]. Failure is detected through the "reply" field
 * compared with SERVICEERROR_REPLY and passed to ErrorResolve, not through "status". On success,
 * keys "0" to "3" fill the account, player, new-account flag and device ID. Account, player and
 * device ID are also written to their Sys copies.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHashedAccountIdByPlayerIdHandler extends NetTaskHandlerBaseForMars {

	/**
	 * Holds the raw reply code of the latest reply handled.
	 */
	String replyType = null;
	
	public RequestHashedAccountIdByPlayerIdHandler(int taskID) {
		super(taskID);
		_requestID = NetworkDefine.REQUESTHASHEDACCOUNTIDBYPLAYERID;
		_replyID = NetworkDefine.REQUESTHASHEDACCOUNTIDBYPLAYERID_REPLY;
		
	}

	@Override
	public String GetTransmitData() {
		
		String session = args[0];
		
		JSONObject transmitData = new JSONObject();
        try {
			transmitData.put("cmd", _requestID);
			transmitData.put("session", session);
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
			replyType = resDataForHandler.getString("reply");
			// Any parsed reply value other than the error code counts as success. A non-numeric
			// value throws NumberFormatException, which is not caught here.
			if(Integer.parseInt(replyType) == NetworkDefine.SERVICEERROR_REPLY)
			{
				ServiceReplyResolver.ErrorResolve(resDataForHandler);
			}else{
				// accountid
				LoginMgr.Instance().SetAccountID(resDataForHandler.getString("0"));
				//playerid
				LoginMgr.Instance().SetPlayerID(resDataForHandler.getString("1"));
				//is new account
				LoginMgr.Instance().SetIsNewAccount(resDataForHandler.getString("2"));
				//device id
				LoginMgr.Instance().SetDeviceID(resDataForHandler.getString("3"));
				
				
				// The new-account flag ("2") has no Sys copy in this handler.
				LoginMgr.Instance().SetSysAccount(resDataForHandler.getString("0"));
				LoginMgr.Instance().SetSysPlayerID(resDataForHandler.getString("1"));
				LoginMgr.Instance().SetSysDeviceID(resDataForHandler.getString("3"));
				
				// These logs read the values back through the getters, so they show what LoginMgr
				// now holds.
				UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
				UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
				UjLog.LogInfo("Reply_DeviceID : " + LoginMgr.Instance().DeviceID());
				UjLog.LogInfo("Reply_IsNewAccount : " + LoginMgr.Instance().IsNewAccount());
				
			}
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		
	}
	
	
}
