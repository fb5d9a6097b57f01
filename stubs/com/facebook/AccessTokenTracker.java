// Stand-in for the Facebook SDK's AccessTokenTracker (the real SDK is not served here): only the members the Mars SDK calls.
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AccessTokenTracker
{
	private static final List<AccessTokenTracker> _tracking = new CopyOnWriteArrayList<AccessTokenTracker>();

	public AccessTokenTracker()
	{
		startTracking();
	}

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	public boolean isTracking()
	{
		return _tracking.contains(this);
	}

	public void startTracking()
	{
		if (!isTracking())
		{
			_tracking.add(this);
		}
	}

	public void stopTracking()
	{
		_tracking.remove(this);
	}

	static void Notify(AccessToken oldAccessToken, AccessToken currentAccessToken)
	{
		for (AccessTokenTracker tracker : _tracking)
		{
			tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
		}
	}
}
