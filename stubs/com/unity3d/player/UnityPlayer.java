// Stand-in for Unity's com.unity3d.player.UnityPlayer (the Unity engine is not served here): only the members the Mars SDK uses.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
	public interface MessageListener
	{
		void OnMessage(String gameObject, String method, String message);
	}

	public static Activity currentActivity;
	private static MessageListener _listener = null;

	public static void SetMessageListener(MessageListener listener)
	{
		_listener = listener;
	}

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		MessageListener listener = _listener;
		// Without a listener the message is silently dropped; Unity delivers it to the named
		// GameObject.
		if (listener != null)
			listener.OnMessage(gameObject, method, message);
	}
}
