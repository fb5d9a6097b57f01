/*
 * Asks the server to send a verify code for the phone-verification pass, using only the login
 * session with action 1. The request needs no arguments. A successful reply supplies the code's
 * expiry time, which is stored in the TelephoneVerify singleton before the status change and the
 * code-sending result are sent. RequestDoTelephoneVerifyPass then submits the received code with
 * action 2.
 */
package com.pribevan.mars.net.marsagent.handler.telephone;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestTelephoneVerifyPass extends NetTaskHandlerBaseForMars
{
    public RequestTelephoneVerifyPass(int reqID)
    {
        super(reqID);

        this._requestID = NetworkDefine.RequestTelephonePassAction;
        this._replyID = NetworkDefine.RequestTelephonePassAction_reply;
    }

    @Override
    public String GetTransmitData()
    {
        JSONObject jsonParam = new JSONObject();
        try
        {
            jsonParam.put("cmd", this._requestID);
            jsonParam.put("session", LoginMgr.Instance().GetLoginSession());
            // Action 1 requests a new code. No phone number is sent, so the server is expected to
            // use the one already bound to the session.
            jsonParam.put("action", 1);
        }
        catch(JSONException e)
        {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }

        return GetPostData(jsonParam);
    }

    @Override
    public void OnNetReply()
    {
        try
        {
            int iStatus = (Integer.parseInt(this.resDataForHandler.getString("status")));
            if(iStatus != 0)
            {
                // Pass-step failures go through the same SendSendVerifyCodeResult channel as
                // bind-step failures, carrying the raw status code.
                TelephoneVerify.Instance().SendSendVerifyCodeResult(iStatus);
                return;
            }

            // With status 0, the expiry is stored first, and the result call that follows passes 0
            // as the success code.
            int iExpiryTime = (Integer.parseInt(this.resDataForHandler.getString("verifyCodeExpiryTime")));

            //Set verify code expiry time
            TelephoneVerify.Instance().SetVerifyCodeExpiryTime(iExpiryTime);

            //Send telephone verify status changed
            TelephoneVerify.Instance().SendTelephoneVerifyStatus();

            //Send telephone verify code sending result
            TelephoneVerify.Instance().SendSendVerifyCodeResult(iStatus);
        }
        catch(JSONException e)
        {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }

    /**
     * Network errors leave TelephoneVerify unchanged and send nothing.
     */
    @Override
    public void OnNetError(String apiEcho)
    {

    }

    @Override
    public void OnResponseCodeError(String errorCode, int errorNo)
    {

    }
}
