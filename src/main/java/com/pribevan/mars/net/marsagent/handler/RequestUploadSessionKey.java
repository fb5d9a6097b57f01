/*
 * Asks the server for a session key and gives it to DSSManager. The request carries only the login
 * session. OnNetReply stores sessionKey only when status is 0; a nonzero status, a network error
 * or a response-code error all leave DSSManager's key unchanged.
 */
package com.pribevan.mars.net.marsagent.handler;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUploadSessionKey extends NetTaskHandlerBaseForMars {
	
	public RequestUploadSessionKey(int Id) {
		super(Id);
		_requestID = NetworkDefine.RequestUploadSessionKey;
		_replyID = NetworkDefine.RequestUploadSessionKey_reply;
	}

	@Override
	public String GetTransmitData() {
		
		JSONObject objs = new JSONObject();
		
		try {
			objs.put("cmd", _requestID);
			objs.put("session", LoginMgr.Instance().GetLoginSession());
		} catch (JSONException e) {
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}

		return GetPostData(objs);
	}

	@Override
	public void OnNetReply() {
		try {

			int status = Integer.parseInt(resDataForHandler.getString("status"));

			// A nonzero status does nothing, so any previously set key stays in use.
			if (status != 0) {
			} else {
				final String sessionKey = resDataForHandler.getString("sessionKey");
				// The key is read before the call, so a reply missing sessionKey throws
				// JSONException and nothing is stored.
				DSSManager.Instance().SetSessionKey(sessionKey);
			}
		} catch (JSONException e) {
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}
	}

	@Override
	public void OnNetError(String netErrorString) {
	
	}

	@Override
	public void OnResponseCodeError(String jsonString, int codeInt) {
		
	}
}
