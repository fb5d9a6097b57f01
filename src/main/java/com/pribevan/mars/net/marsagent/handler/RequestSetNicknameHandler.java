/*
 * Sets the player's nickname on the server and, on success, updates the local copy.
 * GetTransmitData keeps args[0] in a field so the reply can apply the same value. ReplyDataHandler
 * checks the status, then stores the name in LoginMgr and calls RequestSetNickname(false). Errors
 * are only logged.
 */
package com.pribevan.mars.net.marsagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSetNicknameHandler extends NetTaskHandlerBaseForMars {

	/**
	 * Holds the requested name between sending and the reply; it stays null if the request is
	 * never built.
	 */
	String nickname = null;
	
	public RequestSetNicknameHandler(int Id) {
		super(Id);
		_requestID = NetworkDefine.REQUESTSETNICKNAME;
		_replyID = NetworkDefine.REQUESTSETNICKNAME_REPLY;
	}

	@Override	
	public String GetTransmitData() {
		nickname = args[0];
		
		JSONObject objs = new JSONObject();
		
		try {
			objs.put("cmd", _requestID);
			objs.put("session", LoginMgr.Instance().GetLoginSession());
			objs.put("nickname", nickname);
		} catch (JSONException e) {
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}

		return GetPostData(objs);
	};

	@Override	
	public void OnNetReply() {
		ReplyDataHandler();
	}
	
	public void ReplyDataHandler()
	{
		try {

			int status = Integer.parseInt(resDataForHandler.getString("status"));

			if( status != 0 )
			{
				UjLog.LogErr(UjTools.GetStringResource("SettingNicknameFail"));
			}
			else{
				// LoginMgr.Nickname is changed only after the server accepts the name, so a
				// rejected name never replaces the old one.
				LoginMgr.Nickname = nickname;
				UjLog.LogInfo(UjTools.GetStringResource("SettingNicknameFinish"));
				// Called with false after a successful change.
				LoginMgr.Instance().RequestSetNickname(false);
			}
	
		} catch (JSONException e) {	
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}

	}
	
	@Override
	public void OnNetError(String netErrorString) {

	}
	@Override
	public void OnResponseCodeError(String jsonString, int codInt) {

	}
}
