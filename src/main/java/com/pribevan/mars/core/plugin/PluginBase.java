/*
 * Builds the process-wide plugin object around an Activity. The constructor registers itself as
 * the singleton, creates a full-screen FrameLayout and fills a 256-slot table of message handlers
 * with a logging default. UI setup is posted to the UI thread and done under _syncLock: it calls
 * InitInstances, adds the layout, creates the Handler and then wakes any thread waiting on the
 * lock. After that, SendMessageToPlugin wraps its arguments in a MsgBody and posts them, so the
 * processor at index what runs on the UI thread.
 */
package com.pribevan.mars.core.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.view.MsgBody;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.view.ViewMgr;

public class PluginBase
{
	/**
	 * Callback for one message code, run on the Handler's thread; every slot without its own
	 * processor shares _default.
	 */
	public interface MessageProcesser
	{
		public void DoProcess(MsgBody body);
	}
	/**
	 * Set in the constructor, so Instance returns null until a PluginBase is built, and afterwards
	 * the most recently built one.
	 */
	private static PluginBase _instance = null;
	private Activity _mainActivity = null;
	private LayoutInflater _layoutInflater = null;
	private FrameLayout _mainlayout = null;
	/**
	 * The Handler is published and notifyAll is called while this lock is held, so a thread that
	 * waits on GetSyncLock can read GetHandler once it wakes.
	 */
	protected final Object _syncLock = new Object();
	private int _frameID = 0;
	private boolean _hide = false;
	private boolean _destroy = false;
	//十六進為 00~FF(0~255),未設定處理者的訊息由 _default 處理
	protected MessageProcesser[] _msgProcessers;
	protected MessageProcesser _default = new MessageProcesser()
	{
		@Override
		public void DoProcess(MsgBody body)
		{
			UjLog.LogErr("!!!!! None process message");
		}
	};
	private Handler _handler = null;
	/**
	 * Returning true marks every touch as consumed, so a view using this listener keeps touches
	 * from reaching views behind it.
	 */
	protected View.OnTouchListener BlockTouchEvent = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			return true;
		}
	};
	/**
	 * Setting this empty listener makes a view clickable, and the click is absorbed with no
	 * effect.
	 */
	protected View.OnClickListener BlockClickEvent = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
		}
	};

	public PluginBase(Activity activity)
	{
		_instance = this;
		this._mainActivity = activity;
		//preload class
		try
		{
			// Loading AsyncTask by name runs its static initialisation on the constructing thread;
			// a failure is only logged and construction continues.
			Class.forName("android.os.AsyncTask");
		}
		catch (Throwable ignored)
		{
			UjLog.LogErr("Preload Class Error", true);
		}
		MarsMain.Instance().SetPlugin(_instance);
		_layoutInflater = activity.getLayoutInflater();
		_mainlayout = new FrameLayout(activity);
		_msgProcessers = new MessageProcesser[0x100];
		for (int i = 0; i < 0x100; i++)
		{
			_msgProcessers[i] = _default;
			
		}
		// This is posted rather than run inline, so _handler stays null until it runs, and a
		// SendMessageToPlugin call before then fails with a NullPointerException.
		_mainActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (_syncLock)
				{
					FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					InitInstances();
					_mainActivity.addContentView(_mainlayout, param);
					// Created on the UI thread with the no-argument constructor, so it is bound to
					// that thread's Looper and every processor runs there.
					_handler = new Handler()
					{
						public void handleMessage(Message msg)
						{
							MsgBody bd = (MsgBody) msg.obj;
							_msgProcessers[msg.what].DoProcess(bd);
						}
					};
					_syncLock.notifyAll();
				}
			}
		});
		// Logs NativePlugin for PLUGIN_NATIVE and UnityPlugin for every other type.
		UjLog.LogInfo("[MarsSDK] Set plugin for => " + (MarsMain.Instance().GetPluginType() == OperationBase.PLUGIN_NATIVE ? "NativePlugin" : "UnityPlugin"));
	}
	
	public static PluginBase Instance()
	{
		return _instance;
	}
	
	public Context GetContext()
	{
		return _mainActivity;
	}
	
	
	public Activity GetActivity()
	{
		return _mainActivity;
	}
	
	public FrameLayout MainLayout()
	{
		return _mainlayout;
	}
	
	public LayoutInflater GetLayoutInflater()
	{
		return _layoutInflater;
	}
	
	public Object GetSyncLock()
	{
		return _syncLock;
	}
	
	public Handler GetHandler()
	{
		return _handler;
	}
	
	/**
	 * Returns at once; the processor for what runs later on the Handler's thread.
	 */
	public void SendMessageToPlugin(int what, String[] args)
	{
		MsgBody bd = new MsgBody(args);
		GetHandler().obtainMessage(what, bd).sendToTarget();
	}
	
	//初始化所有子視圖管理式和管理器
	protected void InitInstances()
	{
		ViewMgr.Instance();
		WaitProgress.Instance();
		UjTools.SetSDKLanguage(UjTools.GetSDKLanguage());
		RequestSettings();
	}
	
	/**
	 * Sends command 0 to the MarsAgent with the device ID as its only argument; the first call
	 * comes from InitInstances, on the UI thread with _syncLock held.
	 */
	public void RequestSettings()
	{
		NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent,
			0, new String[]{LoginMgr.Instance().GetDeviceID()});
	}
}
