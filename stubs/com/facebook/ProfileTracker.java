// Stand-in for the Facebook SDK's ProfileTracker (the real SDK is not served here): only the members the Mars SDK calls.
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ProfileTracker extends Tracker<Profile>
{
	static final List<Tracker<Profile>> TRACKING = new CopyOnWriteArrayList<Tracker<Profile>>();

	public ProfileTracker()
	{
		super(TRACKING);
	}

	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	@Override
	void Changed(Profile oldProfile, Profile currentProfile)
	{
		onCurrentProfileChanged(oldProfile, currentProfile);
	}
}
