/*
 * Fetches a player's nickname from the game web API, stores it in LoginMgr's static Nickname field
 * and shows a toast with the result. The request is a JSON object with args[0] as playerId, signed
 * by makeSignedRequest and sent as the signedRequest form field. OnNetReply passes the reply to
 * ReplyDataHandler, which reads entry "0" under SVRCB and branches on its code.
 */
package com.pribevan.mars.net.gameagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBase;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNicknameHandler extends NetTaskHandlerBase {
	
	/**
	 * Parsed reply values kept on the handler; playerId is filled only when the code is "0".
	 */
	String replyType = null;
	String state = null;
	String playerId= null;
	public GetNicknameHandler(int requestType) {
		super(requestType);
	}
	
	/**
	 * Returns signature.payload: the payload is the URL-safe Base64 of the request bytes, and the
	 * signature is the URL-safe Base64 of the UTF-8 form of the HMAC-SHA256 text computed over the
	 * payload with the secret.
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
		// The player ID must be at index 0 of args.
		String uId	 = args[0];
		
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put("class", "SharedWebApi\\GameSession");
			jsonObject.put("method", "getNickname");
			jsonObject.put("playerId", uId);			
			jsonObject.put("operator", "MarsSDK");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UjLog.LogInfo("ReqData : " + jsonObject.toString());
		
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
	
	public void ReplyDataHandler(String response)
	{
		
		try {
			JSONObject json_data = new JSONObject(response);
			JSONObject jsonCallback = json_data.getJSONObject("SVRCB");
			
			// Only the first entry is read, and any missing field throws JSONException; that path
			// only logs, so no toast is shown.
			JSONObject new_protocol_json = jsonCallback.getJSONObject("0");
			replyType = new_protocol_json.getString("reply");

			state = new_protocol_json.getString("code");
			
			if(state.equals("0"))
			{
				playerId = new_protocol_json.getString("playerId");
				// Nickname is a static field of LoginMgr rather than a field of its instance, so
				// every reader sees the same value.
				LoginMgr.Nickname =  new_protocol_json.getString("nickname");
				UjLog.LogInfo(" Get Nickname Success, Player ID : "+ playerId + ", nickname : "
				+ LoginMgr.Nickname);
				
				UjTools.SafeToast(UjTools.GetStringResource("LoadingNicknameFinish"));
			}
			else
			{
				UjLog.LogInfo(" Get Nickname Fail, code = "+ state);
				// On failure the toast shows the resource text with the code appended after a
				// colon; for example, code 3 gives the text followed by ":3".
				UjTools.SafeToast(UjTools.GetStringResource("LoadingNicknameFail")+":"+state);
			}
			
		}
		catch(JSONException e)
		{
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		
	}

	@Override
	public void OnNetError(String szError) {
		
	}

	@Override
	public void OnResponseCodeError(String szResponseCodeError, int type) {
		
	}
}
