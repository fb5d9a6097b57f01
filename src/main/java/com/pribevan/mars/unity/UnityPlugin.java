/*
 * Unity-side plugin that registers two message processors, which switch the screen between Unity's
 * own views and the SDK layer. It also installs the operation through which the SDK sends results
 * to Unity game objects.
 */
package com.pribevan.mars.unity;

import android.app.Activity;
import android.view.View;

import com.pribevan.mars.core.MarsDefineBase;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.core.view.MsgBody;
import com.pribevan.mars.view.ViewMgr;
import com.unity3d.player.UnityPlayer;

public class UnityPlugin extends PluginBase
{
	/**
	 * Both ids index into the inherited _msgProcessers array, so they must stay within its size.
	 */
	public static final int MESSAGE_OPEN_WEB_FRAME = 0;
	public static final int MESSAGE_OPEN_MAIN_FRAME = 1;

	public UnityPlugin(Activity activity)
	{
		super(activity);

		//Unity 開啟自己的 WEB 畫面: 隱藏 SDK 圖層
		_msgProcessers[MESSAGE_OPEN_WEB_FRAME] = new MessageProcesser()
		{
			@Override
			public void DoProcess(MsgBody body)
			{
				MarsDefineBase.UNITY_VIEW = true;
				MainLayout().setVisibility(View.GONE);
			}
		};
		//Unity 回到主畫面: 關閉所有 SDK 畫面並顯示 SDK 圖層
		_msgProcessers[MESSAGE_OPEN_MAIN_FRAME] = new MessageProcesser()
		{
			@Override
			public void DoProcess(MsgBody body)
			{
				MarsDefineBase.UNITY_VIEW = false;
				MainLayout().setVisibility(View.VISIBLE);
				ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MESSAGE_DELETE_ALL_FRAME, null);
			}
		};

		//type 為接收訊息的 GameObject, 以 DoMessageProcess 接收 "msg@@@data0###data1..."
		MarsMain.Instance().SetOperation(new OperationBase()
		{
			@Override
			public void SendMessage(String gameObjName, String methodName, String[] parameters)
			{
				// A null parameter array sends the method name followed by DELIMITER and an empty
				// data part.
				String data = parameters == null ? "" : String.join(DELIMITER_V, parameters);
				UnityPlayer.UnitySendMessage(gameObjName, "DoMessageProcess", methodName + DELIMITER + data);
			}
		});
	}

	public static UnityPlugin Instance()
	{
		// The cast throws ClassCastException if the plugin singleton is some other PluginBase
		// subclass.
		return (UnityPlugin) PluginBase.Instance();
	}
}
