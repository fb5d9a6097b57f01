/*
 * Sends a test trade record to a web billing API and only logs what comes back. GetTransmitData
 * builds a JSON call naming the "SharedWebApi\WebBilling" class and the "SendTradeData" method. It
 * fills the player and game ids from LoginMgr and uses fixed test item values. It then signs the
 * call into "signature.payload" form and returns it as a "signedRequest" form field. The request,
 * the encoded payload, the signature and the reply are each written to the info log.
 */
package com.pribevan.mars.net.gameagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBase;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class WebBilling_Test_SendTradeData extends NetTaskHandlerBase {
    public WebBilling_Test_SendTradeData(int netTaskID) {
        super(netTaskID);
    }

    @Override
    public String GetTransmitData() {
        JSONObject params = new JSONObject();

        try {
            params.put("class", "SharedWebApi\\WebBilling");
            params.put("method", "SendTradeData");
            params.put("operator", "MarsSDK");
            params.put("gid", LoginMgr.Instance().GetPlayerID());
            // A fresh random UUID gives every call a new trade id: "testtid" followed by the
            // 36-character UUID text.
            params.put("tid", "testtid" + UUID.randomUUID().toString());
            // The item values are fixed strings, so they go out as JSON strings, not numbers.
            params.put("itemID", "-1");
            params.put("itemNum", "100");
            params.put("gameid", LoginMgr.Instance().GetGameID());
            params.put("itemType", "1");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        UjLog.LogInfo("!!!!! WebBilling_Test_SendTradeData ReqData : " + params.toString());
        byte[] s = null;
        try {
            s = params.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String result = "";
        try {
            result = makeSignedRequest(s, "YOUR_WEB_API_SECRET");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String encoded_data = "signedRequest="+result;


        UjLog.LogInfo("!!!!! WebBilling_Test_SendTradeData : " + encoded_data);
        return encoded_data;
    }

    @Override
    public void OnNetReply() {
        // The reply is logged only; it is not parsed and no message is sent on.
        UjLog.LogInfo("!!!!! WebBilling_Test_SendTradeData ResData : " + resData);
    }

    @Override
    public void OnNetError(String err_callstack) {

    }

    @Override
    public void OnResponseCodeError(String path_str, int response_code) {

    }

    /**
     * Returns sig + "." + payload, where payload is the URL-safe Base64 of the bytes and sig is
     * the URL-safe Base64 of the HMAC-SHA256 text over that payload. If the UTF-8 conversion
     * throws, sig stays null and the result begins with "null.".
     */
    public static String makeSignedRequest(byte[] playload, String secret) {
        String payload = Base64Kit.Urlsafe_Encode(playload);
        String sig = null;
        String hmacResult = "";
        UjLog.LogInfo("!!!!! EncodeData : " + payload);
        try {
            sig = Base64Kit.Urlsafe_Encode(UjTools.Hash_Hmac("HmacSHA256",payload ,secret).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        UjLog.LogInfo("!!!!! sig : " + sig);
        hmacResult = sig+"."+payload;
        return hmacResult;
    }
}
