/*
 * Requests client settings for a given session and tells the agent when they have arrived.
 * GetTransmitData sets the global CLIENT_SETTING_STATUS to 1 before building the request, and
 * OnNetReply sends the completion message without reading the reply. Network and response-code
 * errors leave the status at 1 and send no message.
 */
package com.pribevan.mars.net.marsagent.handler;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSettingsHandler extends NetTaskHandlerBaseForMars {

	public RequestSettingsHandler(int Id) {
		super(Id);
		_requestID = NetworkDefine.REQUESTSETTINGS;
		_replyID = NetworkDefine.REQUESTSETTINGS_REPLY;
	}

	@Override
	public String GetTransmitData() {
		// The status is set when the request is built, before any reply, so other code can tell a
		// settings fetch has started.
		MarsDefine.CLIENT_SETTING_STATUS = 1;
		// The session comes from args[0] rather than LoginMgr, so the caller must supply it.
		String session = args[0];

		JSONObject objs = new JSONObject();

		try {
			objs.put("cmd", _requestID);
			objs.put("session", session);
		} catch (JSONException e) {
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}

		return GetPostData(objs);
	};

	@Override
	public void OnNetReply() {
		// Only completion is signalled; the message carries an empty array and no reply data.
		MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_GET_SETTINGS_COMPLETE, new String[] {});
	}

	@Override
	public void OnNetError(String netErrorString) {
		
	}
	@Override
	public void OnResponseCodeError(String jsonString, int codeInt) {
		
	}
}
