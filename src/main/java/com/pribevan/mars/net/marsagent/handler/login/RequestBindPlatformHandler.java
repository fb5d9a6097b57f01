/*
 * Sends a request to bind a social platform to the logged-in player and applies the server's reply
 * to login state. GetTransmitData joins four caller arguments into one comma-separated "data"
 * field and adds the current login session. OnNetReply hands off to ReplyDataHandler, which reads
 * the inherited reply object. A nonzero status goes to ServiceReplyResolver. A zero status toasts
 * the user, stores the returned bind list, broadcasts a bind-success message and refreshes the
 * login screen if it is showing. Network and response-code errors are ignored.
 */
package com.pribevan.mars.net.marsagent.handler.login;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetTaskHandlerBaseForMars;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServiceReplyResolver;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBindPlatformHandler extends NetTaskHandlerBaseForMars
{
	
	public RequestBindPlatformHandler(int taskID)
	{
		super(taskID);	
		_requestID = NetworkDefine.REQUESTBINDPLATFORM;
		_replyID = NetworkDefine.REQUESTBINDPLATFORM_REPLY;
		
	}
	
	@Override
	public String GetTransmitData() {
		// args must hold at least four entries in this order: deviceID, sns, initWith, snsID.
		String deviceID = args[0];
		String sns = args[1];
		String initWith = args[2];
		String snsID = args[3];
		
		JSONObject transmitData = new JSONObject();
        try {
			transmitData.put("cmd", _requestID);
			transmitData.put("session", LoginMgr.Instance().GetLoginSession());
			// Values are joined in a fixed order, so "dev1", "2", "1" and "abc" become
			// "dev1,2,1,abc".
			transmitData.put("data", deviceID + "," + sns + "," + initWith + "," + snsID);
		} catch (JSONException e) {
			// A JSONException is only logged, so the post data may be missing keys.
			UjLog.LogErr(getClass().getSimpleName(), e);
		}

        return GetPostData(transmitData);
	}
	@Override
	public void OnNetReply() {
		ReplyDataHandler();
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
			// Status arrives as a string. A non-numeric value throws NumberFormatException, which
			// the JSONException catch does not handle.
			String status = resDataForHandler.getString("status");
			if(Integer.parseInt(status) != 0)
			{
				ServiceReplyResolver.StatusResolve(resDataForHandler);
			}else{
				// A mismatch is only logged and processing goes on. A missing "0" or "1" throws,
				// which skips the toast and everything after it.
				if (!LoginMgr.Instance().GetAccountID().equals(resDataForHandler.getString("0")))
					UjLog.LogErr("AccountId not match");

				if (!LoginMgr.Instance().GetPlayerID().equals(resDataForHandler.getString("1")))
					UjLog.LogErr("PlayerId not match");

				// toast
				UjTools.SafeToast(UjTools.GetStringResource("BindSuccess"));
				
				// 綁定平台結果
				int bindPlatformID = resDataForHandler.getInt("2");
				// 是否需要重启
				int needRestart = resDataForHandler.getInt("3");
				
				// Unique event
				HandlebindPlatformUniqueEvent(bindPlatformID);
				
				JSONObject bindPlatformIdList;
				// When key "5" is absent, both lists get an empty object. When it is present, it
				// must hold JSON object text, or the constructor throws.
				if(resDataForHandler.optString("5", null) == null)
				{
					bindPlatformIdList = new JSONObject();
				}
				else
				{
					bindPlatformIdList = new JSONObject(resDataForHandler.getString("5"));
				}
				// The same parsed list goes to both the normal and the Sys setter.
				LoginMgr.Instance().SetBindPlatformList(bindPlatformIdList);
				LoginMgr.Instance().SetSysBindPlatformList(bindPlatformIdList);
				
				// 綁定平台成功通知
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_BIND_SUCCESS, new String[]{LoginMgr.Instance().GetPlayerID(), Integer.toString(bindPlatformID)});

				// 如果是登入頁需要換頁
				if(LoginMgr.Instance().IsLoginUI())
					ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_UPDATE_ALL_FRAME, null);
				
				
				// needRestart is only logged and drives no other behaviour here.
				UjLog.LogInfo("Platform " + bindPlatformID + " Is Bind, need restart? " + needRestart);
			}
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		
	}
	
	/**
	 * 綁定針對特定平台需要做的額外事件
	 */
	private void HandlebindPlatformUniqueEvent(int platformId)
	{

	}
	
}
