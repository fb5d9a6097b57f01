/*
 * Hosts a single in-app purchase flow. On creation it reads the "sku" and "token" extras and asks
 * GoogleIABPlugin to launch the purchase with itself as the host activity, then it finishes once
 * onActivityResult returns. It installs a GoogleIABPlugin.Callback that closes it when the item is
 * already owned, and clears that callback in onStop. The _finished flag records whether the
 * activity closed on one of its own paths; if it is destroyed without that, onDestroy gives the
 * plugin a result with no data and asks it to recheck the product list.
 */
package com.pribevan.mars.GoogleIAB;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetMgr;

public class GoogleIABProxyActivity extends Activity 
{    
	private Boolean _created = false;
	private Boolean _finished = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        if (_created)
        	return;
        
        // Without a network it closes at once and sets _finished, so onDestroy does not treat the
        // close as an abandoned purchase.
        if (!NetMgr.Instance().NetworkDetect()) 
        {
        	_finished = true;
			finish();
        	return;
		}
        
        _created = true;
        
        GoogleIABPlugin.Callback = new GoogleIABPlugin.MessageProcess()
		{
			@Override
			public void doEventItemAlreadyOwned() 
			{
				_finished = true;
				finish();
			}
		};
        
        try 
        {
	        // If there is no extras bundle, getExtras() returns null and the exception lands in
	        // the catch below, just like a failure inside launchPurchaseFlow.
	        String aucSku = getIntent().getExtras().getString("sku");
		    String aucToken = getIntent().getExtras().getString("token");
		    UjLog.LogInfo("GoogleIABProxyActivity:launchPurchaseFlow sku="+aucSku + " token="+aucToken);
		    GoogleIABPlugin.Instance().launchPurchaseFlow(this, aucSku, aucToken);
	    } 
	    catch (Exception e) 
	    {
	    	// This makes the same plugin call as onActivityResult, but with no intent data, so the
	    	// plugin still receives a result before the activity closes.
	    	GoogleIABPlugin.Instance().handleActivityResult(10001, 0, null);
	    	_finished = true;
			finish();
		}
    }
    @Override
    public void onStop() {
    	super.onStop();
    	GoogleIABPlugin.Callback = null;
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (!_finished) 
    	{
    		UjLog.LogWarn("finish Google IAB when activity is destroyed");
    		GoogleIABPlugin.Instance().handleActivityResult(10001, 0, null);
    		GoogleIABPlugin.Instance().RecheckProductList();
		}
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	UjLog.LogInfo("GoogleIABProxyActivity:onActivityResult requestCode="+requestCode + " resultCode="+resultCode+" "+(data == null ? "data=null":""));
    	// When the plugin reports the result as not its own, the activity's default handling gets
    	// it. The activity finishes either way.
    	if (!GoogleIABPlugin.Instance().handleActivityResult(requestCode, resultCode, data))
    		super.onActivityResult(requestCode, resultCode, data);
    	
    	_finished = true;
    	finish();
    }
}
