/*
 * Creates a mobile-mail account from a session, account name and password taken from args. A
 * nonzero reply status goes to ServiceReplyResolver. Otherwise, the reply's "code" is always
 * passed to MobileMailErrorResolver under CREATE_ACCOUNT. Only the SUCCESS code then shows a toast
 * and, on the login screen, a confirm-only dialog whose confirm switches the view to frame 102.
 * JSON errors are printed with printStackTrace rather than UjLog.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MobileMailErrorResolver;
import com.pribevan.mars.net.marsagent.MobileMailPlatformCode;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.view.ViewMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestMobileMailAccountHandler extends NetTaskHandlerBaseForMars
{
	/**
	 * Holds the account name from the latest GetTransmitData call. ReplyDataHandler does not read
	 * it.
	 */
	private String UJAccount = "";
	
	public RequestMobileMailAccountHandler(int taskID) 
	{
		super(taskID);
		_requestID = NetworkDefine.REQUESTMOBILEMAILACCOUNT;
		_replyID = NetworkDefine.REQUESTMOBILEMAILACCOUNT_REPLY;
	}

	@Override
	public String GetTransmitData() 
	{
		String session = args[0];
		UJAccount = args[1];
		String UjPassword = args[2];
		
		// Only the account name is logged, not the password.
		UjLog.LogInfo("UJAccount : "+UJAccount);
		
		JSONObject transmitData = new JSONObject();
		try 
		{
			transmitData.put("cmd", _requestID);
			transmitData.put("session", session);
			transmitData.put("mobilemailaccount", UJAccount);
			transmitData.put("mobilemailpassword", UjPassword);
			
		} 
		
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return GetPostData(transmitData);
	}

	@Override
	public void OnNetError(String error) 
	{
		
	}

	@Override
	public void OnNetReply() 
	{
		ReplyDataHandler();
	}

	@Override
	public void OnResponseCodeError(String error, int responseCode) 
	{
		
	}
	
	public void ReplyDataHandler()
	{
		String code = "";
		try 
		{		
			int status = Integer.parseInt(resDataForHandler.getString("status"));
			if(status != 0)
			{
				ServiceReplyResolver.StatusResolve(resDataForHandler);
				return;
			}
			else
			{
				code = resDataForHandler.getString("code");
				
				UjLog.LogInfo("API Reply Code : "+ code);
				
				// The resolver sees every code, including success, before the success check below.
				MobileMailErrorResolver.DoResolve(MobileMailPlatform.CREATE_ACCOUNT, code);
				
				// Compared with equals against the SUCCESS constant, so codes differing only in
				// case or spacing count as non-success.
				if(code.equals(MobileMailPlatformCode.SUCCESS))
				{
					UjTools.SafeToast(UjTools.GetStringResource("mailauthtoast"));
					
					if(LoginMgr.Instance().IsLoginUI())
					{
						UjAlertDialog.Event actionEvent = new UjAlertDialog.Event()
						{
							@Override
							public void OnConfirm() 
							{
								// The frame switch happens only when the user presses confirm.
								ViewMgr.Instance().SwitchFrame(102);
							}
							@Override
							public void OnCancel() 
							{
								
							}
						};
						// With the ConfirmOnly type, the empty OnCancel has nothing to do.
						UjAlertDialog.Instance().Create(UjTools.GetStringResource("mailgoregist"), actionEvent, UjAlertDialog.Type.ConfirmOnly);
					}
				}
			}
			
		} 
		
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
	}

}
