/*
 * Exposes the Facebook side of the platform layer: static calls for login, sharing, game requests,
 * friend lists, app-event logging and stored profile values, mostly forwarded to FacebookPlugin.
 * Callback results arrive through DoMessageProcess, which maps "1", "2" or "3" to a reflected
 * handler that hands the data to the static Callback listener. Game-request JSON is parsed into
 * mRequestDataList on the singleton, and GetFacebookRequestDataList returns that same list object.
 * Profile getters read local Prefs and, when MarsDefine.USE_SYSTEM_DATA is set, prefer any
 * non-empty system value from SystemSetting.
 */
package com.pribevan.mars.platform;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.PackageManager;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.core.common.SystemSetting;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.facebook.FacebookDefine;
import com.pribevan.mars.facebook.FacebookPlugin;
import com.pribevan.mars.facebook.FacebookPrefs;
import com.pribevan.mars.facebook.FacebookRequestData;
import com.pribevan.mars.facebook.GraphApi.FacebookFriendList;
import com.pribevan.mars.facebook.GraphApi.FacebookRequestList;
import com.pribevan.mars.net.NetMgr;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPlatform extends BasePlatform 
{
	/**
	 * Message keys that DoMessageProcess maps to the success, cancel and error handlers registered
	 * in the constructor.
	 */
	public static String FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG = "1";
	public static String FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG = "2";
	public static String FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG = "3";
	
	public interface MessageProcess
	{
		public void doFacebookCallbackOnSuccess(String[] data);
		public void doFacebookCallbackOnCancel(String[] data);
		public void doFacebookCallbackOnError(String[] data);
	}
	
	public static String LOGIN_API 					= "Login";
	public static String SHARER_API 				= "Sharer";
	public static String SHAREPHOTO_API 			= "SharePhoto";
	public static String FRIENDLIST_API	 			= "FriendList";
	public static String SEND_GAME_REQUEST_API 		= "Send_Game_Request";
	public static String SEND_REQUEST_DATA_API 		= "Send_Request_Data";
	public static String DELETE_REQUEST_API 		= "Delete_Request";
	public static String REQUEST_PERMISSION_API		= "Request_Pemissions";
	
	private static FacebookPlatform m_Instance = null;
		
	/**
	 * Listener set by the caller; each MsgProcess method logs an error instead of forwarding while
	 * it is null.
	 */
	public static MessageProcess Callback = null;
	/**
	 * Filled by SetFacebookRequestDate, which clears it first; callers receive this same list, not
	 * a copy.
	 */
	private ArrayList<FacebookRequestData> mRequestDataList = new ArrayList<FacebookRequestData>();
	
	private Map<String, Method> mMsgProcesses;
	
	public static FacebookPlatform Instance()
	{
		if(m_Instance == null)
			m_Instance = new FacebookPlatform();
		
		return m_Instance;
	}
	
	/**
	 * Each handler is looked up by name with one String[] parameter. All three lookups share one
	 * try, so if one fails the exception is printed and the names after it are not registered.
	 */
	public FacebookPlatform()
	{
		mMsgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());
		
		Method code = null;
		
		try {
			code = this.getClass().getMethod("MsgProcessOnSuccess", new Class[]{String[].class});
			mMsgProcesses.put(FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, code);
			code = this.getClass().getMethod("MsgProcessOnCancel", new Class[]{String[].class});
			mMsgProcesses.put(FACEBOOK_PLATFORM_CALLBACK_ONCANCEL_MSG, code);
			code = this.getClass().getMethod("MsgProcessOnError", new Class[]{String[].class});
			mMsgProcesses.put(FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, code);
			
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}	
		
	}
	
	public void DoMessageProcess(String msg, String[] data)
	{
        try 
        {
        	// The array is wrapped in Object[] so that invoke passes it as the single String[]
        	// argument rather than spreading its elements as separate arguments.
        	Object[] argument = new Object[]{data};
			// An unknown msg gives a null Method; that exception, like any failure inside the
			// handler, is only printed.
			mMsgProcesses.get(msg).invoke(Instance(), argument);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void MsgProcessOnSuccess(String[] data)
	{
		if(Callback == null)
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for FacebookPlatform.Callback doFacebookCallbackOnSuccess");
		else	
			Callback.doFacebookCallbackOnSuccess(data);
	}
	
	public void MsgProcessOnCancel(String[] data)
	{
		if(Callback == null)
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for FacebookPlatform.Callback doFacebookCallbackOnCancel");
		else	
			Callback.doFacebookCallbackOnCancel(data);
	}
	
	public void MsgProcessOnError(String[] data)
	{
		if(Callback == null)
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for FacebookPlatform.Callback doFacebookCallbackOnError");
		else	
			Callback.doFacebookCallbackOnError(data);
	}
	
	/**
	 * Rebuilds the request list from JSON that holds a "data" array, skipping entries without
	 * "from". A missing field in a kept entry throws JSONException, which is logged and ends the
	 * loop, so the list keeps only the entries parsed before it.
	 */
	public void SetFacebookRequestDate(String requestDataString)
	{
		mRequestDataList.clear();
		try 
		{
			JSONObject jRoot = new JSONObject(requestDataString);
			JSONArray jsonData = jRoot.getJSONArray("data");
			
			for( int i = 0; i < jsonData.length(); i++ )
			{
				JSONObject currentData = jsonData.getJSONObject(i);
				
				if(!currentData.has("from"))
					continue;
				
				FacebookRequestData newRequestData = new FacebookRequestData();
				newRequestData.Request_ID = currentData.getString("id");
				
				JSONObject to = currentData.getJSONObject("to");
				newRequestData.To_User_ID = to.getString("id");
				newRequestData.To_User_Name = to.getString("name");
				
				JSONObject from = currentData.getJSONObject("from");
				newRequestData.From_User_ID = from.getString("id");
				newRequestData.From_User_Name = from.getString("name");
				
				newRequestData.Create_Time = currentData.getString("created_time");
				
				mRequestDataList.add(newRequestData);
			}
		} 
		catch (JSONException e) 
		{
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}
	}

	public ArrayList<FacebookRequestData> GetFacebookRequestDataList()
	{
		return this.mRequestDataList;
	}
	
	@Override
	protected boolean DoInitialize(Object[] args) 
	{
		UjLog.LogInfo("FacebookPlatform : do init");
		return true;
	}	
	
	@Override
	protected boolean DoLogin(Object[] args) 
	{
		// Returns false without a login attempt when NetMgr reports no network; otherwise true is
		// returned as soon as ForceLogin has been called, before any login result arrives.
		if(!NetMgr.Instance().NetworkDetect())
			return false;

    	UjLog.LogInfo("FacebookPlatform : do login");
    	// The runtime type of args must be String[], or this cast throws ClassCastException.
    	FacebookPlugin.Instance().ForceLogin((String[])args, 1);	
    	
		return true;
	}

	public static void LogOut()
	{
		FacebookPlugin.Instance().ForceLogOut();
	}
	
	/**
	 * Logs an error and shares nothing; the same holds for the other Sharer overload, PostMessage
	 * and PostPhoto.
	 */
	public static void Sharer(String url)
	{
		UjLog.LogErr("Facebook deprecated this API, please use FacebookPlatform.ShareLink(url) instead");
	}
	
	public static void Sharer(String url, boolean is_silent)
	{
		UjLog.LogErr("Facebook deprecated this API, please use FacebookPlatform.ShareLink(url) instead");
	}
	
	public static void ShareLink(String url)
	{
		if(!NetMgr.Instance().NetworkDetect())
			return;
		
		// When the Facebook app is not installed, ShareLink only starts its install and returns;
		// the share is not attempted afterwards.
		if(!PackageManager.VerificateApp("com.facebook.katana"))
		{
    		PackageManager.InstallAPP("com.facebook.katana");
    		return;
		}
		
		FacebookPlugin.Instance().DoSharerWithActivity(url);
	}
	
	public static void SharePhoto(byte[] imageBytes)
	{
		if(!NetMgr.Instance().NetworkDetect())
			return;
		
		// Same network and installed-app checks as ShareLink, run before the photo share.
		if(!PackageManager.VerificateApp("com.facebook.katana"))
		{
    		PackageManager.InstallAPP("com.facebook.katana");
    		return;
		}
		
		FacebookPlugin.Instance().DoSharePhotoWithActivity(imageBytes);
	}
	
	public static void RequestFriendList()
	{
		FacebookPlugin.Instance().GetFriendLists();
	}
	
	public static Object[] GetFriendList()
	{
		return FacebookFriendList.GetFriendList().toArray();
	}
	
	public static String GetFriendName(String uid)
	{
		return FacebookFriendList.GetFriendName(uid);
	}
	
	private static Profile GetProfile()
	{
		return Profile.getCurrentProfile();
	}
	
	public static void PostMessage(String message, String url, String imageurl, String caption, String description, String name)
	{
		UjLog.LogErr("Facebook deprecated this API, please use FacebookPlatform.ShareLink(url) instead");
	}
	
	public static void PostPhoto(String caption, byte[] imagebytes, String albumID)
	{
		UjLog.LogErr("Facebook deprecated this API, please use FacebookPlatform.SharePhoto(imageData) instead");
	}
	
	public static void SetGameFacebookAppId(String gameFBAppId)
	{
		// Stored in a shared static of FacebookDefine, so the last call wins.
		FacebookDefine.FACEBOOK_GAME_APP_ID = gameFBAppId;
	}
	
	public static void SendGameRequest(String message, String uids, boolean mute_notify)
	{
		FacebookPlugin.Instance().ShowFacebookInviteFriends(message, uids, mute_notify);
	}
	
	public static void GetGameRequestList()
	{
		FacebookPlugin.Instance().GetGameRequestList();
	}
	
	public static void DeleteGameRequest(String request_ID)
	{
		FacebookRequestList.DeleteRequest(request_ID);
	}
	
	public static String GetGameFBUserID()
	{
		// With no stored game token the user ID is returned as empty text, not null.
		AccessToken fbToken = FacebookPrefs.Instance().GetToken(FacebookDefine.FACEBOOK_TOKEN_GAME, "");
		if (fbToken == null)
    	{		    		
    		return "";
    	}
		else
			return fbToken.getUserId();
	}
	
	public static String GetBindFacebookUID()
	{
		String result = "";
		try {
			// optString gives "" when "_FB_" is absent, and an empty object's text "{}" also
			// counts as unbound. Only then, and only while the system account is in use, is the
			// system bind list read, with getString, which throws if the key is missing there.
			// That exception is printed, and the "" or "{}" read first is returned.
			result = LoginMgr.Instance().GetBindPlatformList().optString("_FB_");
			if(result.equals(new JSONObject().toString()) || result.equals(""))
			{
				if (LoginMgr.Instance().CheckUseSysAccount())
				{
					result = LoginMgr.Instance().GetSysBindPlatformList().getString("_FB_");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static boolean IsBindFacebook()
	{
		// Checks only that the "_FB_" key exists, not what value it holds.
		return LoginMgr.Instance().GetBindPlatformList().has("_FB_");
	}
	
	public static boolean IsBindSysFacebook()
	{
		return LoginMgr.Instance().GetSysBindPlatformList().has("_FB_");
	}
	
	//Analytics
	public static void InitAppEventLogger()
	{
		FacebookPlugin.Instance().InitAppEventLogger();
	}
	
	@SuppressWarnings("unused")
	public static void LogEvent(String logEvent, String valueToSum, String parameters)
	{
		// param stays null when parameters is empty, so the event is logged without parameters.
		Bundle param = null;
		
		// Neither parameters nor valueToSum may be null, because equals is called on each; empty
		// text means absent.
		if(!parameters.equals(""))
		{
			param = new Bundle();
	        JSONObject jParams;
			try 
			{
				// Each JSON key becomes a bundle entry: Integer values keep their type and
				// anything else is stored as text. For example {"level":3,"mode":"hard"} gives int
				// level 3 and string mode "hard". A parse error returns without logging the event.
				jParams = new JSONObject(parameters);
	        		        
				Iterator<String> keys= jParams.keys(); 
		        while(keys.hasNext())
		        {
		        	String key = keys.next();
		            Object value = jParams.get(key);

			        if(value instanceof Integer)
			        	param.putInt(key, (Integer)value);
			        else
			        	param.putString(key, value.toString());
		        }			
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
				return;
			}
		}
		
		if(!valueToSum.equals(""))
		{
			// When not empty, valueToSum must be numeric text such as "4.99", which selects the
			// LogEvent overload that carries a value to sum.
			double valueToSumDouble = Double.valueOf(valueToSum);
			FacebookPlugin.Instance().LogEvent(logEvent, valueToSumDouble, param);
		}
		else
		{
			FacebookPlugin.Instance().LogEvent(logEvent, param);
		}
	}
	
	public static void SetFacebookDisplayName(String displayName)
	{
		// Writes only the local Prefs copy; GetFacebookDisplayName may still return the system
		// copy.
		Prefs.Instance().SetValue("Facebook_Display_Name", displayName);
	}
	
	public static String GetFacebookDisplayName()
	{
		// The local value comes first, and with USE_SYSTEM_DATA a non-empty system value replaces
		// it. For example local "x" with system "" returns "x", and local "x" with system "y"
		// returns "y".
		String result = Prefs.Instance().GetValue("Facebook_Display_Name", "");
		if(MarsDefine.USE_SYSTEM_DATA)
		{
			if(!GetSysFacebookDisplayName().equals(""))
				result = GetSysFacebookDisplayName();
		}
		
		return result;
	}
	
	public static void SetFacebookPhotoUri(String photoUri)
	{
		Prefs.Instance().SetValue("Facebook_Photo_Uri", photoUri);
	}
	
	public static String GetFacebookPhotoUri()
	{
		// Same local-then-system rule as GetFacebookDisplayName.
		String result = Prefs.Instance().GetValue("Facebook_Photo_Uri", "");
		if(MarsDefine.USE_SYSTEM_DATA)
		{
			if(!GetSysFacebookPhotoUri().equals(""))
				result = GetSysFacebookPhotoUri();
		}
		return result;
	}
	
	public static void SetFacebookUID(String uid)
	{
		Prefs.Instance().SetValue("Facebook_UID", uid);
	}
	
	public static String GetFacebookUID()
	{
		// Same local-then-system rule as GetFacebookDisplayName.
		String result = Prefs.Instance().GetValue("Facebook_UID", "");
		if(MarsDefine.USE_SYSTEM_DATA)
		{
			if(!GetSysFacebookUID().equals(""))
				result = GetSysFacebookUID();
		}
		
		return result;
		
	}
	
	/**
	 * The Sys setters write SystemSetting keys with a SYS_ prefix, separate from the Prefs keys
	 * the local setters use, so the two copies can differ.
	 */
	public static void SetSysFacebookDisplayName(String displayName)
	{
		SystemSetting.Instance().SetValue("SYS_Facebook_Display_Name", displayName);
	}
	
	public static String GetSysFacebookDisplayName()
	{
		return SystemSetting.Instance().GetValue("SYS_Facebook_Display_Name");
	}
	
	public static void SetSysFacebookPhotoUri(String photoUri)
	{
		SystemSetting.Instance().SetValue("SYS_Facebook_Photo_Uri", photoUri);
	}
	
	public static String GetSysFacebookPhotoUri()
	{
		return SystemSetting.Instance().GetValue("SYS_Facebook_Photo_Uri");
	}
	
	public static void SetSysFacebookUID(String uid)
	{
		SystemSetting.Instance().SetValue("SYS_Facebook_UID", uid);
	}
	
	public static String GetSysFacebookUID()
	{
		return SystemSetting.Instance().GetValue("SYS_Facebook_UID");
		
	}
	
}
