/*
 * Twitter platform bridge: replies identified by a message-type string reach DoMessageProcess. It
 * looks up a handler Method registered by reflection in the constructor and invokes it on the
 * singleton. Each handler forwards the raw string array to the matching static Callback method, or
 * logs an error when no Callback is set. Login requires a detected network before it reports
 * success.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetMgr;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TwitterPlatform extends BasePlatform {
	public static String TWITTER_PLATFORM_CALLBACK_ONSUCCESS_MSG = "1";
	public static String TWITTER_PLATFORM_CALLBACK_ONCANCEL_MSG = "2";
	public static String TWITTER_PLATFORM_CALLBACK_ONERROR_MSG = "3";
	public static String LOGIN_API = "login";
	public static String COMPOSE_API = "Compose";
	
	// Callback interface
	public static MessageProcess Callback = null; 
	public interface MessageProcess 
	{
		void doTwitterCallbackOnSuccess(String[] inMsgs);
		void doTwitterCallbackOnCancel(String[] inMsgs);
		void doTwitterCallbackOnError(String[] inMsgs);
	}
	
	private Map<String, Method> mMsgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());
	private static TwitterPlatform _instance = null;
	public static TwitterPlatform Instance()
	{
		if (_instance == null)
		{
			_instance = new TwitterPlatform();
		}
		return _instance;
	}

	public TwitterPlatform()
	{
		try 
		{
			// getMethod needs each handler to stay public with one String[] parameter; a failed
			// lookup is only printed and skips the registrations after it.
			mMsgProcesses.put(TWITTER_PLATFORM_CALLBACK_ONSUCCESS_MSG, this.getClass().getMethod("MsgProcessOnSuccess", new Class[] { String[].class } )); 
			mMsgProcesses.put(TWITTER_PLATFORM_CALLBACK_ONCANCEL_MSG, this.getClass().getMethod("MsgProcessOnCancel", new Class[] { String[].class } ));
			mMsgProcesses.put(TWITTER_PLATFORM_CALLBACK_ONERROR_MSG, this.getClass().getMethod("MsgProcessOnError", new Class[] { String[].class } ));
		} 
		catch (NoSuchMethodException e) 
		{
			e.printStackTrace();
		}
	}
	
	public void DoMessageProcess(String inMsgType, String[] inData)
	{
		try 
		{
			// Wrapping keeps the String[] as a single argument instead of letting varargs invoke
			// spread it.
			Object[] args = { inData };
			// An unregistered type yields a null Method and a NullPointerException, which the
			// catch prints along with any handler failure.
			mMsgProcesses.get(inMsgType).invoke(Instance(), args);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public void MsgProcessOnSuccess(String[] inMsgs)
	{
		// Handlers pass the message array through unchanged; the callback decides how to read it.
		if (Callback == null)
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for TwitterPlatform.Callback doTwitterCallbackOnSuccess");
		else 
			Callback.doTwitterCallbackOnSuccess (inMsgs);
	}
	
	public void MsgProcessOnCancel(String[] inMsgs)
	{
		if (Callback == null)
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for TwitterPlatform.Callback doTwitterCallbackOnCancel");
		else 
			Callback.doTwitterCallbackOnCancel (inMsgs);
	}
	
	public void MsgProcessOnError(String[] inMsgs)
	{
		if (Callback == null)
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for TwitterPlatform.Callback doTwitterCallbackOnError");
		else 
			Callback.doTwitterCallbackOnError (inMsgs);
	}
	
	public static boolean IsBindTwitter()
	{
		return false;
	}
	
	public static void LogOut()
	{
		
	}
	
	public static String GetTwitterUserID()
	{
		return "";
	}
	
	public static void Compose(String message, String url)
	{
		
	}
	
	@Override
	protected boolean DoInitialize(Object[] inParam){
		UjLog.LogInfo("TwitterPlatform : do init");
		return true;
	}

	@Override
	protected boolean DoLogin(Object[] inParam){
		// Without a network login fails; otherwise it succeeds without further calls.
		if( NetMgr.Instance().NetworkDetect() == false ){
			return false;
		}
		
		UjLog.LogInfo("TwitterPlatform : do login");
		String[] params = (String[])inParam;
		return true;
	}
}
