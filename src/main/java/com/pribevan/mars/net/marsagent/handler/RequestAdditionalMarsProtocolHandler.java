/*
 * Sends a command whose number is chosen by the caller and forwards the raw reply to the agent.
 * The constructor stores that number and marks the handler as an additional protocol instead of
 * setting _requestID. GetTransmitData joins the args into one comma string, and the whole reply
 * JSON is sent on as the message payload.
 */
package com.pribevan.mars.net.marsagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestAdditionalMarsProtocolHandler extends NetTaskHandlerBaseForMars
{
	/**
	 * Command number sent as cmd in place of _requestID, which this handler never sets.
	 */
	private int _additional_cmd;
	
	public RequestAdditionalMarsProtocolHandler(int Id, int addProtocol)
	{
		super(Id);
		_additional_cmd = addProtocol;
		_isAdditionalProtocol = true;
	}

	@Override
	public String GetTransmitData() {
		
		String gas = "";
		// Each arg is followed by a comma, so {"a","b"} gives "a,b," and no args give an empty
		// string.
		for (String str : args)
		{
			gas += str;
			gas += ",";
		}
		
		JSONObject objs = new JSONObject();

		try {
			objs.put("cmd", _additional_cmd);
			objs.put("session", LoginMgr.Instance().GetLoginSession());
			objs.put("data", gas);
		} catch (JSONException e) { 	
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}
		return GetPostData(objs);
	};

	@Override
	public void OnNetReply() {
		ReplyDataHandler();
	}
	


	@Override
	public void OnNetError(String netErrorString) {
	
	}
	
	@Override
	public void OnResponseCodeError(String jsonString, int cmdInt) {
	
	}
	
	public void ReplyDataHandler()
	{
		// The reply is passed unparsed as its JSON text, so the receiver must parse it.
		MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_ADD_PROTOCOL, new String[] { resDataForHandler.toString() });
	}
}
