/*
 * Lazily built singleton mapping platform ids 1, 3, 6, 13, 16 and 19 to login platforms, each
 * initialized with null arguments as it is registered. Get returns the registered platform, or
 * logs a warning and returns the default PribevanPlatform for any other id.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;

import java.util.HashMap;
import java.util.Map;

public class PlatformMgr
{
	private static PlatformMgr _instance = null;
	private final Map<Integer, BasePlatform> _platforms = new HashMap<Integer, BasePlatform>();
	//沒有對應平台時使用, 其 DoLogin 不做事
	private final BasePlatform _default = new PribevanPlatform();

	public static PlatformMgr Instance()
	{
		if (_instance == null)
			_instance = new PlatformMgr();

		return _instance;
	}

	private PlatformMgr()
	{
		Register(1, FacebookPlatform.Instance());
		Register(3, GooglePlatform.Instance());
		Register(6, TwitterPlatform.Instance());
		Register(13, MarsPlatform.Instance());
		Register(16, new PribevanByFacebookPlatform());
		Register(19, MobileMailPlatform.Instance());
		_default.DoInitialize(null);
	}

	private void Register(int platformId, BasePlatform platform)
	{
		platform.DoInitialize(null);
		// A repeated id replaces the earlier platform in the map.
		_platforms.put(platformId, platform);
	}

	public BasePlatform Get(int platformId)
	{
		BasePlatform platform = _platforms.get(platformId);
		if (platform == null)
		{
			UjLog.LogWarn("PlatformMgr : no platform for id " + platformId);
			return _default;
		}
		return platform;
	}
}
