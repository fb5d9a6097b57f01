/*
 * Sends a purchase's signature and original JSON to the server for verification and drives the
 * next billing step from the reply. On failure it shows a toast, tells GoogleIABPlugin to record
 * the failure and continue, and sends the platform a verify-fail message carrying the status code.
 * On success it starts asynchronous consumption. Once no purchases remain in the plugin's list, it
 * reports the order-list count to the platform. It then logs a Facebook checkout event with the
 * product ID from the reply's partyTrack object.
 */
package com.pribevan.mars.net.marsagent.handler.billing;

import android.os.Bundle;

import com.pribevan.mars.GoogleIAB.GoogleIABPlugin;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.facebook.FacebookPlugin;
import com.pribevan.mars.platform.GooglePlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBillingVerify extends NetTaskHandlerBaseForMars
{
    public RequestBillingVerify(int taskId)
    {
        super(taskId);
        _requestID = 67;
        _replyID = 68;
    }

    @Override
    public String GetTransmitData()
    {
        // args[0] is the purchase signature and args[1] its original JSON; both go to the server
        // unchanged.
        String signature = (String)args[0];
        String originalJson = (String)args[1];
        JSONObject jData = new JSONObject();

        try
        {
            jData.put("cmd", _requestID);
            jData.put("session", LoginMgr.Instance().GetLoginSession() );
            // Action 2 distinguishes verification from the other billing requests on command 67.
            jData.put("action", 2);
            jData.put("signature", signature);
            jData.put("originalJson", originalJson);
        }
        catch (JSONException e)
        {
            UjLog.LogErr( getClass().getSimpleName(), e);
        }

        return GetPostData(jData);
    }

    @Override
    public void OnNetReply()
    {
        try
        {
            int code = Integer.parseInt( resDataForHandler.getString("status") );

            if (code != 0)
            {

                // Code 67013 only adds an error log line; every non-zero status then takes the
                // same three steps below.
                if( code ==  67013)
                {
                    UjLog.LogErr("STATUS_UPDATE_UJ_ORDER_FAIL (code = " + code + ")");
                }
                UjTools.SafeToast(UjTools.GetStringResource("VerifyOrderFail"));
                // The raw status string is passed rather than the parsed int, so e.g. "67013"
                // reaches the plugin as text.
                GoogleIABPlugin.Instance().RecordVerifyFailAndContinue( resDataForHandler.getString("status"));
                MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_VERIFY_FAIL_MSG, new String[]{  "" + code});

                return;
            }

            GoogleIABPlugin.Instance().doConsumeAsync();

            // no purchases left to verify
            int count = GoogleIABPlugin.Instance().GetPurchaseListCount();
            if( count <= 0 )
            {
                MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST, new String[]{ resDataForHandler.getString("orderListCount") } );
            }

            // If partyTrack or its productId is missing, a JSONException is logged and no event is
            // sent; consumption and the order-list message have already run by then.
            String itemId = resDataForHandler.getJSONObject( "partyTrack" ).getString( "productId" );
            Bundle parameters = new Bundle();
            parameters.putString( "fb_content_type", "product" );
            parameters.putString( "fb_content_id", itemId );
            // The event always counts a single item, marks payment info as available and uses a
            // fixed currency.
            parameters.putInt( "fb_num_items", 1 );
            parameters.putInt( "fb_payment_info_available", 1 );
            parameters.putString( "fb_currency", "TWD" );
            FacebookPlugin.Instance().LogEvent( "fb_mobile_initiated_checkout", parameters );
        }
        catch (JSONException e)
        {
            UjLog.LogErr( getClass().getSimpleName(), e);
        }
    }

    @Override
    public void OnNetError(String info)
    {

    }

    @Override
    public void OnResponseCodeError(String info, int status)
    {

    }
}
