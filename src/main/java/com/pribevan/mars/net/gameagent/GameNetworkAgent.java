/*
 * Maps game-agent protocol numbers to new request handlers, all sent as POST. The one-argument
 * GetHandler covers the fixed protocols 1 to 6. The two-argument form turns protocol 999 and a
 * command number into a RequestAdditionalGameProtocolHandler. Both return null for any other
 * number, including 999 passed to the fixed lookup, and each call builds a fresh handler.
 */
package com.pribevan.mars.net.gameagent;

import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.net.NetworkAgentBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.gameagent.handler.CheckData_Test_CheckAccountID;
import com.pribevan.mars.net.gameagent.handler.GetIsBindHandler;
import com.pribevan.mars.net.gameagent.handler.GetNicknameHandler;
import com.pribevan.mars.net.gameagent.handler.LoginBySessionHandler;
import com.pribevan.mars.net.gameagent.handler.RequestAdditionalGameProtocolHandler;
import com.pribevan.mars.net.gameagent.handler.SetNicknameHandler;
import com.pribevan.mars.net.gameagent.handler.WebBilling_Test_SendTradeData;

public class GameNetworkAgent extends NetworkAgentBase
{
	/**
	 * Fixed protocol numbers used by the one-argument GetHandler; each maps to exactly one handler
	 * class.
	 */
	public static final int						PROTOCOL_LOGIN_SESSION = 1;
	public static final int						PROTOCOL_WEB_BILLING_SEND_TRADEDATA = 2;
	public static final int						PROTOCOL_WEB_BILLING_CHECK_DATA = 3;
	public static final int						PROTOCOL_NICKNAME_SET = 4;
	public static final int						PROTOCOL_NICKNAME_GET = 5;
	public static final int						PROTOCOL_GET_ISBIND = 6;
	/**
	 * Accepted only by the two-argument GetHandler; it has the same value as the ApiNetworkAgent
	 * constant of this name.
	 */
	public static final int						PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS = 999;
	
	public GameNetworkAgent(String szProtocolNumberRootPath)
	{
		super(szProtocolNumberRootPath);
	}
	
	@Override
	public NetTaskHandlerBase GetHandler(final int protocol)
	{
		NetTaskHandlerBase handler = null;
		switch(protocol)
		{
			case PROTOCOL_LOGIN_SESSION:
				handler = new LoginBySessionHandler(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_WEB_BILLING_SEND_TRADEDATA:	
				handler = new WebBilling_Test_SendTradeData(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_WEB_BILLING_CHECK_DATA:
				handler = new CheckData_Test_CheckAccountID(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_NICKNAME_SET:
				handler = new SetNicknameHandler(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_NICKNAME_GET:
				handler = new GetNicknameHandler(NetworkDefine.REQUESTTYPE_POST);
				break;
			case PROTOCOL_GET_ISBIND:
				handler = new GetIsBindHandler(NetworkDefine.REQUESTTYPE_POST);
				break;
			// Unknown numbers return null, so callers must check the result before using the
			// handler.
			default:
				break;
		}
		return handler;
	}
	
	@Override
	public NetTaskHandlerBase GetHandler(final int dynamicProtocol, final int dynamicCmd)
	{
		NetTaskHandlerBase handler = null;
		switch(dynamicProtocol)
		{
		case PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS:
			// The command number is passed unchanged to the handler's constructor.
			handler = new RequestAdditionalGameProtocolHandler(NetworkDefine.REQUESTTYPE_POST, dynamicCmd);
			break;
		default:
			break;
		}
		return handler;
	}
}
