/*
 * Decides, from the server's user-rule and privacy update times, whether the readme panel must be
 * shown before login continues. GetTransmitData builds the query from game resources with an empty
 * session, since it runs before login. OnNetReply compares each server time with the one last
 * saved in Prefs, saves any newer time, and either opens the panel and notifies the agent or
 * resumes the last login. A response-code error falls back to one-click login.
 */
package com.pribevan.mars.net.marsagent.handler;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PlatformMgr;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class AskUserRuleStatusHandler extends NetTaskHandlerBaseForMars 
{
	public AskUserRuleStatusHandler(int Id) {
		super(Id);
		_requestID = NetworkDefine.RequestAskUserRuleStatus;
		_replyID = NetworkDefine.RequestAskUserRuleStatus_reply;
	}
	
	@Override	
	public String GetTransmitData() {
		JSONObject objs = new JSONObject();

		try {
			UjLog.LogDebug("GetTransmitData");
			objs.put("cmd", _requestID);
			objs.put("session", "");
			objs.put("id", UjTools.GetStringResource("gameid"));
			objs.put("comp", UjTools.GetSDKCompany());
			objs.put("lang", UjTools.GetSDKLanguage());
			objs.put("option", UjTools.GetStringResource("AskUserRuleCheckOption"));
		} catch (JSONException e) { UjLog.LogErr(this.getClass().getSimpleName(), e); }
		return GetPostData(objs);
	};

	@Override	
	public void OnNetReply() {
		UjLog.LogDebug("OnNetReply, args:" + Arrays.toString(args));
		// optString and optLong return empty or 0 for missing keys, so a reply without times never
		// looks newer than a stored 0.
		String uUrl = resDataForHandler.optString("uURL");
		String pUrl = resDataForHandler.optString("pURL");
		Long time = resDataForHandler.optLong("time");
		Long ptime = resDataForHandler.optLong("ptime");
		// Both saved times default to 0 on first run, so any positive server time counts as an
		// update.
		Long prefsTime = Prefs.Instance().GetValue("UserRuleUpdateTime", Long.valueOf("0"));
		Long prefsPTime = Prefs.Instance().GetValue("PrivacyUpdateTime", Long.valueOf("0"));
		boolean needOpen = false;
		boolean needOpenPrivacy = false;
		
		// The panel is forced open when no player ID exists yet, even if the time is unchanged.
		// Example: saved 100 and server 120 gives open and saves 120; saved 120 and server 120
		// with a known player gives no open.
		if (UjTools.IsAskUserRuleEnabled()
			&& (time > prefsTime 
			|| LoginMgr.Instance().GetPlayerID().equals(""))
		)
		{
			// The new time is saved before the panel is shown, so the same version will not
			// trigger the panel again on the next check.
			Prefs.Instance().SetValue("UserRuleUpdateTime", time);
			needOpen = true;
		}
		if (UjTools.IsAskPrivacyEnabled()
			&& (ptime > prefsPTime 
			|| LoginMgr.Instance().GetPlayerID().equals(""))
		)
		{
			Prefs.Instance().SetValue("PrivacyUpdateTime", ptime);
			needOpenPrivacy = true;
		}

		if (needOpen || needOpenPrivacy)
		{
			// 將兩版本時間一起回傳給Wrapper
			MarsPlatform.OpenReadmePanel(needOpen, needOpenPrivacy, uUrl, pUrl);
			UjLog.LogInfo("UserRule has been update, OpenReadme.");
			try {
				// Passes both times as strings in user-rule then privacy order; exceptions are
				// only printed, so the panel stays open even if this message fails.
				MarsMain.Instance().SendMessage(
					OperationBase.PLATFORM_MARS_AGENT,
					MarsPlatform.MARS_PLATFORM_MSG_USER_RULE_NEED_UPDATE,
					new String[] { String.valueOf(time), String.valueOf(ptime)}
				);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else // UserRule not updated, continue with the last login
		{
			// Platform ID 9 is routed to one-click login; any other ID is looked up in PlatformMgr
			// and logged in again with its stored arguments.
			if(LoginMgr.Instance().get_lastPlatformID() == 9)
			{
				LoginMgr.Instance().InnerLoginByOneClick();
			}
			else
			{
				PlatformMgr.Instance()
				.Get(LoginMgr.Instance().get_lastPlatformID())
				.Login(LoginMgr.Instance().get_lastPlatformArgs());
			}
		}

	}
	@Override
	public void OnResponseCodeError(String jsonString, int codInt) {
		UjLog.LogDebug("OnResponseCodeError - ");
		LoginMgr.Instance().InnerLoginByOneClick();
	}

	@Override
	public void OnNetError(String netErrorString) {

	}
	
}
