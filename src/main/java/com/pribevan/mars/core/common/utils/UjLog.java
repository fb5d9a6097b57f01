/*
 * Writes to the Android log under one tag, gated by MarsDefineBase.Debug_Threadhold. An error
 * marked for the server is also sent through NetMgr as MarsAgent command 6. The send flag is then
 * cleared, so only the first such error goes out.
 */
package com.pribevan.mars.core.common.utils;

import android.util.Log;

import com.pribevan.mars.core.MarsDefineBase;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;

public class UjLog
{
	// 定義tag
	private static final String TAG = "MARS";

	///////////////////////////////////////////////////////////////////////////////////
	//	
	//	level		value
    //	debug		3
    //	info		4
    //	warn		5
    //	error		6
	//
	//	Debug_Threadhold: 只要設定數字，所有小於這個數字的都不會執行
	//
	///////////////////////////////////////////////////////////////////////////////////
	
	///////<	LOG ERROR
	public static void LogErr(String inMSG)
	{
		LogErr(inMSG, false);
	}
	
	public static void LogErr(String inMSG, boolean inServer)
	{
		LogErr(inMSG, null, inServer);
	}

	public static void LogErr(String inMSG, Throwable tr)
	{
		LogErr(inMSG, tr, false);
	}

	public static void LogErr(String inMSG, Throwable tr, boolean inServer)
	{
		if(MarsDefineBase.Debug_Threadhold <= 6)
		{
			if(tr != null)
				Log.e(TAG, inMSG, tr);
			else
				Log.e(TAG, inMSG);
			
			// inServer matters only when the error level itself passes the threshold; a
			// filtered-out error is never sent.
			if(inServer == false)
		    	return;
		    
		    ///////<	SEND TO SERVER, ONLY ONE TIME
		    if(MarsDefineBase.Debug_SendErrToServer)
		    {
		    	// The command receives three strings: the message, an empty string, and "0".
		    	String[] args = new String[3];
				args[0] = inMSG;
				args[1] = "";
				args[2] = "0";
		    	NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 6, args);
		    	
				// After this, later server-bound errors are only logged locally until the flag is
				// set true again.
				MarsDefineBase.Debug_SendErrToServer = false;
		    }
		}
	}
	
	///////<	LOG WARN
	public static void LogWarn(String inMSG)
	{	
		LogWarn(inMSG, null);
	}
	
	public static void LogWarn(String inMSG, Throwable tr)
	{
		if(MarsDefineBase.Debug_Threadhold <= 5)
		{
			if(tr != null)
				Log.w(TAG, inMSG, tr);
			else
				Log.w(TAG, inMSG);
		}
	}

	///////<	LOG INFO
	public static void LogInfo(String inMSG)
	{
		LogInfo(inMSG, null);
	}
	
	
	public static void LogInfo(String inMSG, Throwable tr)
	{
		if(MarsDefineBase.Debug_Threadhold <= 4)
		{
			if(tr != null)
				Log.i(TAG, inMSG, tr);
			else
				Log.i(TAG, inMSG);
		}
	}

	///////<	LOG DEBUG
	public static void LogDebug(String inMSG)
	{
		// Debug has no Throwable overload, unlike the other levels.
		if(MarsDefineBase.Debug_Threadhold <= 3)
			Log.d(TAG, inMSG);
	}
}
