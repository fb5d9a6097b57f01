/*
 * Picks the network handler for an image upload task id. For PROTOCOL_IMAGE_PERSONAL_UPLOAD it
 * shows the wait indicator with the "ImageUpload" string resource. It then returns a handler built
 * with the byte-array POST request type, and it returns null for any other id.
 */
package com.pribevan.mars.net.image_personal_uploadagent;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.net.NetworkAgentBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.image_personal_uploadagent.handler.ImagePersonalUploadHandler;

public class ImagePersonalUploadNetworkAgent extends NetworkAgentBase {
	public final static int PROTOCOL_IMAGE_PERSONAL_UPLOAD = 1;
	
	public static final String JDKEY_SVRCB = "SVRCB";
	
	
	public ImagePersonalUploadNetworkAgent(String agentURL) {
		super(agentURL);
	}

	@Override
	public NetTaskHandlerBase GetHandler(int nTaskId) {
		ImagePersonalUploadHandler handler = null;

		switch (nTaskId) {
			case PROTOCOL_IMAGE_PERSONAL_UPLOAD:
				// The progress indicator is raised here, before the handler exists, so it is
				// already showing while the upload runs.
				WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("ImageUpload"));
				WaitProgress.Instance().ShowProgress();
				
				handler = new ImagePersonalUploadHandler(NetworkDefine.REQUESTTYPE_UPLOADFILE_BYTEARRAY_POST);    
				break;
		}
		
		// Still null when nTaskId matched no case.
		return handler;
	}

	@Override
	public NetTaskHandlerBase GetHandler(int nTaskId, int subCmdID) {
		// This agent has no sub-command handlers, so every call returns null.
		return null;
	}

}
