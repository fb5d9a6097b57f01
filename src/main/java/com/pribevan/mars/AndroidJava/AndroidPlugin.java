/*
 * Routes each message the SDK sends out to the code that handles it. Building the plugin installs
 * an OperationBase on the MarsMain singleton, and its SendMessage switches on the type string.
 * Each known type goes to the DoMessageProcess of one singleton, either PermissionManager or one
 * of the platform classes, with msg and data passed through unchanged. Dispatch is direct, on
 * whichever thread called SendMessage.
 */
package com.pribevan.mars.AndroidJava;

import android.app.Activity;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.platform.ExtendedPlatform;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.InstagramPlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.platform.RealTimeVoicePlatform;
import com.pribevan.mars.platform.TelephoneLoginPlatform;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;
import com.pribevan.mars.platform.TwitterPlatform;

public class AndroidPlugin extends PluginBase
{
	public AndroidPlugin(Activity activity)
	{
		super(activity);

		//原生遊戲: 訊息交給對應平台的 DoMessageProcess, 再由平台的 Callback 通知遊戲
		MarsMain.Instance().SetOperation(new OperationBase()
		{
			@Override
			public void SendMessage(String type, String msg, String[] data)
			{
				// The case labels are the agent constants visible from OperationBase. A String
				// switch compares with equals, so a type must match exactly, including case.
				switch (type)
				{
					case PERMISSIONMANARGER_AGENT:
						// PermissionManager is not a platform, but it takes the same
						// DoMessageProcess(msg, data) pair, so it is routed the same way.
						PermissionManager.Instance().DoMessageProcess(msg, data);
						break;
					case PLATFORM_MARS_AGENT:
						MarsPlatform.Instance().DoMessageProcess(msg, data);
						break;
					case PLATFORM_GOOGLE_AGENT:
						GooglePlatform.Instance().DoMessageProcess(msg, data);
						break;
					case PLATFORM_FACEBOOK_AGENT:
						FacebookPlatform.Instance().DoMessageProcess(msg, data);
						break;
					case PLATFORM_TWITTER_AGENT:
						TwitterPlatform.Instance().DoMessageProcess(msg, data);
						break;
					case PLATFORM_TELEPHONE_VERIFY_AGENT:
						TelephoneVerifyPlatform.Instance().DoMessageProcess(msg, data);
						break;
					case PLATFORM_INSTAGRAM_AGENT:
						InstagramPlatform.Instance().DoMessageProcess(msg, data);
						break;
					case PLATFORM_MOBILEMAIL_AGENT:
						MobileMailPlatform.Instance().DoMessageProcess(msg, data);
						break;
					case PLATFORM_REAL_TIME_VOICE_AGENT:
						RealTimeVoicePlatform.Instance().DoMessageProcess(msg, data);
						break;
					case PLATFORM_TELEPHONE_LOGIN_AGENT:
						TelephoneLoginPlatform.Instance().DoMessageProcess(msg, data);
						break;
					case PLATFORM_EXTENDED_AGENT:
						ExtendedPlatform.Instance().DoMessageProcess(msg, data);
						break;
					// An unknown type is only logged and then dropped, so nothing calls back. A
					// new agent type gets no reply until it has its own case here.
					default:
						UjLog.LogWarn("AndroidPlugin : no receiver for message type " + type + " / " + msg);
						break;
				}
			}
		});
	}
}
