// Stand-in for the Facebook SDK's FacebookSdk (the real SDK is not served here): only the members the Mars SDK calls.
package com.facebook;

import android.content.Context;

public final class FacebookSdk
{
	private static String _applicationId;
	private static boolean _initialized = false;

	public static void setApplicationId(String applicationId)
	{
		_applicationId = applicationId;
	}

	public static String getApplicationId()
	{
		return _applicationId;
	}

	public static boolean isInitialized()
	{
		return _initialized;
	}

	public static void sdkInitialize(Context context)
	{
		_initialized = true;
	}
}
