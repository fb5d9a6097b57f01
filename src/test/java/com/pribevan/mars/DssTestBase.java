package com.pribevan.mars;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.LoginMgr;

// Uploads need a login and the DSS session key the SDK fetches right after it (MarsAgent 30, request 94).
public abstract class DssTestBase extends SdkTestBase
{
	protected void LoginAsGuest()
	{
		LoginMgr.Instance().LoginByOneClickV2();
		AwaitMessage("1", "1");
		Await(() -> !DSSManager.Instance().GetSessionKey().isEmpty());
	}
}
