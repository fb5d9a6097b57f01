/*
 * Requests a web billing URL from the server and then either opens it in a view frame or passes it
 * back to the platform, depending on the option sent with the request. GetTransmitData copies the
 * redirect number, set ID, character ID, nickname and option into static fields, and
 * ReplyDataHandler reads them back when the reply arrives. The values used are therefore those
 * from the most recent transmit on any instance. A reply is acted on only when its status is "0"
 * and its reply ID, game ID and player ID match the expected values. A bad status shows a
 * localized error toast, while ID mismatches are only logged.
 */
package com.pribevan.mars.net.marsagent.handler.billing;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class WebBillingHandler extends NetTaskHandlerBaseForMars
{
    /**
     * Keys of the request body; changing one changes the field name the server receives.
     */
    private static final String DATA_KEY_GAME_ID = "gameid";
    private static final String DATA_KEY_PLAYER_ID = "playerid";
    private static final String DATA_KEY_NICKNAME = "nickname";
    private static final String DATA_KEY_DEVICETYPE = "devicetype";
    private static final String DATA_KEY_SETID = "setid";
    private static final String DATA_KEY_LAN = "lan";
    private static final String DATA_KEY_CTYPE = "ctype";
    private static final String DATA_KEY_REDIRECTNO = "redirectno";
    private static final String DATA_KEY_CHARACTERID = "characterID";
    private static final String DATA_KEY_ITEMID = "itemid";
    private static final String DATA_KEY_ITEMTYPE = "itemtype";
    /**
     * Static, so every instance shares them: a second request sent before the first reply arrives
     * overwrites the values the first reply will read.
     */
    private static String _redirectno = "";
    private static String _setid = "";
    private static String _characterID = "";
    private static String _nickname = "";
    /**
     * Parsed from args[7]; 0 opens the URL in a frame, 1 sends it to the platform, and any other
     * value leaves the URL unused.
     */
    private static int _option = 0;

    public WebBillingHandler( int taskId )
    {
        super( taskId );
        _requestID = 86;
        _replyID = 87;
    }

    @Override
    public String GetTransmitData()
    {
        // args needs at least eight strings; the item ID and item type are optional and read only
        // when ten or more are given.
        String nickname = (String)args[0];
        String devicetype = (String)args[1];
        String setid = (String)args[2];
        String lan = (String)args[3];
        String ctype = (String)args[4];
        String redirectno = (String)args[5];
        String characterID = (String)args[6];
        String option = (String)args[7];

        String itemid = "";
        String itemtype = "";

        // With eight or nine args the item fields stay empty strings but are still sent.
        if ( args.length >= 10 )
        {
            itemid = (String)args[8];
            itemtype = (String)args[9];
        }

        // Saved before the JSON is built, so the reply handler sees these values even if building
        // the payload fails.
        _redirectno = redirectno;
        _setid = setid;
        _characterID = characterID;
        _nickname = nickname;
        // Parsed before the try block, so a non-numeric option throws NumberFormatException out of
        // this method before anything is sent.
        _option = Integer.parseInt( option );

        JSONObject jData = new JSONObject();

        try
        {
            jData.put( "cmd", _requestID );
            jData.put("session", LoginMgr.Instance().GetLoginSession() );
            // The pass key, game ID and player ID come from LoginMgr rather than from args.
            jData.put("keys", LoginMgr.Instance().GetPassKey() );
            jData.put( DATA_KEY_GAME_ID, LoginMgr.Instance().GetGameID() );
            jData.put( DATA_KEY_PLAYER_ID, LoginMgr.Instance().GetPlayerID() );
            jData.put( DATA_KEY_NICKNAME, nickname );
            jData.put( DATA_KEY_DEVICETYPE, devicetype );
            jData.put( DATA_KEY_SETID, setid );
            jData.put( DATA_KEY_LAN, lan );
            jData.put( DATA_KEY_CTYPE, ctype );
            jData.put( DATA_KEY_REDIRECTNO, redirectno );
            jData.put( DATA_KEY_CHARACTERID, characterID );
            jData.put( DATA_KEY_ITEMID, itemid );
            jData.put( DATA_KEY_ITEMTYPE, itemtype );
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
        // All reply logic lives in the public ReplyDataHandler, which reads resDataForHandler just
        // as this override would.
        ReplyDataHandler();
    }

    public void ReplyDataHandler()
    {
        String errmsg = "";

        try
        {
            String status = resDataForHandler.getString( "status" );

            // The status is compared as a string, so "0" passes but a value such as "00" is
            // treated as an error.
            if( !status.equals( "0" ) )
            {
                // errmsg is optional and only logged; the user sees the fixed localized text
                // instead.
                if( resDataForHandler.has("errmsg") )
                {
                    errmsg = resDataForHandler.getString( "errmsg" );
                }
                UjLog.LogErr( "status = " + status + ", errMsg : " + errmsg );

                String errorMessage = UjTools.GetStringResource("ujwebconfirmerror");
                UjTools.SafeToast(errorMessage);
                return;
            }

            int reply = resDataForHandler.getInt( "reply" );
            String gameid = resDataForHandler.getString( "gameid" );
            String playerid = resDataForHandler.getString( "playerid" );
            // The parameter is appended with "&", which assumes the returned URL already carries a
            // query string.
            String url = resDataForHandler.getString( "url" ) + "&showtype=1";

            // 87 equals the _replyID set in the constructor; these checks run in order, and the
            // first mismatch ends handling without any message to the user.
            if( reply != 87 )
            {
                UjLog.LogErr( "NetworkDefine.UJWEB_BILLING_GETTOKEN_REPLY ID not match." );
                return;
            }
            // A compareTo result of 0 means equal text; the reply must name the logged-in game
            // and, below, the logged-in player.
            if( gameid.compareTo( LoginMgr.Instance().GetGameID() ) != 0 )
            {
                UjLog.LogErr( "NetworkDefine.UJWEB_BILLING_GETTOKEN_REPLY GameID not match."
                        + "ID1 = " + gameid + ", ID2 = " + LoginMgr.Instance().GetGameID() );
                return;
            }
            if( playerid.compareTo( LoginMgr.Instance().GetPlayerID() ) != 0 )
            {
                UjLog.LogErr( "NetworkDefine.UJWEB_BILLING_GETTOKEN_REPLY PlayerID not match. "
                        + "reply playerID = " + playerid + ", current playerID : " + LoginMgr.Instance().GetPlayerID() );
                return;
            }

            switch( WebBillingHandler._option )
            {
                // open the billing page in a web view
                case 0:
                    // When both the set ID and the character ID are empty, the frame gets empty
                    // strings for set ID, character ID and nickname, so a nickname given on its
                    // own is not passed on.
                    if ( WebBillingHandler._setid.equals( "" ) && WebBillingHandler._characterID.equals( "" ) )
                    {
                        ViewMgr.Instance().SwitchFrame( 4, new Object[] { url, WebBillingHandler._redirectno, "", "", "" } );
                    }
                    else
                    {
                        ViewMgr.Instance().SwitchFrame( 4, new Object[] {
                                        url, WebBillingHandler._redirectno, WebBillingHandler._setid, WebBillingHandler._characterID, WebBillingHandler._nickname
                                });
                    }

                    break;
                // hand the URL back to the platform
                case 1:
                    // Option 1 hands the finished URL, with showtype added, to the platform side
                    // instead of opening a view.
                    MarsMain.Instance()
                        .SendMessage( "1", MarsPlatform.MARS_PLATFORM_MSG_GET_UJ_WEB_URL, new String[] { url } );
                    break;
                default:
                    break;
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

    }

    @Override
    public void OnResponseCodeError( String info, int status )
    {

    }
}
