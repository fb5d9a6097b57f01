/*
 * Wraps a shared GoogleApiClient for Google Play Games achievements. InitGoogleApiClient opens
 * GooglePlayAPIProxyActivity when no client exists, or reconnects an existing one. The static
 * callback and listener log connection events and try to resolve failures through that proxy
 * activity. mClient is assigned only from outside this class, and the achievement methods act only
 * while IsSignedIn sees a connected client; otherwise they do nothing.
 */
package com.pribevan.mars.GooglePlay;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetMgr;

public class GooglePlayAPI
{
	private static GooglePlayAPI _instance = null;
	/**
	 * Request code used when a connection-failure resolution is started from
	 * GooglePlayAPIProxyActivity.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	private static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;
	/**
	 * Request code for the achievements screen, which is started from the main activity.
	 */
	private static final int REQUEST_ACHIEVEMENTS = 1000;
	
	public static GooglePlayAPI Instance()
	{
		if (_instance == null) 
		{
			_instance = new GooglePlayAPI();
		}
		return _instance;
	}
	
	public static GoogleApiClient mClient = null;
	
	public void InitGoogleApiClient()
	{
		// Without a network nothing happens: neither the proxy launch nor a reconnect.
		if(!NetMgr.Instance().NetworkDetect())
			return;
		
		UjLog.LogInfo("[GooglePlayAPI] InitGoogleApiClient->MarsView:" + MarsMain.Instance().MainLayout().getRootView());
		// A null client means none has been assigned yet, so the proxy activity is launched on the
		// UI thread. A client that exists but is disconnected is reconnected, and a connected one
		// is left alone.
		if(mClient == null)
		{
			MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent dialog = new Intent(MarsMain.Instance().GetActivity(), com.pribevan.mars.GooglePlay.GooglePlayAPIProxyActivity.class);
					MarsMain.Instance().GetActivity().startActivity(dialog);
				}
			});
		}
		else if(mClient != null 
	    && !mClient.isConnected())
	    {
	    	mClient.connect();
	    }	  

	}
    
    /**
     * On connect it logs the Games app ID. Any exception from that lookup only prints a stack
     * trace.
     */
    public static GoogleApiClient.ConnectionCallbacks callback = new GoogleApiClient.ConnectionCallbacks() 
    {
    	@Override
    	public void onConnected(Bundle connectionHint) 
    	{
	      UjLog.LogInfo("[GooglePlayService]onConnected");
	      try
	      {
	    	  UjLog.LogInfo("[GooglePlayService]google_appid="+Games.getAppId(mClient));
	      } 
	      catch (Exception e) 
	      {
	    	  e.printStackTrace();
	      }
    	}
    	
    	@Override
    	public void onConnectionSuspended(int cause) {
    		UjLog.LogInfo("[GooglePlayService]onConnectionSuspended: " + cause);
    	}
    };

    public static GoogleApiClient.OnConnectionFailedListener listener = new GoogleApiClient.OnConnectionFailedListener() 
    {
    	@Override
    	public void onConnectionFailed(ConnectionResult result) 
    	{
    		UjLog.LogInfo("[GooglePlayService]onConnectionFailed : result="+result.toString());
    		// Without a resolution it shows the Play services error dialog on the main activity
    		// and stops. With one, it starts the resolution from the proxy activity; if the intent
    		// cannot be sent, it calls connect again.
    		if (!result.hasResolution()) 
    		{
    			GoogleApiAvailability.getInstance().getErrorDialog(MarsMain.Instance().GetActivity(), result.getErrorCode(), 0).show();
    			return;
    		}
    		try 
    		{
    			result.startResolutionForResult(GooglePlayAPIProxyActivity.Instance, REQUEST_CODE_RESOLVE_ERR);
    			
    		} catch (IntentSender.SendIntentException e) {
    			UjLog.LogInfo("[GooglePlayService]onConnectionFailed  Do reconnect");
    			mClient.connect();
    		}
    	}
    };
    
    /**
     * Delegates with showCompletionNotification set to true.
     */
    public void UnlockAchievement(String achievement)
    {
    	UnlockAchievement(achievement, true);
    }
    
    public void UnlockAchievement(String achievement, boolean showCompletionNotification)
    {
    	// Each achievement call below does nothing while IsSignedIn is false, and goes through the
    	// shared mClient when it is true.
    	if(IsSignedIn())
    	{
    		UjLog.LogInfo("[UnlockAchievement] IsSignedIn:" + IsSignedIn() );
    		Games.Achievements.unlock(mClient, achievement);
    	}
    }
    
    public void RevealAchievement(String achievement)
    {
    	if(IsSignedIn())
    	{
    		UjLog.LogInfo("[RevealAchievement] IsSignedIn:" + IsSignedIn() );
    		Games.Achievements.reveal(mClient, achievement);
    	}
    }
    
    public void IncrementAchievements(String achievement, int numberOfSteps)
    {
    	if(IsSignedIn())
    	{
    		UjLog.LogInfo("[IncrementAchievements] IsSignedIn:" + IsSignedIn() );
    		Games.Achievements.increment(mClient, achievement, numberOfSteps);
    	}
    }
    
    /**
     * Opens the achievements screen from the main activity with REQUEST_ACHIEVEMENTS, so any
     * result is delivered to that activity rather than to this class.
     */
    public void ShowArchievemet()
    {
    	if(IsSignedIn())
    	{
    		UjLog.LogInfo("[ShowArchievemet] IsSignedIn:" + IsSignedIn() );
    		MarsMain.Instance().GetActivity().startActivityForResult(Games.Achievements.getAchievementsIntent(mClient), REQUEST_ACHIEVEMENTS);
    	}
    }
    
    /**
     * A client that exists but is still connecting or is suspended counts as signed out.
     */
    public boolean IsSignedIn()
    {
    	return mClient != null && mClient.isConnected();
    }

}
