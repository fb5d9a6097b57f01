// Part of the Facebook SDK stand-in (not a real SDK class): the tracking list shared by AccessTokenTracker and ProfileTracker.
package com.facebook;

import java.util.List;

abstract class Tracker<T>
{
	private final List<Tracker<T>> _tracking;

	Tracker(List<Tracker<T>> tracking)
	{
		_tracking = tracking;
		startTracking();
	}

	abstract void Changed(T oldValue, T currentValue);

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

	static <T> void Notify(List<Tracker<T>> tracking, T oldValue, T currentValue)
	{
		for (Tracker<T> tracker : tracking)
		{
			tracker.Changed(oldValue, currentValue);
		}
	}
}
