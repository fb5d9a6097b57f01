/*
 * Builds one network agent per AgentID, binds each to a service URL read from NetworkDefine, and
 * sends each command request to the agent chosen by the caller's AgentID. Instance() creates the
 * shared instance lazily. Its constructor registers all seven agents and installs a delete
 * callback on NetworkAgentBase. Sending a command first asks the agent whether the command is
 * allowed in the current login state, then queues it and records which agent owns the returned
 * handle; the callback erases that record when the handle is deleted. NetworkDetect checks
 * connectivity and reports failure by toast and a platform message.
 */
package com.pribevan.mars.net;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetworkAgentBase;
import com.pribevan.mars.core.net.NetworkDefineBase;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.apiagent.ApiNetworkAgent;
import com.pribevan.mars.net.gameagent.GameNetworkAgent;
import com.pribevan.mars.net.image_message_uploadagent.ImageMessageUploadNetworkAgent;
import com.pribevan.mars.net.image_personal_uploadagent.ImagePersonalUploadNetworkAgent;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.net.voice_downloadagent.VoiceDownloadNetworkAgent;
import com.pribevan.mars.net.voice_uploadagent.VoiceUploadNetworkAgent;
import com.pribevan.mars.platform.MarsPlatform;

import java.util.HashMap;
import java.util.Map;

public class NetMgr {
	/**
	 * Set on the first Instance() call and reused afterwards; the constructor is public, so other
	 * instances can still be made directly.
	 */
	private static NetMgr _instance = null;
	
	/**
	 * Holds one agent per AgentID; a second RegisterAgent call with the same ID replaces the
	 * earlier agent.
	 */
	private Map<NetworkDefine.AgentID, NetworkAgentBase> _agentList = new HashMap<NetworkDefine.AgentID, NetworkAgentBase>();
	/**
	 * Maps each handle returned by a successful transmit to the agent that issued it; entries are
	 * removed only through safeDeleteHandlerByID.
	 */
	private Map<Integer, NetworkDefine.AgentID> _handleIDToAgent = new HashMap<Integer, NetworkDefine.AgentID>();
	
	public static NetMgr Instance(){
		if(_instance == null){
			_instance = new NetMgr();
		}
		
		return _instance;
	}
	
	/**
	 * The field initializer for safeDeleteHandlerByID runs before this body, so the handler is
	 * non-null when it is stored in the static NetworkAgentBase hook. Because the hook is static,
	 * the most recently constructed NetMgr receives every delete notification. MarsAgent and
	 * ApiAgent share the same service URL.
	 */
	public NetMgr(){
		RegisterAgent(NetworkDefine.AgentID.MarsAgent, NetworkDefine.URL_MARS_SERVICE);
		RegisterAgent(NetworkDefine.AgentID.GameAgent, NetworkDefine.URL_MARS_WEBAPI);
		RegisterAgent(NetworkDefine.AgentID.ApiAgent, NetworkDefine.URL_MARS_SERVICE);
		RegisterAgent(NetworkDefine.AgentID.VoiceUploadAgent, NetworkDefine.URL_VOICE_UPLOAD_API);
		RegisterAgent(NetworkDefine.AgentID.VoiceDownloadAgent, NetworkDefine.URL_VOICE_DOWNLOAD_API);
		RegisterAgent(NetworkDefine.AgentID.ImagePersonalUploadAgent, NetworkDefine.URL_IMAGE_PERSONAL_UPLOAD_API);
		RegisterAgent(NetworkDefine.AgentID.ImageMessageUploadAgent, NetworkDefine.URL_IMAGE_MESSAGE_UPLOAD_API);
		
		// do NetWorkBase function handler
		NetworkAgentBase.doAfterSafeDeleteProcesser = safeDeleteHandlerByID;
	}

