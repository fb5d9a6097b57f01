// Stand-in for the Facebook SDK's ProfileTracker (the real SDK is not served here): only the members the Mars SDK calls.
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ProfileTracker
{
	private static final List<ProfileTracker> _tracking = new CopyOnWriteArrayList<ProfileTracker>();

	public ProfileTracker()
	{
		startTracking();
	}

	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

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

	static void Notify(Profile oldProfile, Profile currentProfile)
	{
		for (ProfileTracker tracker : _tracking)
		{
			tracker.onCurrentProfileChanged(oldProfile, currentProfile);
		}
	}
}
