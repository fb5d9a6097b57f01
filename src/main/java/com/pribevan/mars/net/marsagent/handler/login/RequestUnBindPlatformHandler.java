/*
 * Asks the server to unbind a platform account, posting the current LoginMgr session and the
 * platform ID and UID joined by a comma. A nonzero reply status goes to
 * ServiceReplyResolver.StatusResolve. On status 0 the account and player IDs are checked against
 * LoginMgr, a toast is shown and cached profile data for platform 1 or 3 is cleared. The
 * bind-platform list is then replaced, and UNBIND_SUCCESS is posted to the Mars agent with the
 * player ID and platform code. If the login UI is showing, it also refreshes all frames. Network
 * and response-code errors do nothing.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.facebook.FacebookPrefs;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUnBindPlatformHandler extends NetTaskHandlerBaseForMars
{
    public RequestUnBindPlatformHandler(int taskID)
    {
    	super(taskID);
    	_requestID = NetworkDefine.REQUESTUNBINDPLATFORM;
        _replyID = NetworkDefine.REQUESTUNBINDPLATFORM_REPLY;
    }
    
    @Override
    public String GetTransmitData()
    {
    	// args[0] is the platform ID and args[1] the platform UID.
    	String platformID = args[0];
    	String platformUID = args[1];
    	JSONObject postData = new JSONObject();
    	
    	try
		{
    		postData.put("cmd", _requestID);
    		
    		postData.put("session", LoginMgr.Instance().GetLoginSession());
    		// Example: platformID "3" and platformUID "u42" are sent as the single string "3,u42".
    		postData.put("data", platformID + "," + platformUID);
		}
		catch (JSONException e)
		{
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}		
    	return GetPostData(postData);
    }
    
    @Override
    public void OnNetReply()
    {
        ReplyDataHandler();        
    }

    @Override
    public void OnNetError(String errMsg)
    {
    	
    }

    @Override
    public void OnResponseCodeError(String errMsg, int resCodeData)
    {
    	
    }
    
    public void ReplyDataHandler()
    {
    	try
		{    		
			int status = Integer.parseInt(resDataForHandler.getString("status"));
			if( status != 0)
			{
				ServiceReplyResolver.StatusResolve(resDataForHandler);
			}
			else
			{
				// A mismatch in either ID is only logged; the unbind still goes on to clear local
				// state.
				if(!LoginMgr.Instance().GetAccountID().equals(resDataForHandler.getString("0")))
                {
                    UjLog.LogErr("AccountId not match");
                }
				if(!LoginMgr.Instance().GetPlayerID().equals(resDataForHandler.getString("1")))
                {
                    UjLog.LogErr("PlayerId not match");
                }

				UjTools.SafeToast(UjTools.GetStringResource("UnBindSuccess"));

				// getInt throws JSONException if "2" is missing; the toast has already been shown
				// by then, but no local state is cleared.
				int platform = resDataForHandler.getInt("2");
				HandleUnbindPlatformUniqueEvent(platform);
				
				// needRestart is read here but only used in the log line at the end.
				int needRestart = resDataForHandler.getInt("3");

				JSONObject platformList = null;
				// Without key "5" an empty list is stored, so every local binding is dropped.
				// Otherwise "5" must hold JSON object text: unparsable text throws JSONException
				// and leaves the old list in place.
				if( resDataForHandler.optString("5", null) == null){
					platformList = new JSONObject();
				} else {
					platformList = new JSONObject( resDataForHandler.getString("5") );
				}

				//客端自已儲存下來
				LoginMgr.Instance().SetBindPlatformList(platformList);
        		LoginMgr.Instance().SetSysBindPlatformList(platformList);

				// The platform code is sent as decimal text, so Facebook's unbind arrives as "1".
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_UNBIND_SUCCESS
						, new String[]{LoginMgr.Instance().GetPlayerID(),
						Integer.toString(platform)});
				
				// Frames are refreshed only when the login UI is showing.
				if(LoginMgr.Instance().IsLoginUI()){
                    ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_UPDATE_ALL_FRAME, null);
                }

				UjLog.LogInfo("Platform " + platform + " Is Bind, need restart? " + needRestart);
			}

		}
		catch (JSONException e)
		{
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}
    }

    /**
     * Clears cached profile data only for codes 1 and 3; any other code matches no case and
     * nothing is cleared.
     */
    private void HandleUnbindPlatformUniqueEvent(int platform){
		switch(platform){
			// Facebook: both the live and Sys copies of display name, UID and photo URI are
			// blanked, its prefs are cleared, and then LogOut runs.
			case 1: // Facebook
			{
				//變數清空
				FacebookPlatform.SetFacebookDisplayName("");
				FacebookPlatform.SetSysFacebookDisplayName("");
				FacebookPlatform.SetFacebookUID("");
				FacebookPlatform.SetSysFacebookUID("");
				FacebookPlatform.SetFacebookPhotoUri("");
				FacebookPlatform.SetSysFacebookPhotoUri("");

				//把FacebookPrefs清空
				FacebookPrefs.Instance().ClearFacebookPrefs();

				FacebookPlatform.LogOut();
			}
			break;
			// Google: both the live and Sys copies of display name, email, UID, photo URI and
			// account type are blanked; no logout call is made for this platform.
			case 3: // Google
			{
				//變數清空
				GooglePlatform.SetGoogleAccountDisplayName("");
				GooglePlatform.SetSysGoogleAccountDisplayName("");
				GooglePlatform.SetGoogleAccountEmail("");
				GooglePlatform.SetSysGoogleAccountEmail("");
				GooglePlatform.SetGoogleAccountUID("");
				GooglePlatform.SetSysGoogleAccountUID("");
				GooglePlatform.SetGoogleAccountPhotoUri("");
				GooglePlatform.SetSysGoogleAccountPhotoUri("");
				GooglePlatform.SetGoogleAccountType("");
				GooglePlatform.SetSysGoogleAccountType("");
			}
			break;
		}
	}
}
