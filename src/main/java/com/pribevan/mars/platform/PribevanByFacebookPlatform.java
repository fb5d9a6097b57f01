/*
 * Facebook-backed platform: init only logs, while login first checks the network and then passes
 * the string parameters to the Facebook plugin's forced login.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.facebook.FacebookPlugin;
import com.pribevan.mars.net.NetMgr;

public class PribevanByFacebookPlatform extends BasePlatform{

	@Override
	protected boolean DoInitialize(Object[] inParam){
		UjLog.LogInfo("PribevanByFacebookPlatform : do init");
		return true;
	}

	@Override
	protected boolean DoLogin(Object[] inParam){
		// Without a network, login reports failure and the plugin is never called.
		if( NetMgr.Instance().NetworkDetect() == false ){
			return false;
		}
		
		UjLog.LogInfo("PribevanByFacebookPlatform : do login");
		String[] params = (String[])inParam;
		FacebookPlugin.Instance().ForceLogin(params, 16);
		
		return true;
	}
}
