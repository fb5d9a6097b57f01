/*
 * Chooses request handlers for the API agent's protocol numbers. A static protocol lookup only
 * raises the wait-progress dialog and returns no handler. The dynamic lookup maps protocol 999 and
 * a command number to a new RequestAdditionalApiProtocolHandler sent as a POST.
 */
package com.pribevan.mars.net.apiagent;

import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.net.NetworkAgentBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.apiagent.handler.RequestAdditionalApiProtocolHandler;

public class ApiNetworkAgent extends NetworkAgentBase {
	
	/**
	 * Dynamic protocol number accepted by the two-argument GetHandler; GameNetworkAgent defines a
	 * constant of the same name with the same value.
	 */
	public static final int						PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS = 999;
	
	/**
	 * Form field names; every one but NEWPASSWORD matches a key that
	 * RequestUJAccountIdBySnsHandler writes into its request body.
	 */
	public static final String					SN = "sn";
	public static final String					GAMEID = "gameid";
	public static final String					ACCOUNT = "account";
	public static final String					PASSWORD = "password";
	public static final String					SUID = "suid";
	public static final String					SRCTYPE = "srctype";
	public static final String					IP = "ip";
	public static final String					TIME = "time";
	public static final String					CHECKKEY = "checkkey";
	public static final String					NEWPASSWORD = "newpassword";
	
	public ApiNetworkAgent(String szProtocolNumberRootPath)
	{
		super(szProtocolNumberRootPath);
	}
	
	@Override
	public NetTaskHandlerBase GetHandler(final int protocol)
	{
		// The dialog is shown for every protocol number before null is returned, and nothing in
		// this method hides it again.
		WaitProgress.Instance().SetProgressMessage("正在驗證中 ...");
		WaitProgress.Instance().ShowProgress();
		
		// No static protocols are handled by this agent
		return null;
	}
	
	@Override
	public NetTaskHandlerBase GetHandler(final int dynamicProtocol, final int dynamicCmd)
	{
		NetTaskHandlerBase handler = null;
		switch(dynamicProtocol)
		{
			case PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS:
				handler = new RequestAdditionalApiProtocolHandler(NetworkDefine.REQUESTTYPE_POST, dynamicCmd);
				break;
			default:
				break;
		}
		return handler;
	}
}
