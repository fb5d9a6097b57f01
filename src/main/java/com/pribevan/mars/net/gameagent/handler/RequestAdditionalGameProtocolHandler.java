/*
 * Sends an additional game protocol command to the server and forwards each numbered reply in the
 * response to the platform agent. The constructor stores the command id and sets the inherited
 * additional-protocol flag. GetTransmitData joins the string args into one data string and wraps
 * the command, the login session and that data into JSON, which it hands to GetPostData.
 * OnNetReply passes the response body to ReplyDataHandler, which walks the "SVRCB" object by
 * consecutive numeric keys.
 */
package com.pribevan.mars.net.gameagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestAdditionalGameProtocolHandler extends NetTaskHandlerBaseForMars {

    /**
     * Command id sent in the "cmd" field of every request; it is set once, by the constructor.
     */
    private int _additional_cmd = 0;



    public RequestAdditionalGameProtocolHandler(int netTaskID, int additional_cmd)
    {
        super(netTaskID);
        _additional_cmd = additional_cmd;
        _isAdditionalProtocol = true;
    }

    @Override
    public String GetTransmitData() {

        String data_content = "";

        // Each arg is followed by a comma, so args {"a","b"} give "a,b," and an empty args array
        // gives "".
        for(String data : args)
        {
            data_content+=data;
            data_content+=",";
        }

        JSONObject params = new JSONObject();

        // If a put fails, the error is logged and the fields added before it are still posted.
        try {
            params.put("cmd", _additional_cmd);
            params.put("session", LoginMgr.Instance().GetLoginSession());
            params.put("data", data_content);
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }

        return super.GetPostData(params);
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
            boolean do_loop = true;
            int current_reply_id = 0;//reply id starts from 0
            // Replies are read as keys "0", "1", "2" and so on, in order. The first missing key
            // ends the loop, so with keys "0" and "2" the "2" reply is never read.
            while(do_loop)
            {
                if(SvrCb.has(Integer.toString(current_reply_id)))
                {
                    JSONObject reply_obj = SvrCb.getJSONObject(Integer.toString(current_reply_id));

                    // reply 51 is skipped
                    if(reply_obj.getInt("reply") == 51){
                        current_reply_id ++;
                        // continue skips the increment at the bottom of the loop, so the id goes
                        // up exactly once here as well.
                        continue;
                    }

                    // reply 56 is an error reply
                    if(reply_obj.getInt("reply") == NetworkDefine.SERVICEERROR_REPLY){
                        ServiceReplyResolver.ErrorResolve(reply_obj);
                        // break ends the walk, so replies after an error reply are not forwarded.
                        break;
                    }

                    // Every other reply object is forwarded whole, as JSON text, in a one-item
                    // array.
                    MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_ADD_PROTOCOL, new String[]{reply_obj.toString()});

                }
                else
                {
                    do_loop = false;
                }
                current_reply_id ++;
            }




        } catch (JSONException e) {

            // Malformed JSON or a missing "SVRCB" or "reply" field ends handling here; replies
            // already forwarded stay sent.
            UjLog.LogErr(this.getClass().getSimpleName(), e);

        }
    }
}
