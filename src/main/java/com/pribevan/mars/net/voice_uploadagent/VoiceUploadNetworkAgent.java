/*
 * Maps protocol codes to handlers for voice uploads. Only PROTOCOL_VOICE_UPLOAD yields a handler,
 * built for a file-upload POST, and choosing it also sets and shows the wait progress message
 * before the handler is returned. Any other code, and every call that passes a sub-code, returns
 * null.
 */
package com.pribevan.mars.net.voice_uploadagent;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.net.NetworkAgentBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.voice_uploadagent.handler.VoiceUploadHandler;

public class VoiceUploadNetworkAgent extends NetworkAgentBase 
{
	public static final int PROTOCOL_VOICE_UPLOAD			= 1;
	/**
	 * Key of the reply's top-level object, which holds one result object per index.
	 */
	public static final String JDKEY_SVRCB 					= "SVRCB";


	public VoiceUploadNetworkAgent(String agentURL) 
	{
		super(agentURL);
	}

	@Override
	public NetTaskHandlerBase GetHandler(int iProtocolCode) 
	{
		NetTaskHandlerBase h = null;	
	    switch (iProtocolCode)
		{
			case PROTOCOL_VOICE_UPLOAD:
	            WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("VoiceUpload"));
	            WaitProgress.Instance().ShowProgress();
				h = new VoiceUploadHandler(NetworkDefine.REQUESTTYPE_UPLOADFILE_POST);
				break;
		}
		return h;
	}

	@Override
	public NetTaskHandlerBase GetHandler(int iProtocolCode, int iSubCode) 
	{
		return null;
	}

}
