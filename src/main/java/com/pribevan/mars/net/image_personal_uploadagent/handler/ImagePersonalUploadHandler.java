/*
 * Names the uploaded image file from the task arguments and the logged-in player. It then reads
 * the server's JSON reply and either stores the returned download key as a recent image or posts
 * the upload result as a platform message. GetTransmitData must run before the reply, because it
 * sets imageKey and mixKey, which ReplyDataHandler reads. Every failure path posts a result whose
 * first element is "0".
 */
package com.pribevan.mars.net.image_personal_uploadagent.handler;

import com.pribevan.mars.RealTimeVoice.HostInfoManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class ImagePersonalUploadHandler extends NetTaskHandlerBase
{

	private static String JDKEY_DOWNLOADKEY = "downloadKey";
	
    /**
     * Both start empty and are filled by GetTransmitData.
     */
    private String imageKey = "";
    private String mixKey = "";
    
	public ImagePersonalUploadHandler(int nTaskId) 
    {
        super(nTaskId);
    }
	
	@Override
	public String GetTransmitData()
	{
		// Always returned empty; the method's work is setting fileName, imageKey and mixKey.
		String szData = "";
		int i = 0;
		
		// args must hold imageKey, roomUid and banker in that order; fewer than three elements
		// throws ArrayIndexOutOfBoundsException.
		imageKey = args[i++];
		String playerId = LoginMgr.Instance().GetPlayerID();
		String roomUid = args[i++];
		String banker = args[i++];
		
		// file name
		fileName = imageKey + "_" + playerId;
		mixKey = playerId;
	
		// Room and banker are appended only when both are non-empty. For example, with
		// "RecentImage", player "p1", room "r9" and banker "b2", fileName is
		// "RecentImage_p1_r9_b2" and mixKey is "p1_r9_b2". If either is empty, the results are
		// "RecentImage_p1" and "p1".
		if(!roomUid.equals("") && !banker.equals("")){
			fileName += "_" + roomUid + "_" + banker;
			mixKey += "_" + roomUid + "_" + banker;
		}
		
		return szData;
	}

	@Override
    public void OnNetReply() 
    {
		UjLog.LogInfo("Record Upload Reply => " + resData);
		ReplyDataHandler(resData);		
    }
	
	public void ReplyDataHandler(String sReplyData)
	{
		try {
			JSONObject jsonObj = new JSONObject(sReplyData);
			
			// Expects the form {"SVRCB":{"0":{"status":..,"downloadKey":..}}}. A missing key
			// throws JSONException, which is only logged, so no result message is sent.
			JSONObject jobjContent = jsonObj.getJSONObject("SVRCB");
			JSONObject jTargetProto = jobjContent.getJSONObject("0");
			
			// A non-numeric status throws NumberFormatException, which this catch does not handle.
			int statusCode = Integer.parseInt(jTargetProto.getString("status"));
			if(statusCode != 0){
				// Failure result: "0" plus the server's status.
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT, new String[]{"0", jTargetProto.getString("status")});
				return;
			}
			
			String downloadKey = jTargetProto.getString(JDKEY_DOWNLOADKEY);		
			
			// A "RecentImage" upload sends no result message. It only records mixKey against the
			// download key.
			if (imageKey.equals("RecentImage"))
				HostInfoManager.Instance().AddRecentImage(mixKey, downloadKey);		
			else
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT, new String[]{"1", downloadKey});
		
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}

	@Override
	public void OnNetError(String msg) {
		// Reports the inherited responseCode rather than msg.
		MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT, new String[]{"0", Integer.toString(responseCode)});
	}

	@Override
	public void OnResponseCodeError(String url, int code) {
		MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT, new String[]{"0", Integer.toString(code)});
	}

}
