/*
 * Uploads one log entry with its stack trace and type to the server. GetTransmitData reads three
 * positional args. No reply ID is set and every callback is empty, so the upload gives the caller
 * no result.
 */
package com.pribevan.mars.net.marsagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class SendLogToServerHandler extends NetTaskHandlerBaseForMars 
{
	
	public SendLogToServerHandler(int Id) {
		super(Id);
		_requestID = NetworkDefine.SENDLOGTOSERVER;
	}

	@Override	
	public String GetTransmitData() {
		// args must hold log text, stack trace and log type, in that order.
		String log = args[0];
		String stackTrace = args[1];
		String logType = args[2];
				
		JSONObject objs = new JSONObject();
		
		try {
			objs.put("cmd", _requestID);
			objs.put("session", LoginMgr.Instance().GetLoginSession());
			// The type is sent as a JSON number, so args[2] must be a decimal integer string.
			objs.put("l2s_type", Integer.valueOf(logType));
			objs.put("l2s_log", log);
			objs.put("l2s_stackTrace", stackTrace);
		} catch (JSONException e) {
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}

		return GetPostData(objs);
	};

	@Override	
	public void OnNetReply() {

	}
	
	@Override
	public void OnNetError(String netErrorString) {

	}
	@Override
	public void OnResponseCodeError(String jsonString, int codInt) {

	}
}
