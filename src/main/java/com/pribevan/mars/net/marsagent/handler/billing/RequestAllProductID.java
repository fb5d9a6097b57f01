/*
 * Sends the app's package name and a billing RSA key to the server, receives the set of product
 * IDs, and hands them to GoogleIABPlugin to be rechecked and consumed. A reply status of 67022
 * makes the plugin dispose itself and raise its key-mismatch event. Any other non-zero status is
 * ignored without a message. On success each value of the "list" object becomes one entry of the
 * product list. That list is stored as the recheck list before consumption starts.
 */
package com.pribevan.mars.net.marsagent.handler.billing;

import com.pribevan.mars.GoogleIAB.GoogleIABPlugin;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestAllProductID extends NetTaskHandlerBaseForMars
{

    public RequestAllProductID(int taskId)
    {
        super(taskId);
        // 67 and 68 are the command IDs shared by all four billing handlers that use them; the
        // action number is what tells them apart.
        _requestID = 67;
        _replyID = 68;
    }

    @Override
    public String GetTransmitData()
    {
        // args[0] is the RSA key string sent to the server.
        String key = (String)args[0];
        JSONObject jData = new JSONObject();

        try
        {
            jData.put("cmd", _requestID);
            jData.put("session", LoginMgr.Instance().GetLoginSession() );
            // Action 6 distinguishes this request from the other billing requests on command 67.
            jData.put("action", 6);
            jData.put("packageName", MarsMain.Instance().GetContext().getPackageName());
            jData.put("googleRSAKey", key);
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
                // RSA key not match
                if ( code == 67022 )
                {
                    // Dispose runs before the event, so anything reacting to the event sees the
                    // plugin already disposed.
                    GoogleIABPlugin.Instance().DoDispose();
                    GoogleIABPlugin.Instance().SendRSAKeyNotMatchEvent();
                }

                return;
            }

            JSONObject listObject = resDataForHandler.getJSONObject( "list" );
            // Only the values are kept and the keys are ignored; org.json does not guarantee key
            // order, so list order need not follow the server's.
            Iterator<String> keys = listObject.keys();

            ArrayList<String> list = new ArrayList<String>();
            while( keys.hasNext() )
            {
                String key = keys.next();
                String pid = listObject.getString(key);

                list.add( pid );
            }

            UjLog.LogInfo( "start consume all items" );
            // The recheck list is stored before consumeItems starts, so it holds the same IDs that
            // consumption works on.
            GoogleIABPlugin.Instance().SetRecheckSkuList( list );
            GoogleIABPlugin.Instance().consumeItems( list );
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
