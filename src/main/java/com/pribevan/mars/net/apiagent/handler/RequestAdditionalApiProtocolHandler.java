/*
 * Builds a POST body for a server-defined extra command and turns each entry of the reply into an
 * add-protocol message. GetTransmitData puts the command number, the current login session and the
 * joined args into a JSON object and passes it to GetPostData. OnNetReply hands the raw reply to
 * ReplyDataHandler. That method walks the numbered entries under SVRCB and forwards each accepted
 * one to the Mars platform agent through MarsMain.
 */
package com.pribevan.mars.net.apiagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestAdditionalApiProtocolHandler extends NetTaskHandlerBaseForMars{
	
	/**
	 * Command number supplied by the dynamic GetHandler lookup and sent as the cmd field.
	 */
	private int _additional_cmd;
	public RequestAdditionalApiProtocolHandler(int requestType, int dynamic_cmd) {
		super(requestType);
		_additional_cmd = dynamic_cmd;
		// Inherited flag that marks this handler as a dynamically added protocol.
		_isAdditionalProtocol = true;
	}
	
	
	@Override
	public String GetTransmitData() {
		
		String dataString = "";
		// Each argument is followed by a comma, so args {"a","b"} give "a,b," and an empty args
		// array gives an empty string.
		for (String arg : args) {
			dataString += arg;
			
			dataString+=",";
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", _additional_cmd);
			jsonObject.put("session", LoginMgr.Instance().GetLoginSession());
			jsonObject.put("data", dataString);
			
			
		} catch (JSONException ex) {
			// A failed put is only logged, and the partly filled object is still posted.
			UjLog.LogErr(getClass().getSimpleName(), ex);
		}
		return GetPostData(jsonObject);
	}
	
	@Override
	public void OnNetReply() {
		UjLog.LogInfo("ResData : " + resData);
		ReplyDataHandler(resData);
	}

	@Override
	public void OnNetError(String szError) {
		
	}

	@Override
	public void OnResponseCodeError(String szResponseCodeError, int type) {
		
	}
	
	public void ReplyDataHandler(String response)
	{
    	try
    	{
    		JSONObject json_data = new JSONObject(response);
    		JSONObject jsonCallback = json_data.getJSONObject("SVRCB");
    		
    		// Entries are keyed "0", "1", ... until the first missing index
    		boolean endJson = false;
    		// The loop ends only at the first missing index or on a return, so entries after a gap
    		// are ignored: with keys 0, 1 and 3, only 0 and 1 are read.
    		for(int i=0; endJson == false; i++)
    		{
    			if(jsonCallback.has(Integer.toString(i)))
    			{
    				JSONObject new_protocol_json = jsonCallback.getJSONObject(Integer.toString(i));
    				
    		    	int replycode = new_protocol_json.getInt("reply");
    		    	// Entries with reply 51 are not forwarded; continue still advances i, so the
    		    	// next index is checked.
    		    	if(replycode == 51)
    		    	{
    		    		continue;
    		    	}
    		    	else if(replycode == NetworkDefine.SERVICEERROR_REPLY)
    		    	{
    		    		// A service error stops the walk, so later entries are not forwarded,
    		    		// though earlier ones already were.
    		    		ServiceReplyResolver.ErrorResolve(new_protocol_json);
						return;
    		    	}
    		    
    		    	// Each remaining entry is sent as its full JSON text, one message per entry.
    		    	MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT,
		    				MarsPlatform.MARS_PLATFORM_MSG_ADD_PROTOCOL,
	    					new String[] {new_protocol_json.toString()});
    			}
    			else
    				endJson = true;
    		}
    	}
    	catch(JSONException e)
    	{
    		// Any JSON failure, such as a missing SVRCB object or a non-integer reply, ends the
    		// walk after whatever entries were already forwarded.
    		UjLog.LogErr(getClass().getSimpleName(), e);
    	}
	}

}
