/*
 * Exposes static entry points that pass host-info requests to HostInfoManager and send a
 * delete-recent-image command through NetMgr. DoMessageProcess dispatches incoming message IDs by
 * reflection, using the same pattern as the other platform classes.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.RealTimeVoice.HostInfoManager;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RealTimeVoicePlatform
{
    public interface MessageProcess
    {

    }
    private static RealTimeVoicePlatform _instance = null;
    /**
     * These are the message IDs used as keys for mMsgProcesses.
     */
    public static String REAL_TIME_VOICE_PLATFORM_SEND_HOST_INFO                               = "1";
    public static String REAL_TIME_VOICE_PLATFORM_SYNC_ALL_HOST_INFO                           = "2";
    public static String REAL_TIME_VOICE_PLATFORM_COMMIT_INFO_RESULT                           = "3";
    public static String REAL_TIME_VOICE_PLATFORM_DELETE_RECENT_IMAGE_RESULT                   = "4";
    public static MessageProcess Callback = null;
    private Map<String, Method> mMsgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());

    public static RealTimeVoicePlatform Instance()
    {
        if (null == _instance)
        {
            _instance = new RealTimeVoicePlatform();
        }
        return _instance;
    }
    //接收message
    public void DoMessageProcess(String iMessageID, String[] message)
    {
        try
        {
            Object[] args;
            args = new Object[] {message};
            // If the ID has no entry, get returns null, and the resulting exception is caught and
            // printed.
            mMsgProcesses.get(iMessageID).invoke(Instance(), args);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void SyncAllHostInfo()
    {
        HostInfoManager.Instance().SyncAllHostInfo();
    }
    public static void CheckHostInfo(String accID)
    {
        HostInfoManager.Instance().CheckHostInfo(accID);
    }
    public static void CommitHostInfo(String champUrl ,String JsonData)
    {
        HostInfoManager.Instance().CommitHostInfo(champUrl ,JsonData);
    }

    /**
     * The text must contain exactly two parts separated by "/". "a/b" sends "a" and "b". "a/b/c"
     * gives three parts and "a/" gives one, because split drops trailing empty strings, so both
     * are ignored without any message.
     */
    public static void DeleteRecentImage(String text)
    {
        String[] strArray = text.split("/");

        if(strArray.length != 2)
            return;
        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REAL_TIME_VOICE_DELETE_RECENT_IMAGE,
                new String[]{strArray[0], strArray[1]});
    }



}
