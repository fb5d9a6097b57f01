/*
 * Holds one shared MarsMain that stores the plugin and operation objects set by the host. Context,
 * activity, inflater and main layout lookups are forwarded to the plugin, so SetPlugin must run
 * before any of them. Outgoing messages go through the operation object, tagged with an agent
 * type.
 */
package com.pribevan.mars.core;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pribevan.mars.AndroidJava.AndroidPlugin;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.facebook.FacebookPlugin;

public class MarsMain 
{
	protected static MarsMain _instance = null;
	private PluginBase _plugin = null;
	private OperationBase _operation = null;
	
	public static MarsMain Instance()
	{
		if(_instance == null)
			_instance = new MarsMain();
		
		return _instance;
	}
	
	public void SetPlugin(PluginBase plugin)
	{
		_plugin = plugin;
	}
	
	/**
	 * Setting the operation also starts the Facebook app event logger and logs an app-activation
	 * event, so each call logs one more activation.
	 */
	public void SetOperation(OperationBase opera)
	{
		_operation = opera;
		FacebookPlugin.Instance().InitAppEventLogger();
		FacebookPlugin.Instance().LogEvent("fb_mobile_activate_app");
	}
	
	public OperationBase GetOperation()
	{
		return _operation;
	}
	
	public PluginBase GetPlugin()
	{
		return _plugin;
	}
	
	public Context GetContext()
	{
		return _plugin.GetContext();
	}
	
	public Activity GetActivity()
	{
		return _plugin.GetActivity();
	}
	
	public LayoutInflater LayoutInflater()
	{
		return _plugin.GetLayoutInflater();
	}
	
	public FrameLayout MainLayout()
	{
		return _plugin.MainLayout();
	}
	
	/**
	 * Only the exact AndroidPlugin class counts as native; any other plugin class, including a
	 * subclass, reports the Unity type.
	 */
	public int GetPluginType()
	{
		return GetPlugin().getClass().equals(AndroidPlugin.class) ? OperationBase.PLUGIN_NATIVE : OperationBase.PLUGIN_UNITY;
	}
	
	/**
	 * Messages are silently dropped while no operation is set, unlike SendExtendMessage, which
	 * calls the operation directly.
	 */
	public void SendMessage(String type, String msg, String[] data)
	{
		if(_operation != null)
			_operation.SendMessage(type, msg, data);
	}
	
	public void SendExtendMessage(String msg, String[] data)
	{
		_operation.SendMessage(OperationBase.PLATFORM_EXTENDED_AGENT, msg, data);
	}
}
