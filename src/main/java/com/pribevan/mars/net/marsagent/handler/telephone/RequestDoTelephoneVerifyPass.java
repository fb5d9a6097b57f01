/*
 * Submits the verify code for the phone-verification pass and, on success, records the new pass
 * time in the TelephoneVerify singleton. The request is the same shape as the bind submission:
 * command, login session, action 2 and args[0] as the code. It differs from the bind submission in
 * two ways: it targets the pass command, and a successful reply leaves the bind flag alone.
 * OnNetReply stores the pass time, resets the code expiry to 0, and then sends the status change
 * followed by the pass result. It shares its command ID with RequestTelephoneVerifyPass, which
 * uses action 1.
 */
package com.pribevan.mars.net.marsagent.handler.telephone;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestDoTelephoneVerifyPass extends NetTaskHandlerBaseForMars
{
    public RequestDoTelephoneVerifyPass(int reqID)
    {
        super(reqID);

        this._requestID = NetworkDefine.RequestTelephonePassAction;
        this._replyID = NetworkDefine.RequestTelephonePassAction_reply;
    }

    @Override
    @SuppressWarnings("Unchecked")
    public String GetTransmitData()
    {
        // args[0] is the verify code typed by the user.
        String verifyCode = this.args[0];

        JSONObject jsonParam = new JSONObject();

        try
        {
            jsonParam.put("cmd", this._requestID);
            jsonParam.put("session", LoginMgr.Instance().GetLoginSession());
            // Action 2 selects the code-check step. Action 1 on the same command asks for a code
            // to be sent.
            jsonParam.put("action", 2);
            jsonParam.put("verifyCode", verifyCode);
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
            // A non-zero status sends a false pass result and returns before passTime is read.
            if(iStatus != 0)
            {
                TelephoneVerify.Instance().SendRequestPassResult(false);
                return;
            }

            // Because all stores happen before the two sends, anything reading TelephoneVerify in
            // response to them sees the new pass time and the cleared expiry.
            int iPassTime = (Integer.parseInt(this.resDataForHandler.getString("passTime")));

            //Set pass time
            TelephoneVerify.Instance().SetPassTime(iPassTime);

            //Reset verify code expiry time
            TelephoneVerify.Instance().SetVerifyCodeExpiryTime(0);

            //Send telephoneVerify status change
            TelephoneVerify.Instance().SendTelephoneVerifyStatus();

            //Send request pass result
            TelephoneVerify.Instance().SendRequestPassResult(true);
        }
        catch(JSONException e)
        {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }

    /**
     * Network errors produce no pass result.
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
