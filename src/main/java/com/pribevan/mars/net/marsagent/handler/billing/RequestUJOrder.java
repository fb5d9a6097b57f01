/*
 * Creates a server-side order for an item and then, with the returned order ID and product ID,
 * starts the store purchase through GoogleIABPlugin. Each failure path clears the plugin's
 * try-to-purchase flag. A non-zero status also dismisses the wait dialog and shows a toast with
 * the code, while network and response-code errors only clear the flag. On success the purchase
 * begins only if the plugin reports it is initialised.
 */
package com.pribevan.mars.net.marsagent.handler.billing;

import com.pribevan.mars.GoogleIAB.GoogleIABPlugin;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUJOrder extends NetTaskHandlerBaseForMars
{

    public RequestUJOrder( int taskId )
    {
        super( taskId );
        _requestID = 67;
        _replyID = 68;
    }

    @Override
    public String GetTransmitData()
    {
        // args holds five strings in a fixed order: item ID, server ID, character ID, character
        // name and extra info.
        String itemId = (String) args[0];
        String serverId = (String) args[1];
        String characterId = (String) args[2];
        String characterName = (String) args[3];
        String extraInfo = (String) args[4];

        JSONObject jData = new JSONObject();

        try
        {
            jData.put( "cmd", _requestID );
            jData.put( "session", LoginMgr.Instance().GetLoginSession() );
            // Action 1 distinguishes order creation from the other billing requests on command 67.
            jData.put( "action", 1 );
            // The item ID is sent as a JSON number; Integer.valueOf throws NumberFormatException
            // on non-numeric text, which the JSONException handler does not catch.
            jData.put( "itemId", Integer.valueOf( itemId ) );
            jData.put( "serverID", serverId );
            jData.put( "characterID", characterId );
            jData.put( "characterName", characterName );
            jData.put( "extraInformation", extraInfo );
            jData.put( "platform", 1 );
        }
        catch ( JSONException e )
        {
            UjLog.LogErr( getClass().getSimpleName(), e );
        }

        return GetPostData( jData );
    }

    @Override
    public void OnNetReply()
    {
        try
        {
            int code = Integer.parseInt( resDataForHandler.getString( "status" ) );

            if( code != 0 )
            {
                // The flag is cleared first, so a later purchase attempt is not blocked by this
                // failed one.
                GoogleIABPlugin.Instance().SetTryToPurchase( false );
                WaitProgress.Instance().DismissProgress();

                if(code ==  67005)
                {
                    UjLog.LogErr("STATUS_CREATE_UJ_ORDER_FAIL (code = " + code + ")");
                }

                // The status code is appended straight after the localized text, e.g. the message
                // followed by "67005".
                UjTools.SafeToast(UjTools.GetStringResource("CreateOrderFail") + code );

                return;
            }

            String ujOrderId = resDataForHandler.getString( "ujOrderId" );
            String productId = resDataForHandler.getString( "productId" );

            // If the plugin is not initialised, the server order exists but no purchase starts,
            // and the try-to-purchase flag keeps its current value.
            if( GoogleIABPlugin.Instance().IsInited() )
            {
                GoogleIABPlugin.Instance().DoPurchase( productId, ujOrderId );
            }
        }
        catch ( JSONException e )
        {
            UjLog.LogErr( getClass().getSimpleName(), e );
        }
    }

    @Override
    public void OnNetError( String info )
    {
        GoogleIABPlugin.Instance().SetTryToPurchase( false );
    }

    @Override
    public void OnResponseCodeError( String info, int status )
    {
        GoogleIABPlugin.Instance().SetTryToPurchase( false );
    }
}
