// Stand-in for the Facebook SDK's AccessToken (the real SDK is not served here): only the members the Mars SDK calls.
package com.facebook;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * setCurrentAccessToken here calls trackers at once and stores nothing; the SDK caches the token
 * and tells trackers through a local broadcast.
 */
public final class AccessToken
{
	private static AccessToken _current;

	private final String token;
	private final String applicationId;
	private final String userId;
	private final Set<String> permissions;
	private final Date expires;

	public AccessToken(String accessToken, String applicationId, String userId, Collection<String> permissions, Date expirationTime)
	{
		this.token = accessToken;
		this.applicationId = applicationId;
		this.userId = userId;
		this.permissions = new HashSet<String>(permissions);
		this.expires = expirationTime;
	}

	public static AccessToken getCurrentAccessToken()
	{
		return _current;
	}

	public static void setCurrentAccessToken(AccessToken accessToken)
	{
		AccessToken old = _current;
		_current = accessToken;
		if (old != accessToken)
		{
			Tracker.Notify(AccessTokenTracker.TRACKING, old, accessToken);
		}
	}

	public String getToken()
	{
		return token;
	}

	public String getUserId()
	{
		return userId;
	}

	public Set<String> getPermissions()
	{
		return permissions;
	}

	public boolean isExpired()
	{
		return new Date().after(expires);
	}
}
