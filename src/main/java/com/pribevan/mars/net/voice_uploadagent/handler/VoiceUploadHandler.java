/*
 * Handles one voice-file upload and turns the server reply into a result message for the platform
 * agent. The reply and error callbacks read fileName, which GetTransmitData sets from args[1], so
 * it must run first. The part of fileName before the first underscore picks a message upload ("2")
 * or a personal upload ("1"). On a zero status the recording is copied into the DSS folder under
 * the last path segment of the download key, the key is recorded in DSSManager and a success
 * result is sent. A non-zero status sends a failure result and deletes the recording.
 */
package com.pribevan.mars.net.voice_uploadagent.handler;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.voice_uploadagent.VoiceUploadNetworkAgent;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.recordofvoice.VoiceRecorder;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceUploadHandler extends NetTaskHandlerBase 
{
	private static String JDKEY_DOWNLOADKEY		= "downloadKey";
	
	public VoiceUploadHandler(int iTaskType) 
	{
		super(iTaskType);
	}

	@Override
	public String GetTransmitData()
	{
		UjLog.LogInfo("VoiceUploadHandler arg [0] = "+args[0]);
		UjLog.LogInfo("VoiceUploadHandler arg [1] = "+args[1]);
		// filePath and fileName are inherited fields; fileName must be set here before any reply
		// or error callback splits it.
		filePath = args[0];
		fileName = args[1];
		
		return "";
	}

	@Override
	public void OnNetReply() 
	{		
		UjLog.LogInfo("Record Upload Reply => " + resData);
		ReplyDataHandler(resData);
	}
	
	@Override
	public void OnNetError(String errorMessage) 
	{
		// The error text is dropped; the inherited responseCode is sent as the failure status
		// instead.
		sendUploadFailed(Integer.toString(responseCode));
	}
	
	@Override
	public void OnResponseCodeError(String errorMessage, int errorCode)
	{
		sendUploadFailed(Integer.toString(errorCode));
	}
	
	public void ReplyDataHandler(String replyData)
	{
		try 
		{
			JSONObject jRoot = new JSONObject(replyData);
			JSONObject jSVRCB = jRoot.getJSONObject(VoiceUploadNetworkAgent.JDKEY_SVRCB);
			JSONObject jIndexCB = jSVRCB.getJSONObject("0");
			// For example "1_abc" splits into type 1 and "abc", and "abc" is carried in the
			// personal success message.
			String pName[] = fileName.split("_");
			
			int type = Integer.parseInt(pName[0]);
			// Status arrives as text and is parsed; 0 is success, and any other value is reported
			// with "0" as the first element and the raw status as the second.
			int status = Integer.parseInt(jIndexCB.getString("status"));
			
			if (status != 0) 
			{       
		    	// status issue
				if (type == 2)
				{
					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT, new String[] {"0", jIndexCB.getString("status")});
				}
				else if (type == 1)
				{
					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT, new String[] {"0", jIndexCB.getString("status")});
				}
		    	
		    	// The rejected recording is deleted, and the method returns before any download
		    	// key is read.
		    	deleteCurrentVoice();
		    	return;
			}
			
			// parse downloadkey
			String downloadKey = jIndexCB.getString(JDKEY_DOWNLOADKEY);
			DSSManager.Instance().currentDownloadKey = downloadKey;
			
			UjLog.LogInfo("Print DownloadKey => "+ downloadKey);
        
	        // copyFileToDSS deletes the recording once the copy succeeds, so currentVoicePath no
	        // longer points to a file afterwards.
	        copyFileToDSS(downloadKey);
	        
	        //--- Write downloadKey into key-map ---//
	        DSSManager.Instance().WriteDownloadKeyToKeyMap(downloadKey);
			
			// Success results carry "1" and the download key, and a personal result puts the name
			// part after the underscore before the key. A type other than 1 or 2 sends no message,
			// though the file is still copied and the key still recorded.
			if (type == 2)
			{
				 // message upload
		        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT, new String[] {"1", downloadKey});
			}
			else if (type == 1)
			{
				 // personal upload
		        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT, new String[] {"1", pName[1], downloadKey});
			}
		}
		catch (JSONException e) 
		{
			// A malformed reply or a missing key is only logged, so no result message is sent in
			// that case.
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}
	}
	
	/**
	 * Copies the current recording into the app's external "DSS" folder, naming the copy after the
	 * text following the last slash of downloadKey; for example "voice/ab/123.amr" gives
	 * "123.amr", and a key with no slash is used whole. If CopyFile throws IOException, the
	 * exception is swallowed, the source is not deleted and nothing is reported.
	 */
	private void copyFileToDSS(String downloadKey)
	{
		// copy file to DSS folder
		try 
        {
    		File currentFile = new File(VoiceRecorder.Instance().currentVoicePath);
            File fPath = MarsMain.Instance().GetContext().getExternalFilesDir("DSS");
            
            String pName[] = downloadKey.split("/");
            
            File destFile = new File(fPath, pName[pName.length-1]);
            
            DSSManager.Instance().CopyFile(currentFile, destFile);
            
            //--- delete current file ---//
            currentFile.delete();
            
        } 
        catch (IOException e) 
        {
        }
	}
	
	// no upload answer (a network error or an HTTP error code): the recorded file is kept, so UploadTemporaryVoice can send it again
	private void sendUploadFailed(String status)
	{
		// Uses the same type prefix as ReplyDataHandler: "2" sends a message-upload failure, "1" a
		// personal one, and any other prefix sends nothing.
		String pName[] = fileName.split("_");
		if (pName[0].equals("2"))
		{
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT, new String[] {"0", status});
		}
		else if (pName[0].equals("1"))
		{
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT, new String[] {"0", status});
		}
	}
	
	/**
	 * Deletes the file at VoiceRecorder's current path; the boolean result of delete is ignored.
	 */
	private void deleteCurrentVoice()
	{
		File currentFile = new File(VoiceRecorder.Instance().currentVoicePath);
		currentFile.delete();
	}
}
