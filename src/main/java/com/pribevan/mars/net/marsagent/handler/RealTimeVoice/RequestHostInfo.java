/*
 * Fetches a host's profile from the server, sending the version the client already holds, and
 * updates the cached host info to match the reply. The host ID is kept in a field between
 * GetTransmitData and OnNetReply so the reply is applied to the right host. On success the reply's
 * version picks the path. Zero resets the host to an empty entry. A non-zero version with both
 * information and recentImage updates the cache and forwards all four values. A non-zero version
 * missing either field forwards only the ID and the version. A non-zero status sends nothing.
 */
package com.pribevan.mars.net.marsagent.handler.RealTimeVoice;

import com.pribevan.mars.RealTimeVoice.HostInfoManager;
import com.pribevan.mars.RealTimeVoice.RealTimeVoiceDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.RealTimeVoicePlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHostInfo extends NetTaskHandlerBaseForMars
{
    /**
     * Set in GetTransmitData and reused in every branch of OnNetReply to name the host being
     * updated.
     */
    String _hostID = "";

    public RequestHostInfo( int taskId )
    {
        super( taskId );
        _requestID = NetworkDefine.HostInfoAction;
        _replyID = NetworkDefine.HostInfoAction_reply;
    }

    @Override
    public String GetTransmitData()
    {
        _hostID = args[0];
        // args[1] must be a decimal integer string, e.g. "3"; it is parsed before the JSON object
        // is built.
        int version = Integer.parseInt(args[1]);

        JSONObject jData = new JSONObject();

        try
        {
            jData.put( "cmd", _requestID );
            jData.put("session", LoginMgr.Instance().GetLoginSession() );
            jData.put( "action", RealTimeVoiceDefine.Action_GetHostInfo );
            jData.put( "hostID", _hostID );
            // Put as a JSON number, not as the string that came in args.
            jData.put( "version",version );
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
            // A failed request leaves the cache unchanged and sends no message, so listeners get
            // no reply for this host.
            if( Integer.parseInt( resDataForHandler.getString( "status" ) ) != 0 )
            {
                return;
            }

            int version = resDataForHandler.getInt( "version" );

            // Version is 0, need clear host info
            if( version == 0 )
            {
                // Version 0 replaces any cached data with an empty entry; the message then carries
                // just the ID and "0".
                HostInfoManager.Instance().CreateEmtpyHostInfo( _hostID );

                MarsMain.Instance().SendMessage( OperationBase.PLATFORM_REAL_TIME_VOICE_AGENT, RealTimeVoicePlatform.REAL_TIME_VOICE_PLATFORM_SEND_HOST_INFO, new String[]{ _hostID, "" + version } );
            }
            else
            {
                // If either field is missing, the cache is left as it is and the agent receives
                // two values instead of four.
                if( !resDataForHandler.has( "information" ) || !resDataForHandler.has( "recentImage" ) )
                {
                    MarsMain.Instance().SendMessage( OperationBase.PLATFORM_REAL_TIME_VOICE_AGENT, RealTimeVoicePlatform.REAL_TIME_VOICE_PLATFORM_SEND_HOST_INFO, new String[]{ _hostID, "" + version } );
                }
                else
                {
                    String information = resDataForHandler.getString( "information" );
                    String recentImage = resDataForHandler.getString( "recentImage" );

                    HostInfoManager.Instance().UpdateHostInfo( _hostID, information, recentImage, version );

                    // The version becomes text through string concatenation, e.g. 5 becomes "5",
                    // because SendMessage takes a String array.
                    MarsMain.Instance().SendMessage( OperationBase.PLATFORM_REAL_TIME_VOICE_AGENT, RealTimeVoicePlatform.REAL_TIME_VOICE_PLATFORM_SEND_HOST_INFO, new String[]{ _hostID, "" + version, information, recentImage } );
                }
            }
        }
        catch ( JSONException e )
        {
            UjLog.LogErr( getClass().getSimpleName(), e );
        }
    }

    @Override
    public void OnNetError( String info ) {}

    @Override
    public void OnResponseCodeError( String info, int status ) {}
}
