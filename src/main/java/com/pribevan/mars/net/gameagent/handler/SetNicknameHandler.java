/*
 * Asks a web API to set a player's nickname and shows the outcome to the user in a toast.
 * GetTransmitData takes the player id and nickname from args[0] and args[1] and builds a JSON call
 * naming the "SharedWebApi\GameSession" class and the "setNickname" method. It then returns that
 * call as a signed "signedRequest" form field. OnNetReply passes the body to ReplyDataHandler,
 * which reads reply "0" of "SVRCB" and stores its reply type, its code and, on success, the player
 * id in the fields.
 */
package com.pribevan.mars.net.gameagent.handler;

import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBase;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SetNicknameHandler extends NetTaskHandlerBase {

    /**
     * Set by ReplyDataHandler from the parsed reply; all three stay null until a reply has been
     * read.
     */
    String replyType = null;
    String state = null;
    String playerId = null;

    public SetNicknameHandler(int netTaskID) {
        super(netTaskID);
    }

    /**
     * Builds "signature.payload". The payload is the URL-safe Base64 of the bytes. The signature
     * is the URL-safe Base64 of the UTF-8 text that the HMAC-SHA256 helper returns for the encoded
     * payload and the secret, so the HMAC covers the encoded text, not the raw bytes.
     */
    public static String makeSignedRequest(byte[] playload, String secret) {
        String payload = Base64Kit.Urlsafe_Encode(playload);
        String sig = null;
        String hmacResult = "";

        try {
            sig = Base64Kit.Urlsafe_Encode(UjTools.Hash_Hmac("HmacSHA256",payload ,secret).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        hmacResult = sig+"."+payload;
        return hmacResult;
    }

    @Override
    public String GetTransmitData() {
        // args must hold at least two entries; with fewer, the array access throws.
        String playerId = args[0];
        String nickname = args[1];

        JSONObject params = new JSONObject();

        try {
            // The doubled backslash in Java source sends a single backslash in the class name.
            params.put("class", "SharedWebApi\\GameSession");
            params.put("method", "setNickname");
            params.put("playerId", playerId);
            params.put("nickname", nickname);
            params.put("operator", "MarsSDK");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UjLog.LogInfo("ReqData : " + params.toString());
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

        // The whole signed string becomes the value of the single "signedRequest" form field.
        return "signedRequest="+result;
    }

    @Override
    public void OnNetReply() {
        UjLog.LogInfo("ResData : " + resData);
        ReplyDataHandler(resData);
    }

    @Override
    public void OnNetError(String err_callstack) {

    }

    @Override
    public void OnResponseCodeError(String path_str, int response_code) {

    }


    public void ReplyDataHandler(String resData)
    {
        try {
            JSONObject MainJsonObj = new JSONObject(resData);
            JSONObject SvrCb = MainJsonObj.getJSONObject("SVRCB");


            // Only the first reply, key "0", is examined.
            JSONObject reply_obj = SvrCb.getJSONObject("0");
            replyType = reply_obj.getString("reply");
            state = reply_obj.getString("code");

            // Code "0" means success. Any other code is shown after the failure text and a colon;
            // for code 3 the toast ends in ":3".
            if (state.equals("0")) {
                playerId = reply_obj.getString("playerId");
                String nickname = reply_obj.getString("nickname");
                UjLog.LogInfo(" Set Nickname Success, Player ID : " + playerId + ", nickname : " + nickname);
                UjTools.SafeToast(UjTools.GetStringResource("SettingNicknameFinish"));

            } else {
                UjLog.LogInfo(" Set Nickname Fail, code = " + state);
                String showmsg = UjTools.GetStringResource("SettingNicknameFail");
                UjTools.SafeToast(showmsg + ":" + state);

            }

        } catch (JSONException e) {

            UjLog.LogErr(this.getClass().getSimpleName(), e);

        }
    }


}
