/*
 * Routes voice-download task IDs to handlers for a network agent created with a base URL. For task
 * 1, it shows a progress indicator with a localized message and returns a VoiceDownloadHandler set
 * to the POST file-download request type. The two-argument overload returns null for every input.
 */
package com.pribevan.mars.net.voice_downloadagent;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.net.NetworkAgentBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.voice_downloadagent.handler.VoiceDownloadHandler;

public class VoiceDownloadNetworkAgent extends NetworkAgentBase
{
    //Key
    public static final String JDKEY_SVRCB = "SVRCB";

    /**
     * Task ID that GetHandler maps to the voice download handler.
     */
    public static final int PROTOCOL_VOICE_DOWNLOAD = 1;

    public VoiceDownloadNetworkAgent(String agentURL)
    {
        super(agentURL);
    }

    @Override
    public NetTaskHandlerBase GetHandler(int taskId)
    {
        NetTaskHandlerBase handler = null;

        switch (taskId)
        {
            case PROTOCOL_VOICE_DOWNLOAD:
                // The progress indicator is shown before the handler exists, so it appears as soon
                // as the task is dispatched.
                WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("VoiceDownload"));
                WaitProgress.Instance().ShowProgress();

                handler = new VoiceDownloadHandler(NetworkDefine.REQUESTTYPE_DOWNLOADFILE_POST);

                break;
        }

        // For any task ID other than PROTOCOL_VOICE_DOWNLOAD, this returns null.
        return handler;
    }

    @Override
    public NetTaskHandlerBase GetHandler(int taskId, int subTaskID)
    {
        return null;
    }
}
