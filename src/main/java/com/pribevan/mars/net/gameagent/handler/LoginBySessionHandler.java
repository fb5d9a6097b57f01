/*
 * Logs a player in with an existing session token and keeps the result on the handler.
 * GetTransmitData puts args[0] as the session, together with NetworkDefine.LOGIN, in a JSON
 * request, signs it with makeSignedRequest and sends it as the signedRequest form field.
 * ReplyDataHandler reads entry "0" under SVRCB and hands service errors to ServiceReplyResolver.
 * It drops replies whose type is not NetworkDefine.LOGIN_REPLY, and on code "0" it keeps the
 * player id, OS value and login time in fields.
 */
package com.pribevan.mars.net.gameagent.handler;

import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginBySessionHandler extends NetTaskHandlerBase {
	
	/**
	 * Reply values left on the handler by ReplyDataHandler; os stays 0 and the strings stay null
	 * until a successful login reply sets them.
	 */
	String replyType = null;
	String state = null;
	String playerId= null;
	int os = 0;
	String newSession = null;
	String passKey = null;
	String loginTime = null;
	
	public LoginBySessionHandler(int requestType) {
		super(requestType);
	}
	
	/**
	 * Returns signature.payload, both parts in URL-safe Base64; the HMAC-SHA256 is taken over the
	 * encoded payload with the given secret.
	 */
	public static String makeSignedRequest(byte[] list, String secret) {
		String payload = Base64Kit.Urlsafe_Encode(list);
		String signature = null;
		try {
			signature = Base64Kit.Urlsafe_Encode(UjTools.Hash_Hmac("HmacSHA256", payload, secret).getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return signature + "." + payload;
	}
	
	@Override
	public String GetTransmitData() {
		// args[0] must be the session token.
		String session = args[0];
		
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put("class", "SharedWebApi\\GameSession");
			jsonObject.put("method", "login");
			// Unlike the nickname and bind requests, this request also carries a cmd number from
			// NetworkDefine.
			jsonObject.put("cmd", NetworkDefine.LOGIN);
			jsonObject.put("session", session);
			jsonObject.put("operator", "MarsSDK");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		byte[] bytes =null;
		try {
			bytes = jsonObject.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String signedRequest = "";
		
		try {
			signedRequest = makeSignedRequest(bytes, "YOUR_WEB_API_SECRET");
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringBuilder data = new StringBuilder("");
		data.append("signedRequest=");	data.append(signedRequest);
		return data.toString();
	}
	
	@Override
	public void OnNetReply() {
		UjLog.LogInfo("ResData : " + resData);
		ReplyDataHandler(resData);
	}
	
	
	public void ReplyDataHandler(String response){
		try {
			JSONObject json_data = new JSONObject(response);
			JSONObject jsonCallback = json_data.getJSONObject("SVRCB");
			
			JSONObject new_protocol_json = jsonCallback.getJSONObject("0");
		
			replyType = new_protocol_json.getString("reply");
			
			// The service-error check runs before the type check, so an error reply is resolved
			// instead of being dropped as unexpected. The reply field is parsed as an int; a
			// non-numeric value raises NumberFormatException, which is not a JSONException, so it
			// propagates out of this method.
			if(Integer.parseInt(replyType)==NetworkDefine.SERVICEERROR_REPLY)
			{
				ServiceReplyResolver.ErrorResolve(new_protocol_json);
				return;
			}
			// Any other reply type ends processing without setting the state, id, time or OS
			// fields.
			if(Integer.parseInt(replyType) != NetworkDefine.LOGIN_REPLY)
			{
				UjLog.LogErr("Unexpected Cmd:" + Integer.toString(47));
				return;
			}
			
			state = new_protocol_json.getString("code");

			if(state.equals("0"))
			{
				// The id key here is lowercase playerid, unlike the playerId key read in the
				// nickname and bind replies.
				playerId = new_protocol_json.getString("playerid");
				
				loginTime = new_protocol_json.getString("time");
				// getInt throws JSONException if os is missing or not numeric, and by then
				// playerId and loginTime are already set.
				os = new_protocol_json.getInt("os");
				
				UjLog.LogInfo(" Login by Session Success, Player ID : "+ playerId + ", os = " + os + ", login time : " + loginTime);
			}
			else
			{
				UjLog.LogInfo(" Login by Session Fail");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void OnNetError(String szError) {
		
	}

	@Override
	public void OnResponseCodeError(String szResponseCodeError, int type) {
		
	}
}
