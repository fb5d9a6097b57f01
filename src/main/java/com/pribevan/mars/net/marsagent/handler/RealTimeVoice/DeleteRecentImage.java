/*
 * Asks the server to delete one recent image of a host and, once the server agrees, removes the
 * same file from the local HostInfoManager data before telling the real-time voice agent the
 * result. GetTransmitData stores the host ID and file name in fields because OnNetReply needs them
 * later to delete the matching local entry. That makes OnNetReply depend on GetTransmitData having
 * run first on the same instance. A non-zero status sends "0" and leaves local data untouched,
 * while zero deletes locally and sends "1".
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

public class DeleteRecentImage extends NetTaskHandlerBaseForMars
{
    /**
     * Filled by GetTransmitData and read by OnNetReply; they stay empty strings if no transmit
     * happened on this instance.
     */
    String _hostID = "";
    String _fileName = "";

    public DeleteRecentImage( int taskId )
    {
        super( taskId );
        _requestID = NetworkDefine.HostInfoAction;
        _replyID = NetworkDefine.HostInfoAction_reply;
    }

    @Override
    public String GetTransmitData()
    {
        // args[0] is the host ID and args[1] the file name to delete.
        _hostID = args[0];
        _fileName = args[1];

        JSONObject jData = new JSONObject();

        try
        {
            jData.put( "cmd", _requestID );
            jData.put("session", LoginMgr.Instance().GetLoginSession() );
            jData.put( "action", RealTimeVoiceDefine.Action_DeleteRecentImage );
            jData.put( "hostID", _hostID );
            jData.put( "fileName",_fileName );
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
                MarsMain.Instance().SendMessage( OperationBase.PLATFORM_REAL_TIME_VOICE_AGENT, RealTimeVoicePlatform.REAL_TIME_VOICE_PLATFORM_DELETE_RECENT_IMAGE_RESULT, new String[]{ "0" } );
                return;
            }

            // Local deletion waits for the server's confirmation so the local image list does not
            // drop a file the server still has.
            HostInfoManager.Instance().DeleteRecentImage( _hostID, _fileName );

            MarsMain.Instance().SendMessage( OperationBase.PLATFORM_REAL_TIME_VOICE_AGENT, RealTimeVoicePlatform.REAL_TIME_VOICE_PLATFORM_DELETE_RECENT_IMAGE_RESULT, new String[]{ "1" } );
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
