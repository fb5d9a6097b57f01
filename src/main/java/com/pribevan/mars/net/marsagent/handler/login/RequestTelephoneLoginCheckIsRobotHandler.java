/*
 * Builds a telephone-login request whose action is the check-is-robot step, carrying only the
 * session taken from args[0]. When the reply has status 0, the returned verifyCode is stored on
 * the TelephoneLoginPlatform singleton and a CHECK_IS_ROBOT message with "1" goes to the telephone
 * login agent. A nonzero status, a network error or a response-code error sends no message at all.
 * A JSON error is only logged.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.TelephoneLoginPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestTelephoneLoginCheckIsRobotHandler extends NetTaskHandlerBaseForMars
{
    public RequestTelephoneLoginCheckIsRobotHandler(int taskID)
    {
    	super(taskID);
    	_requestID = NetworkDefine.RequestTelephoneLoginAction;
    	_replyID = NetworkDefine.RequestTelephoneLoginAction_reply;
    }
    
    @Override
    public String GetTransmitData()
    {
    	// args must hold at least one element; with an empty array this line throws before any
    	// JSON is built.
    	String session = args[0];
    	
    	JSONObject postData = new JSONObject();
    	
    	try
		{
			postData.put("cmd", _requestID);
			postData.put("session", session);
			postData.put("action", TelephoneLoginPlatform.Action_CheckIsRobot);
		}
		catch (JSONException e)
		{
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}
    	
    	// If a put fails, the exception is only logged and the keys added before it are still
    	// posted.
    	return GetPostData(postData);
    }
    
    @Override
    public void OnNetReply()
    {
    	ReplyDataHandler();
    }

    @Override
    public void OnNetError(String errMsg)
    {
    	
    }

    @Override
    public void OnResponseCodeError(String errMsg, int resCodeData)
    {
    	
    }
    
    public void ReplyDataHandler()
    {
    	try
		{
			String status = resDataForHandler.getString("status");
			// The status arrives as a string; non-numeric text makes parseInt throw
			// NumberFormatException, which the JSONException handler below does not catch.
			int statusToInt = Integer.parseInt(status);
			
			if (statusToInt != 0) // if status != success
			{
				return;
			}
			
			String verifyCode = resDataForHandler.getString("verifyCode");
			// The code is stored before the message is sent, so a receiver of the message can
			// already read it from the platform.
			TelephoneLoginPlatform.Instance().SetIAmNotARobot(verifyCode);
			
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_TELEPHONE_LOGIN_AGENT, 
		    		TelephoneLoginPlatform.TELEPHONE_LOGIN_PLATFORM_CHECK_IS_ROBOT,
		    		new String[] {"1"});
		}
		catch (JSONException e)
		{
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}
    }
}
