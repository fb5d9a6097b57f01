// Stand-in for the Facebook SDK's Profile (the real SDK is not served here): only the members the Mars SDK calls.
package com.facebook;

import android.net.Uri;

public final class Profile
{
	private static Profile _current;

	private final String id;
	private final String name;

	public Profile(String id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public static Profile getCurrentProfile()
	{
		return _current;
	}

	/**
	 * Trackers are called at once here, whereas the SDK broadcasts instead.
	 */
	public static void setCurrentProfile(Profile profile)
	{
		Profile old = _current;
		_current = profile;
		if (old != profile)
		{
			Tracker.Notify(ProfileTracker.TRACKING, old, profile);
		}
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public Uri getProfilePictureUri(int width, int height)
	{
		return Uri.parse("https://graph.facebook.com/" + id + "/picture").buildUpon()
				.appendQueryParameter("height", Integer.toString(height))
				.appendQueryParameter("width", Integer.toString(width))
				.build();
	}
}
