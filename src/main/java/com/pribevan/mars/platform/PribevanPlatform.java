/*
 * Static entry points for the platform's own account flow. Login, account and password panels are
 * opened by switching the view manager to numbered frames. Web, billing and purchase requests go
 * to the Mars agent as command 15, each with a String array whose slot order depends on the call.
 * The device model is always the brand and the model joined by an underscore. Initialize and login
 * only log and succeed.
 */
package com.pribevan.mars.platform;

import android.os.Build;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.view.ViewMgr;

public class PribevanPlatform extends BasePlatform
{
	/**
	 * Values for the option slot of StartUJWebExtend, which sends the number as text in the last
	 * array element.
	 */
	public static final int OptionAutoOpenURL = 0;
	public static final int OptionPassURL = 1;
	
	@Override
	protected boolean DoInitialize(Object[] inParam)
	{
		UjLog.LogInfo("PribevanPlatform : do init");

		return true;
	}

	@Override
	protected boolean DoLogin(Object[] inParam)
	{
		UjLog.LogInfo("PribevanPlatform : do login");

		return true;
	}

	public static void OpenFirstLoginPanel()
	{
		ViewMgr.Instance().SwitchFrame(109);
	}
	
	public static void OpenDevLoginPanel()
	{
		ViewMgr.Instance().SwitchFrame(108);
	}
	
	public static void OpenLoginUJAccountPanel()
	{
		ViewMgr.Instance().SwitchFrame(102);
	}
	
	public static void OpenCreateUJAccountPanel()
	{
		ViewMgr.Instance().SwitchFrame(101);
	}

	public static void OpenModifyUJPasswordPanel()
	{
		ViewMgr.Instance().SwitchFrame(105);
	}

	public static void OpenForgotWebview()
	{
		ViewMgr.Instance().SwitchFrame(104);
	}
	
	public static void StartWebBilling(String inGameID, String inServerID, String inRoleID, String inObjectID) 
	{
		String deviceModel = Build.BRAND + "_" + Build.MODEL;
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 15,
		        new String[] {inGameID, deviceModel,
		        		      inServerID, inRoleID, inObjectID,
		        		      "3",
		        		      "", "0"
		        });
	}
	
	public static void StartUJWeb(String inGameID, String inServerID, String inRoleID, String inLangCode, String inObjectID)
	{
		// Overload without a target URL: passes an empty string, so the URL slot is sent empty.
		StartUJWeb(inGameID, inServerID, inRoleID, inLangCode, inObjectID, "");
	}
	
	public static void StartUJWeb(String inGameID, String inServerID, String inRoleID, String inTargetURL)
	{
		// Empty language and object ID make the full overload take the language from the SDK
		// setting, and the object slot is sent empty.
		StartUJWeb(inGameID, inServerID, inRoleID, "", "", inTargetURL);
	}
	
	public static void StartUJWeb(String inGameID, String inServerID, String inRoleID, String inLangCode, String inObjectID, String inTargetURL)
	{
		String deviceModel = Build.BRAND + "_" + Build.MODEL;
		// A null or empty language code falls back to the SDK language converted by UjTools; any
		// other value is sent as given.
		String langCode = (inLangCode == null || inLangCode.equals("") ? UjTools.LanguageCodeConverter(UjTools.GetSDKLanguage()) : inLangCode);
		
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 15,
		        new String[] {inGameID, deviceModel,
		        			  inServerID, langCode, inObjectID,
		        			  inRoleID, inTargetURL, "0"
		        });
	}
	
	public static void StartUJWebExtend(String inGameID, String inServerID, String inRoleID, String inLangCode, String inObjectID, String inTargetURL, int inOption)
	{
		String deviceModel = Build.BRAND + "_" + Build.MODEL;
		String langCode = (inLangCode == null || inLangCode.equals("") ? UjTools.LanguageCodeConverter(UjTools.GetSDKLanguage()) : inLangCode);
		
		// Same layout as StartUJWeb, except the final slot carries the option as text, so
		// OptionPassURL is sent as "1" where StartUJWeb always sends "0".
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 15,
		        new String[] {inGameID, deviceModel,
		        			  inServerID, langCode, inObjectID,
		        			  inRoleID, inTargetURL, inOption + ""
		        });
	}
	
	public static void DoPurchase(String inShoppingNumber, String inServerID, String inRoleID, String inCouponNumber, String inObjectID)
	{
		String deviceModel = Build.BRAND + "_" + Build.MODEL;
		String langCode = UjTools.LanguageCodeConverter(UjTools.GetSDKLanguage());
		
		// Purchase uses its own slot order, ten values in all: role ID first, shopping number
		// third, language fourth, server ID seventh, then coupon and object ID last.
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 15,
		        new String[] { inRoleID, deviceModel,
							   inShoppingNumber, langCode, "",
							   "3",
							   inServerID, "0", inCouponNumber, inObjectID
		        });
	}

	public static void OpenGetBackPanel()
	{
		ViewMgr.Instance().SwitchFrame(1);
	}
	
	public static void CloseAllPanell()
	{
		// Removes every open frame by sending a message to the view manager instead of switching
		// frames, with no extra data.
		ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME, null);
	}
}
