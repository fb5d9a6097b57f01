/*
 * Finishes binding a phone number by posting the verify code the user entered, then updates the
 * shared TelephoneVerify singleton from the reply. GetTransmitData builds the JSON body from
 * args[0] and the login session. OnNetReply either reports failure or stores the pass time and the
 * bound flag, resets the code expiry to 0, and fires the status and bind-result notifications. The
 * command ID is the same one RequestStartTelephoneBind uses, and the "action" value tells the two
 * steps apart.
 */
package com.pribevan.mars.net.marsagent.handler.telephone;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestDoTelephoneBind extends NetTaskHandlerBaseForMars
{
    public RequestDoTelephoneBind(int reqID)
    {
        super(reqID);

        this._requestID = NetworkDefine.RequestTelephoneBindAction;
        this._replyID = NetworkDefine.RequestTelephoneBindAction_reply;
    }

    @Override
    @SuppressWarnings("Unchecked")
    public String GetTransmitData()
    {
        // args[0] must hold the verify code. An empty args array throws before any JSON is built.
        String verifyCode = this.args[0];

        JSONObject jsonParam = new JSONObject();

        try
        {
            jsonParam.put("cmd", this._requestID);
            jsonParam.put("session", LoginMgr.Instance().GetLoginSession());
            // Action 2 is the code-submission step of the bind command. Action 1, sent by
            // RequestStartTelephoneBind, carries the phone number instead.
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
            // Any non-zero status counts as failure: only the false result is sent and no
            // TelephoneVerify field changes.
            if(iStatus != 0)
            {
                TelephoneVerify.Instance().SendBindResult(false);
                return;
            }

            // This is read only after status 0. If it is missing, getString throws JSONException
            // before any setter runs, so the stored state stays as it was.
            int iPassTime = (Integer.parseInt(this.resDataForHandler.getString("passTime")));

            //Set pass time, bind status
            TelephoneVerify.Instance().SetPassTime(iPassTime);
            TelephoneVerify.Instance().SetBindStatus(true);

            //Reset verify code expiry time
            TelephoneVerify.Instance().SetVerifyCodeExpiryTime(0);

            //Send telephoneVerify status change
            TelephoneVerify.Instance().SendTelephoneVerifyStatus();

            //Send bind result
            TelephoneVerify.Instance().SendBindResult(true);
        }
        catch(JSONException e)
        {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }

    /**
     * Transport errors are left unhandled here, so no bind result is sent for them.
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
