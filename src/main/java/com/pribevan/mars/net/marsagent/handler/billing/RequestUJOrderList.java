/*
 * Asks the server for the order-list count of a given server, character ID and character name, and
 * forwards it to the platform as the GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST message. The reply is used
 * only on a zero status. A non-zero status, a network error or a response-code error sends no
 * message. The count is forwarded as the string the server sent.
 */
package com.pribevan.mars.net.marsagent.handler.billing;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.platform.GooglePlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUJOrderList extends NetTaskHandlerBaseForMars
{

    public RequestUJOrderList( int taskId )
    {
        super( taskId );
        _requestID = 67;
        _replyID = 68;
    }

    @Override
    public String GetTransmitData()
    {
        // args must hold at least three strings: server ID, character ID and character name.
        String serverId = (String) args[0];
        String characterId = (String) args[1];
        String characterName = (String) args[2];

        JSONObject jData = new JSONObject();

        try
        {
            jData.put( "cmd", _requestID );
            jData.put("session", LoginMgr.Instance().GetLoginSession() );
            // Action 5 distinguishes this query from the other billing requests on command 67.
            jData.put( "action", 5 );
            jData.put( "serverID", serverId );
            jData.put( "characterID", characterId );
            jData.put( "characterName", characterName );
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
            if( Integer.parseInt( resDataForHandler.getString( "status" ) ) != 0 )
            {
                return;
            }

            // RequestBillingVerify sends the same message once its purchase list is empty, so
            // listeners can receive this count from either path.
            MarsMain.Instance()
                    .SendMessage( "2", GooglePlatform.GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST,
                            new String[] { resDataForHandler.getString( "orderListCount" ) });
        }
        catch ( JSONException e )
        {
            UjLog.LogErr( getClass().getSimpleName(), e );
        }
    }

    @Override
    public void OnNetError( String info )
    {

    }

    @Override
    public void OnResponseCodeError( String info, int status )
    {

    }
}
