/*
 * Lets the game share an image to Instagram through PlatformProxyActivity and relays outcome
 * messages to a listener. SharePhoto launches the proxy on the UI thread, with the target package,
 * image path and protocol in its extras. Outcome messages arrive at DoMessageProcess, which uses a
 * reflectively built id-to-method table to call the matching handler. Each handler forwards its
 * array to the static Callback, or logs an error when none is set.
 */
package com.pribevan.mars.platform;

import android.content.Intent;
import android.os.Bundle;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class InstagramPlatform {
	public interface MessageProcess{
    public void doInstagramCallbackOnSuccess(String[] msg_array);
    public void doInstagramCallbackOnCancel(String[] msg_array);
    public void doInstagramCallbackOnError(String[] msg_array);
  }
	public static final int INSTAGRAM_SHAREPHOTO = 1;


	/**
	 * These ids form a key space separate from GooglePlatform's, so "1" here selects
	 * MsgProcessOnSuccess and no Google handler.
	 */
	public static String INSTAGRAM_PLATFORM_CALLBACK_ONSUCCESS_MSG = "1";
	public static String INSTAGRAM_PLATFORM_CALLBACK_ONCANCEL_MSG = "2";
	public static String INSTAGRAM_PLATFORM_CALLBACK_ONERROR_MSG = "3";



	public static String SharePhoto_API = "SharePhoto";
	public static MessageProcess Callback;
  ///////////////////////////////////////////
  ////  define static members 
  //////////////////////////////////////////
	private static InstagramPlatform _instance = null;
	public static InstagramPlatform Instance(){
		if (_instance == null)
				_instance = new InstagramPlatform();
		return _instance;
	}
  ///////////////////////////////////////////
  ////  define public methods
  //////////////////////////////////////////
	public void DoMessageProcess(String msg_id, String[] msg_array) {
			try {
					Object[] args = new Object[1];
					args[0] = msg_array;
					// this.Instance() is a static call written through an instance, so dispatch
					// always goes to the singleton, not necessarily to this. A missing id or a
					// handler exception is caught and only printed.
					mMsgProcesses.get(msg_id).invoke(this.Instance(), args);
			} catch (Exception e) {
					e.printStackTrace();
			}

	}

	public void MsgProcessOnSuccess(String[] msg_array) {
		if (Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for InstagramPlatform.Callback doInstagramCallbackOnSuccess");
		} else {
			Callback.doInstagramCallbackOnSuccess(msg_array);
		}
	}

	public void MsgProcessOnCancel(String[] msg_array) {
		if (Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for InstagramPlatform.Callback doInstagramCallbackOnCancel");
		} else {
			Callback.doInstagramCallbackOnCancel(msg_array);
		}
	}

	public void MsgProcessOnError(String[] msg_array) {
		if (Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for InstagramPlatform.Callback doInstagramCallbackOnError");
		} else {
			Callback.doInstagramCallbackOnError(msg_array);
		}
	}

  ///////////////////////////////////////////
  ////  define private members
  //////////////////////////////////////////
	private Map<String, Method> mMsgProcesses = Collections
	      .synchronizedMap(new HashMap<String, Method>());
  ////////////////////////////////////////////
  ///// define constructors
  ///////////////////////////////////////////
	public InstagramPlatform() {
		// Handlers must be public and take exactly one String[]; a failed lookup skips the
		// remaining puts in this try block.
		try {
		      mMsgProcesses.put(INSTAGRAM_PLATFORM_CALLBACK_ONSUCCESS_MSG, this.getClass().getMethod("MsgProcessOnSuccess", String[].class));
          mMsgProcesses.put(INSTAGRAM_PLATFORM_CALLBACK_ONCANCEL_MSG, this.getClass().getMethod("MsgProcessOnCancel", String[].class));
          mMsgProcesses.put(INSTAGRAM_PLATFORM_CALLBACK_ONERROR_MSG, this.getClass().getMethod("MsgProcessOnError", String[].class));
		} catch (NoSuchMethodException e) {
		      e.printStackTrace();
		}
	}

	/////////////////////////
	////  define or re-define APIs
	////////////////////////
	public static void SharePhoto(final String imgpath){      
		
		// startActivity is posted to the UI thread, so SharePhoto can be called from any thread
		// and returns before the activity starts. imgpath is final so that the anonymous Runnable
		// can capture it.
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {

			   public void run() {
				   Intent i = new Intent(MarsMain.Instance().GetContext(),PlatformProxyActivity.class);
					Bundle extras = new Bundle();
					// The proxy receives the target package, the image path and
					// INSTAGRAM_SHAREPHOTO (1) as the protocol, under these extra keys.
					extras.putString("appPackage", PlatformProxyActivity.INSTAGRAM);
					extras.putString("imgPath", imgpath);
					extras.putInt("protocol", INSTAGRAM_SHAREPHOTO);
					i.putExtras(extras);	
					MarsMain.Instance().GetActivity().startActivity(i);
         }
       });
		

		
	}


}
