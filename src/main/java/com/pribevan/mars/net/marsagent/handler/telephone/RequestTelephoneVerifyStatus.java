/*
 * Fetches the full phone-verification state for the logged-in session and copies it into the
 * TelephoneVerify singleton. The request carries only the command and the session. The reply has
 * six numeric fields sent as strings: bind flag, bind failure count, time and history, code
 * expiry, and pass time. All six are parsed before any setter runs, and a single
 * SendTelephoneVerifyStatus call at the end reports the refreshed state.
 */
package com.pribevan.mars.net.marsagent.handler.telephone;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestTelephoneVerifyStatus extends NetTaskHandlerBaseForMars
{
    public RequestTelephoneVerifyStatus(int reqID)
    {
        super(reqID);

        this._requestID = NetworkDefine.RequestTelephoneVerifyStatus;
        this._replyID = NetworkDefine.RequestTelephoneVerifyStatus_reply;
    }

    @Override
    public String GetTransmitData()
    {
        JSONObject jsonParam = new JSONObject();
        try
        {
            jsonParam.put("cmd", this._requestID);
            // Unlike the action-based handlers, this request has no "action" field, so it only
            // reads state.
            jsonParam.put("session", LoginMgr.Instance().GetLoginSession());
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
            // Every field is parsed before anything is stored. A missing field raises
            // JSONException and aborts the whole update, so TelephoneVerify is never left partly
            // refreshed.
            int iBind = (Integer.parseInt(this.resDataForHandler.getString("bind")));
            int iBindFailCount = Integer.parseInt(this.resDataForHandler.getString("bindFailCount"));
            int iBindFailTime = Integer.parseInt(this.resDataForHandler.getString("bindFailTime"));
            int iBindFailHistory = Integer.parseInt(this.resDataForHandler.getString("bindFailHistory"));
            int iVerifyCodeExpiryTime = Integer.parseInt(this.resDataForHandler.getString("verifyCodeExpiryTime"));
            int iPassTime = Integer.parseInt(this.resDataForHandler.getString("passTime"));

            //Set bind status
            if(iBind == 1)
            {
                // Only a bind value of exactly 1 marks the phone as bound. Values such as 0, 2 or
                // -1 all fall to false.
                TelephoneVerify.Instance().SetBindStatus(true);
            }
            else
            {
                TelephoneVerify.Instance().SetBindStatus(false);
            }

            //Write telephone verify data
            TelephoneVerify.Instance().SetBindFailCount(iBindFailCount);
            // These plain int copies keep the server's values unchanged, so an expiry of 0 stays
            // 0.
            TelephoneVerify.Instance().SetBindFailTime(iBindFailTime);
            TelephoneVerify.Instance().SetVerifyCodeExpiryTime(iVerifyCodeExpiryTime);
            TelephoneVerify.Instance().SetPassTime(iPassTime);
            TelephoneVerify.Instance().SetBindFailHistory(iBindFailHistory);

            //Send telephone verify status
            TelephoneVerify.Instance().SendTelephoneVerifyStatus();
        }
        catch(JSONException e)
        {
            // Parsing failures are only logged, and no status notification is sent in that case.
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }

    /**
     * Network errors keep whatever state TelephoneVerify already holds.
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
