/*
 * Sends a host's edited personal information to the server and reports the outcome to the
 * real-time voice agent. The base handler builds the request through GetTransmitData from args
 * (host ID, then information text), and OnNetReply later reads the parsed reply from
 * resDataForHandler. On a zero status the pending information held by HostInfoManager is saved and
 * a COMMIT_INFO_RESULT message carries "1". Any other status sends "0" and saves nothing.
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

public class CommitHostInfo extends NetTaskHandlerBaseForMars
{
    public CommitHostInfo( int taskId )
    {
        super( taskId );
        // The request and reply IDs are shared with the other host-info handlers; only the action
        // field below tells the server which operation this is.
        _requestID = NetworkDefine.HostInfoAction;
        _replyID = NetworkDefine.HostInfoAction_reply;
    }

    @Override
    public String GetTransmitData()
    {
        // args[0] is the host ID and args[1] the information text, so args must hold at least two
        // entries.
        String hostID = args[0];
        String information = args[1];

        JSONObject jData = new JSONObject();

        try
        {
            jData.put( "cmd", _requestID );
            jData.put("session", LoginMgr.Instance().GetLoginSession() );
            jData.put( "action", RealTimeVoiceDefine.Action_ModifyPersonalInfo );
            jData.put( "hostID", hostID );
            jData.put( "information", information );
        }
        catch ( JSONException e )
        {
            UjLog.LogErr( getClass().getSimpleName(), e );
        }

        // A JSONException above is only logged, so the payload is posted with whatever fields were
        // put before the failure.
        return GetPostData( jData );
    }

    @Override
    public void OnNetReply()
    {
        try
        {
            // The status arrives as a string and is parsed to an int; any non-zero value, e.g.
            // "3", reports failure and skips the save.
            if( Integer.parseInt( resDataForHandler.getString( "status" ) ) != 0 )
            {
                MarsMain.Instance().SendMessage( OperationBase.PLATFORM_REAL_TIME_VOICE_AGENT, RealTimeVoicePlatform.REAL_TIME_VOICE_PLATFORM_COMMIT_INFO_RESULT, new String[]{ "0" } );
                return;
            }

            // Saving happens only after the server accepted the change, so the local copy matches
            // what the server stored.
            HostInfoManager.Instance().SaveTempInformation();

            MarsMain.Instance().SendMessage( OperationBase.PLATFORM_REAL_TIME_VOICE_AGENT, RealTimeVoicePlatform.REAL_TIME_VOICE_PLATFORM_COMMIT_INFO_RESULT, new String[]{ "1" } );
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
