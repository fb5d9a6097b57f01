/*
 * Starts a phone binding by sending the user's phone number under the bind command with action 1.
 * The reply gives the verify code's expiry time, which is stored in the TelephoneVerify singleton
 * before listeners are notified. A non-zero reply status is passed on as-is through
 * SendSendVerifyCodeResult, so callers get the server's code rather than a boolean.
 * RequestDoTelephoneBind completes the binding with action 2 and the received code.
 */
package com.pribevan.mars.net.marsagent.handler.telephone;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestStartTelephoneBind extends NetTaskHandlerBaseForMars
{
    public RequestStartTelephoneBind(int reqID)
    {
        super(reqID);

        this._requestID = NetworkDefine.RequestTelephoneBindAction;
        this._replyID = NetworkDefine.RequestTelephoneBindAction_reply;
    }

    @Override
    public String GetTransmitData()
    {
        // args[0] must hold the phone number to bind.
        String telephoneNumber = this.args[0];

        JSONObject jsonParam = new JSONObject();

        try
        {
            jsonParam.put("cmd", this._requestID);
            jsonParam.put("session", LoginMgr.Instance().GetLoginSession());
            // Action 1 asks the server to send a verify code to the number.
            jsonParam.put("action", 1);
            jsonParam.put("telephoneNumber", telephoneNumber);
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
            UjLog.LogDebug("RequestStartTelephoneBind");
            int iStatus = Integer.parseInt(this.resDataForHandler.getString("status"));
            if(iStatus != 0)
            {
                // The raw status is forwarded, so different server failure codes stay
                // distinguishable to whoever handles the result.
                TelephoneVerify.Instance().SendSendVerifyCodeResult(iStatus);
                return;
            }

            // This is reached only when status is 0. The later SendSendVerifyCodeResult call then
            // receives 0 as its success code.
            int iExpiryTime = Integer.parseInt(this.resDataForHandler.getString("verifyCodeExpiryTime"));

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
     * Transport failures are ignored, so no code-sending result is reported for them.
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
