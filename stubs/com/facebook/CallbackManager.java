// Stand-in for the Facebook SDK's CallbackManager (the real SDK is not served here): only the members the Mars SDK calls.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager
{
	public interface Callback
	{
		void onActivityResult(int resultCode, Intent data);
	}

	public static class Factory
	{
		public static CallbackManager create()
		{
			return new CallbackManager();
		}
	}

	private final Map<Integer, Callback> _callbacks = new HashMap<Integer, Callback>();

	public void registerCallback(int requestCode, Callback callback)
	{
		_callbacks.put(requestCode, callback);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Callback callback = _callbacks.get(requestCode);
		if (callback == null)
		{
			return false;
		}
		callback.onActivityResult(resultCode, data);
		return true;
	}
}
