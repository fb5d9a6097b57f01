/*
 * Sends the verify-message-and-login action with the session, verify code and telephone number
 * from args[0] to args[2], plus a fixed regID. A nonzero reply status posts VERIFY_MESSAGE_RESULT
 * "0". On status 0 it copies the numbered fields of the reply's "data" object into LoginMgr. It
 * sets both the login-time values and the Sys copies shared by login and logout, and the password
 * version is copied only when present. Next it flags the success frame for new accounts and posts
 * "1". Finally it starts LoginByHashAccountId.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.TelephoneLoginPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestTelephoneLoginVerifyMessageHandler extends NetTaskHandlerBaseForMars
{
    public RequestTelephoneLoginVerifyMessageHandler(int taskID)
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
			postData.put("action", TelephoneLoginPlatform.Action_VerifyMessageAndLogin);
			postData.put("verifyCode", verifyCode);
			postData.put("telephoneNumber", telephoneNumber);
			// regID is always the literal "NOREGID" for this action.
			postData.put("regID", "NOREGID");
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
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_TELEPHONE_LOGIN_AGENT, 
                        TelephoneLoginPlatform.TELEPHONE_LOGIN_PLATFORM_VERIFY_MESSAGE_RESULT,
                        new String[] {"0"});
				
				return;
			}
			
			// A missing "data" object throws JSONException; the handler below only logs it, so no
			// result message is sent either way.
			JSONObject playerInfo = resDataForHandler.getJSONObject("data");
			
			/* playerInfo keys
	    		"0": AccountID
	    		"1": PlayerID
	    		"2": IsNewAccount
	    		"3": OnClickPassword
	    		"4": password version
	    	 */
			
			LoginMgr.Instance().SetAccountID(playerInfo.getString("0"));
	        // Keys are read in order "0" to "3"; if a later key is missing, the setters already
	        // run keep their new values and nothing after the failing read happens.
	        LoginMgr.Instance().SetPlayerID(playerInfo.getString("1"));
	        LoginMgr.Instance().SetIsNewAccount(playerInfo.getString("2"));
	        LoginMgr.Instance().SetOnClickPassword(playerInfo.getString("3"));
	        LoginMgr.Instance().SetLoginedMarsUrl(NetworkDefine.URL_MARS_SERVICE);
	        
	        //紀錄這次登入的AccountID和PlayerID
	        //把值設為Login Logout時共用的SysParam
	        LoginMgr.Instance().SetSysAccount(playerInfo.getString("0"));
	        LoginMgr.Instance().SetSysPlayerID(playerInfo.getString("1"));
	        
	        // Key "4" is optional; when it is absent, both password-version values keep what they
	        // held before.
	        if( playerInfo.optString("4", null) != null ){
	        	//取得伺服器端密碼版本
	        	LoginMgr.Instance().SetPasswordVersion(playerInfo.getString("4"));
	        	LoginMgr.Instance().SetSysPasswordVersion(playerInfo.getString("4"));
	        }
	        
	        if(LoginMgr.Instance().IsNewAccount())
	    	{
	    		// ShowSuccessFrame is a static flag that this code only sets to true and never
	    		// clears.
	    		LoginMgr.ShowSuccessFrame = true;
	    	}
	        
	        // The "1" result is posted before the login starts, and that login is passed the
	        // IsNewAccount value just read from key "2".
	        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_TELEPHONE_LOGIN_AGENT, 
                    TelephoneLoginPlatform.TELEPHONE_LOGIN_PLATFORM_VERIFY_MESSAGE_RESULT,
                    new String[] {"1"});
			
			// verify success!! do telephone login now
	        LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
		}
		catch (JSONException e)
		{
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}
    }
}
