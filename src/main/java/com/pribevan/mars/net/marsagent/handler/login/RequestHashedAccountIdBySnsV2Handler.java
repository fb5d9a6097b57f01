/*
 * The token-based hashed-account request, extended with an optional one-click password, an
 * optional password version and a copy of the Facebook profile. The request packs fields as the
 * first version does, but it keeps the target platform in a field. That field is read again while
 * handling the reply, so GetTransmitData must run before ReplyDataHandler. OnNetReply starts
 * LoginByHashAccountId only if ReplyDataHandler left status at 0. For platform 1, the current
 * Facebook SDK profile's name, ID and picture URI are saved into FacebookPlatform, in both normal
 * and Sys forms.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import android.net.Uri;

import com.facebook.Profile;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.platform.FacebookPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHashedAccountIdBySnsV2Handler extends NetTaskHandlerBaseForMars {
	String platformID = null;
	/**
	 * Starting at -1 means OnNetReply only logs in once a reply has actually parsed with status 0.
	 */
	private int status = -1;
	/**
	 * Set from args[1] in GetTransmitData and parsed as an int in ReplyDataHandler, so it must be
	 * numeric text.
	 */
	private String _targetPlatform;
	
	public RequestHashedAccountIdBySnsV2Handler(int taskID) {
		super(taskID);
		_requestID = NetworkDefine.REQUESTHASHEDACCOUNTIDBYSNSV2;
		_replyID = NetworkDefine.REQUESTHASHEDACCOUNTID_REPLY;
		
	}
	
	@Override
	public String GetTransmitData() {
		String session = args[0];
		_targetPlatform = args[1];
		String accessToken = args[2];
		
		JSONObject transmitData = new JSONObject();
        try {
			transmitData.put("cmd", _requestID);
			transmitData.put("session", session + "," + _targetPlatform + "," + "1" + "," + "NOREGID" + "," + accessToken);
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}

        return GetPostData(transmitData);
	}
	@Override
	public void OnNetReply() {
		ReplyDataHandler();
		
		if(status == 0)
			LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
	}
	
	@Override
	public void OnNetError(String error) {

	}
	@Override
	public void OnResponseCodeError(String error, int responseCode) {
		
	}

	public void ReplyDataHandler()
	{
		try {
			status = Integer.parseInt(resDataForHandler.getString("status"));
			if(status != 0)
			{
				ServiceReplyResolver.StatusResolve(resDataForHandler);
				return;
			}
			
			// accountid
			LoginMgr.Instance().SetAccountID(resDataForHandler.getString("0"));
			//playerid
			LoginMgr.Instance().SetPlayerID(resDataForHandler.getString("1"));
			//is new account
			LoginMgr.Instance().SetIsNewAccount(resDataForHandler.getString("2"));
			
			// The password is stored only when "3" is present and non-empty, so an empty value
			// keeps whatever LoginMgr already held.
			if ((resDataForHandler.optString("3", null) != null) && (!(resDataForHandler.getString("3").equals("")))){
				LoginMgr.Instance().SetOnClickPassword(resDataForHandler.getString("3"));
			}
			
			
			platformID = resDataForHandler.getString("platformId");
			//url
			LoginMgr.Instance().SetLoginedMarsUrl(NetworkDefine.URL_MARS_SERVICE);
			
			LoginMgr.Instance().SetSysAccount(resDataForHandler.getString("0"));
			LoginMgr.Instance().SetSysPlayerID(resDataForHandler.getString("1"));
			

			// If _targetPlatform is null or non-numeric, parseInt throws NumberFormatException.
			// That escapes the JSONException catch and skips the password-version step.
			HandleRequestBySnsUniqueEvent(Integer.parseInt(_targetPlatform)); 
			
			// Only presence is checked, so an empty "5" is still stored as the version.
			if(resDataForHandler.optString("5", null) != null)
			{
				LoginMgr.Instance().SetPasswordVersion(resDataForHandler.getString("5"));
				LoginMgr.Instance().SetSysPasswordVersion(resDataForHandler.getString("5"));
			}
			
			UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
			UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
			UjLog.LogInfo("isNewAccount : " + LoginMgr.Instance().IsNewAccount());
		}catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		
	}
	
	private void HandleRequestBySnsUniqueEvent(int platformId)
	{
		// Only platform 1 has extra work. Any other ID does nothing here.
		if(platformId == 1)
		{
			// Profile.getCurrentProfile returns null when the SDK holds no profile, and then
			// nothing is copied.
			Profile currentProfie = Profile.getCurrentProfile();
			if (currentProfie != null)
			{
				FacebookPlatform.Instance().SetFacebookDisplayName(currentProfie.getName());
				FacebookPlatform.Instance().SetSysFacebookDisplayName(currentProfie.getName());
				
				FacebookPlatform.Instance().SetFacebookUID(currentProfie.getId());
				FacebookPlatform.Instance().SetSysFacebookUID(currentProfie.getId());
				
				// The URI is requested for a 960 by 960 picture. A null result leaves both photo
				// fields unchanged.
				Uri imageUri = currentProfie.getProfilePictureUri(960, 960);
				if (imageUri != null)
				{
					FacebookPlatform.Instance().SetFacebookPhotoUri(imageUri.toString());
					FacebookPlatform.Instance().SetSysFacebookPhotoUri(imageUri.toString());
				}
			}
			
		}
	}
}
