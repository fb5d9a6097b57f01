// Stand-in for the Facebook SDK's AccessTokenTracker (the real SDK is not served here): only the members the Mars SDK calls.
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AccessTokenTracker extends Tracker<AccessToken>
{
	static final List<Tracker<AccessToken>> TRACKING = new CopyOnWriteArrayList<Tracker<AccessToken>>();

	public AccessTokenTracker()
	{
		super(TRACKING);
	}

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	@Override
	void Changed(AccessToken oldAccessToken, AccessToken currentAccessToken)
	{
		onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
	}
}
