/*
 * Sends a signed event-data check for the logged-in player and only logs the reply.
 * GetTransmitData builds a JSON request naming a web API class and method, the operator and the
 * player ID from LoginMgr. It serializes the request to UTF-8 and passes it to makeSignedRequest,
 * and the result becomes the signedRequest form field. Network errors and response-code errors are
 * ignored.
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

public class CheckData_Test_CheckAccountID extends NetTaskHandlerBase {
	
	
	public CheckData_Test_CheckAccountID(int requestType) {
		super(requestType);
	}
	
	@Override
	public String GetTransmitData() {
		JSONObject jsonObject = new JSONObject();
		
		try {
			// The doubled backslash is a Java escape, so the class name that is sent holds a
			// single backslash.
			jsonObject.put("class", "SharedWebApi\\InquireEvent");
			jsonObject.put("method", "CheckEventData");
			jsonObject.put("operator", "MarsSDK");
			jsonObject.put("uid", LoginMgr.Instance().GetPlayerID());
			jsonObject.put("eventid", "FUN1609MJM");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		byte[] bytes = null;
		try {
			bytes = jsonObject.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String signedRequest = "";
		
		try {
			// If signing throws, signedRequest stays empty and the empty field is still sent.
			signedRequest = makeSignedRequest(bytes, "YOUR_WEB_API_SECRET");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		StringBuilder data = new StringBuilder("");
		data.append("signedRequest=");	data.append(signedRequest);
		
		UjLog.LogInfo("!!!!! CheckData_Test_CheckAccountID : " + data.toString());
		return data.toString();
	}
	
	@Override
	public void OnNetReply() {
		UjLog.LogInfo("!!!!! CheckData_Test_CheckAccountID ResData : " + resData);
		
	}
	/**
	 * Returns signature.payload: the payload is the URL-safe Base64 of the JSON bytes, and the
	 * signature is the URL-safe Base64 of the UTF-8 text from an HMAC-SHA256 over that payload
	 * with the given secret. The other game handlers repeat this routine without the logging.
	 */
	public static String makeSignedRequest(byte[] list, String secret) {
		String payload = Base64Kit.Urlsafe_Encode(list);
		UjLog.LogInfo("!!!!! EncodeData : " + payload);
		
		String signature = null;
		try {
			signature = Base64Kit.Urlsafe_Encode(UjTools.Hash_Hmac("HmacSHA256", payload, secret).getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		UjLog.LogInfo("!!!!! sig : " + signature);
		return signature + "." + payload;
	}

	@Override
	public void OnNetError(String szError) {
		
	}

	@Override
	public void OnResponseCodeError(String szResponseCodeError, int type) {
		
	}
}
