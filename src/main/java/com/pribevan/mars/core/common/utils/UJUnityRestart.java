/*
 * Reads the current Activity through the static UnityPlayer.currentActivity field by reflection.
 * It then starts the app's launch intent and kills the process on a background thread, and
 * finishes the Activity on the calling thread.
 */
package com.pribevan.mars.core.common.utils;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Field;

public class UJUnityRestart {
	
    private Class<?> _unityPlayerClass;
    private Field _unityPlayerActivityField;
	public Activity _activity;

    /**
     * 取得 Unity 目前的 Activity
     */
    void init(){
        try {
	        _unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
	        _unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
	        // The field is static, so the argument to get is ignored; on failure _activity keeps
	        // its previous value, which may be null.
	        _activity = (Activity) _unityPlayerActivityField.get(_unityPlayerClass);
		} catch (Exception e) {
			UjLog.LogInfo(e.toString());
		}
    }
    
    /**
     * 重新啟動 App 本身
     */
    public void restartApplication() {
        ///////< Initial
    	init();
    	
        new Thread() {

            @Override
            public void run() {
                final Intent mStartActivity = _activity.getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(_activity.getBaseContext().getPackageName());
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                
                _activity.startActivity(mStartActivity);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }.start();
        // Runs right after the thread starts, so it may happen before or after the relaunch.
        _activity.finish();
    }
}
