// Stand-in for the Facebook SDK's AppEventsLogger (the real SDK is not served here): only the members the Mars SDK calls.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.FacebookStandIn;

/**
 * logEvent only appends to FacebookStandIn.Events, whereas the SDK queues events and sends them to
 * Facebook.
 */
public class AppEventsLogger
{
	public static void activateApp(Application application)
	{
		if (!FacebookSdk.isInitialized())
		{
			throw new FacebookException("The Facebook sdk must be initialized before calling activateApp");
		}
	}

	public static AppEventsLogger newLogger(Context context)
	{
		return new AppEventsLogger();
	}

	public void logEvent(String eventName)
	{
		FacebookStandIn.Events.add(new FacebookStandIn.Event(eventName, null, null));
	}

	public void logEvent(String eventName, double valueToSum)
	{
		FacebookStandIn.Events.add(new FacebookStandIn.Event(eventName, valueToSum, null));
	}

	public void logEvent(String eventName, Bundle parameters)
	{
		FacebookStandIn.Events.add(new FacebookStandIn.Event(eventName, null, parameters));
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters)
	{
		FacebookStandIn.Events.add(new FacebookStandIn.Event(eventName, valueToSum, parameters));
	}
}
