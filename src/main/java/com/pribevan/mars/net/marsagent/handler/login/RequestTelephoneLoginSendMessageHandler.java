/*
 * Sends the verify-and-send-message action with the session, verify code and telephone number,
 * read from args[0] to args[2] in that order. On a status-0 reply it turns the server's remaining
 * lifetime into an absolute expiry time. It stores that expiry and the server's message count,
 * resets the failed-verify count, and then posts SEND_MESSAGE_RESULT "1". On any nonzero status it
 * posts "0" instead. For status 4 it first marks the daily message count as used up. Network and
 * response-code errors post nothing.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.TelephoneLoginPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestTelephoneLoginSendMessageHandler extends NetTaskHandlerBaseForMars
{
	/**
	 * The one reply status that, besides failing, sets the local message count to
	 * TelephoneLoginPlatform.DailyMessageCount.
	 */
	private final static int STATUS_CAN_NOT_SEND_MESSAGE_TODAY = 4;
	
    public RequestTelephoneLoginSendMessageHandler(int taskID)
    {
    	super(taskID);
    	_requestID = NetworkDefine.RequestTelephoneLoginAction;
    	_replyID = NetworkDefine.RequestTelephoneLoginAction_reply;
    }
    
    @Override
    public String GetTransmitData()
    {
    	String session = args[0];
    	String verifyCode = args[1];
    	String telephoneNumber = args[2];
    	
    	JSONObject postData = new JSONObject();
    	
    	try
		{
			postData.put("cmd", _requestID);
			postData.put("session", session);
			postData.put("action", TelephoneLoginPlatform.Action_VerifyAndSendMessage);
			postData.put("verifyCode", verifyCode);
			postData.put("telephoneNumber", telephoneNumber);
		}
		catch (JSONException e)
		{
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}
    	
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
			int statusToInt = Integer.parseInt(status);
			
			if (statusToInt != 0) // if status != success
			{
				// Other nonzero statuses leave the stored message count untouched and only send
				// the "0" result.
				if (statusToInt == STATUS_CAN_NOT_SEND_MESSAGE_TODAY)
				{
					// if can not send message today
					TelephoneLoginPlatform.Instance().SetMessageCount(TelephoneLoginPlatform.DailyMessageCount);
				}
				
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_TELEPHONE_LOGIN_AGENT, 
				        TelephoneLoginPlatform.TELEPHONE_LOGIN_PLATFORM_SEND_MESSAGE_RESULT,
				        new String[] {"0"});
				
				return;
			}
			
			TelephoneVerify verifyMgr = TelephoneVerify.Instance();
			long currentTime = verifyMgr.GetSystemSecond();
			// Both expiry and messageCount are numeric strings; a missing key throws JSONException
			// and nothing is stored, while non-numeric text throws an uncaught
			// NumberFormatException.
			long verifyCodeRemainTimeInSecond = Long.parseLong(resDataForHandler.getString("expiry"));
			// Example: GetSystemSecond returns 1000 and the reply's expiry is "300", so 1300 is
			// stored as the expiry.
			long verifyCodeExpiry = currentTime + verifyCodeRemainTimeInSecond;
			int messageCount = Integer.parseInt(resDataForHandler.getString("messageCount"));
			
			TelephoneLoginPlatform.Instance().SetVerifyCodeExpiry(verifyCodeExpiry);
			TelephoneLoginPlatform.Instance().SetMessageCount(messageCount);
			// A fresh code is being sent, so earlier failed verifications stop counting against
			// it.
			TelephoneLoginPlatform.Instance().SetVerifyMessageFailedCount(0); // reset failed count
			
			// All three setters run before this message, so its receiver sees the updated expiry
			// and counts.
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_TELEPHONE_LOGIN_AGENT, 
			        TelephoneLoginPlatform.TELEPHONE_LOGIN_PLATFORM_SEND_MESSAGE_RESULT,
			        new String[] {"1"});
		}
		catch (JSONException e)
		{
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}
    }
}
