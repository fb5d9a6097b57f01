/*
 * Sends an accCreate form request that carries an MD5 check key, then logs the server's code and
 * message. GetTransmitData reads the account and password from args and builds the key from the
 * game id, the credentials and a timestamp. It then writes a form body in which the account and
 * password are URL-encoded. OnNetReply decrypts the reply with NetworkDefine.Decrypt_Reply before
 * ReplyDataHandler parses it.
 */
package com.pribevan.mars.net.apiagent.handler;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.net.NetworkDefine;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUJAccountIdBySnsHandler extends NetTaskHandlerBase
{
	public RequestUJAccountIdBySnsHandler(int requestType)
	{
		super(requestType);
	}

	@Override
	public String GetTransmitData()
	{
		
		// args must hold at least two entries, account then password; fewer throw
		// ArrayIndexOutOfBoundsException.
		String UJ_account		=	args[0];
		String UJ_password		=	args[1];
		
		String TimeStamp      	= UjTools.GetTimeStamp();
		String gameID 			= UjTools.GetMetaData("UJ_gameid");
		String IP			   	= UjTools.GetIPv4Address();
		// The key covers the raw, unencoded account and password in this exact order with a
		// constant suffix; reordering the parts or encoding them first gives a different key.
		String hashData			= gameID + UJ_account + UJ_password + TimeStamp + "aAQcZXBEZqS3PZ6ZJlUD";
		String CheckKey			= UjTools.MD5_Encrypt(hashData);
		
		UjLog.LogInfo("UJAccount : " + UJ_account);
		UjLog.LogInfo("TimeStamp : " + TimeStamp);
		UjLog.LogInfo("GameID : " + gameID);
		UjLog.LogInfo("IP : " + IP);
		UjLog.LogInfo("CheckKey : " + CheckKey);
		        
		StringBuilder data = new StringBuilder("");
		try
		{
			
			data.append("sn=");		data.append("accCreate");
			data.append("&gameid=");		data.append(gameID);
			// Only the account and password are URL-encoded; the game id, IP and timestamp are
			// appended as they are, and suid is sent empty.
			data.append("&account=");		data.append(URLEncoder.encode(UJ_account, "UTF-8"));
			data.append("&password=");		data.append(URLEncoder.encode(UJ_password, "UTF-8"));
			data.append("&srctype=");		data.append("0");
			data.append("&suid=");
			data.append("&ip=");			data.append(IP);
			data.append("&time=");	data.append(TimeStamp);
			data.append("&checkkey=");		data.append(CheckKey);
			
		}
		catch (Exception e)
		{
			// URLEncoder throws here only for an unsupported charset, and every Java platform
			// supports UTF-8; if it did fail, the partial body built so far would still be
			// returned.
			exception=("RequestMobileMailAccountHandler GetTransmitData Exception=" + e.toString());
			System.out.println("RequestMobileMailAccountHandler GetTransmitData Exception=" + e.toString());
			
		}
		
		return data.toString();
	}

	@Override
	public void OnNetReply() {
		// The reply is decrypted first, so both the logged text and the parsed text are the plain
		// reply.
		resData = NetworkDefine.Decrypt_Reply(resData);
			UjLog.LogInfo("ResData : " + resData);
			ReplyDataHandler(resData);
		}
	
	public void ReplyDataHandler(String response)
	{
		
    	String code = null;
    	String msg = null;
    	
    	try{
    		// If parsing fails, code and msg stay null, or only code is set, and those values are
    		// logged; the reply has no other effect.
    		JSONObject json_data = new JSONObject(response);
    		code = json_data.getString("code");
    		msg = json_data.getString("msg");
    	}
    	catch (JSONException e)
    	{
				e.printStackTrace();
    	}
		
		UjLog.LogInfo("API Reply Code : " + code);
		UjLog.LogInfo("API Reply msg : " + msg);                             	
		
	}

	@Override
	public void OnNetError(String szError) {
		
	}

	@Override
	public void OnResponseCodeError(String szResponseCodeError, int type) {
		
	}
	
}