	// safeDeleteHandler: drops the handle-to-agent mapping once a handle is deleted
	NetworkAgentBase.DoAfterSafeDeleteProcesser safeDeleteHandlerByID = new NetworkAgentBase.DoAfterSafeDeleteProcesser() {
		@Override
		public void DoProcess(int handleID) {
			// Removing a handle that was never recorded, such as one from a transmit that returned
			// -1, changes nothing.
			_handleIDToAgent.remove(handleID);
		}
	};
	
	/**
	 * Each AgentID value has its own case; a value without a case would leave agent null, and the
	 * agentID assignment would throw NullPointerException. agentID becomes the enum constant's
	 * name, e.g. "GameAgent".
	 */
	public void RegisterAgent(NetworkDefine.AgentID enum_agentID, String webUrl){
		NetworkAgentBase agent = null;
		
		switch(enum_agentID){
		case MarsAgent:
			agent = new MarsNetworkAgent(webUrl); 
			break;
		case GameAgent:
			agent = new GameNetworkAgent(webUrl);
			break;
		case ApiAgent:
			agent = new ApiNetworkAgent(webUrl);
			break;
		case VoiceUploadAgent:
			agent = new VoiceUploadNetworkAgent(webUrl);
			break;
		case VoiceDownloadAgent:
			agent = new VoiceDownloadNetworkAgent(webUrl);
			break;
		case ImagePersonalUploadAgent:
			agent = new ImagePersonalUploadNetworkAgent(webUrl);
			break;
		case ImageMessageUploadAgent:
			agent = new ImageMessageUploadNetworkAgent(webUrl);
			break;
		}
		
		_agentList.put(enum_agentID, agent);
		agent.agentID = enum_agentID.toString();
	}
	
	public NetworkAgentBase GetAgent(NetworkDefine.AgentID enum_agentID){
		return _agentList.get(enum_agentID);
	}
	
	public int GetAgentSize(){
		return _agentList.size();
	}
	
	/**
	 * Returns -1 both when the agent rejects cmdID for the current login state and when queuing
	 * fails, so callers cannot tell the two apart. Only a handle other than -1 is recorded.
	 * GetAgent returns null for an unregistered ID, which would throw here.
	 */
	public int TransmitCmd(NetworkDefine.AgentID enum_agentID, int cmdID, String[] arg) {
		NetworkAgentBase agent = GetAgent(enum_agentID);
		
		if(!agent.CheckLoginStatus(cmdID))
			return -1;
	
		int handleID = agent.AddNetworkTaskData(cmdID, arg);
		if(handleID != -1)
			_handleIDToAgent.put(handleID, enum_agentID);
		return handleID;	
	}
	
	/**
	 * Follows the same steps as TransmitCmd but passes subCmdID to the agent; the login check
	 * still looks only at cmdID.
	 */
	public int TransmitAdditionalCmd(NetworkDefine.AgentID enum_agentID, int cmdID, int subCmdID, String[] arg) {
		NetworkAgentBase agent = GetAgent(enum_agentID);
		
		if(!agent.CheckLoginStatus(cmdID))
			return -1;
		
		int handleID = agent.AddNetworkTaskData(cmdID, subCmdID, arg);
		if(handleID != -1)
			_handleIDToAgent.put(handleID, enum_agentID);
		return handleID;	
	}
	
	/**
	 * Delegates to the chosen agent, which reports the state of the command named by cmdID.
	 */
	public NetworkDefineBase.NetState GetState(NetworkDefine.AgentID enum_agentID, int cmdID){
		NetworkAgentBase agent = GetAgent(enum_agentID);
		return agent.GetNetState(cmdID);
	}
	
	public boolean NetworkDetect(){
		// When offline, shows the NetworkConError string resource as a toast and sends a net-error
		// message to the platform agent, with both agentID and cmdID labelled NetworkDetect.
		if(!NetworkAgentBase.isConnected()){
			UjTools.SafeToast(UjTools.GetStringResource("NetworkConError"));
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR, new String[] {"2", "-1", "agentID=NetworkDetect", "cmdID=NetworkDetect"});
			return false;
		}
		
		return true;
	}
}
