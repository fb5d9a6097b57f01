package com.pribevan.mars;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookStandIn;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.facebook.FacebookLoginActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


// Does the system's part for the SDK's Facebook proxy activities and the user's part in Facebook's own dialogs.
public abstract class FacebookTestBase extends SdkTestBase
{
	// each test starts with no one signed in to Facebook
	@Before
	public void ResetFacebook()
	{
		FacebookStandIn.Reset();
	}

	// the player logs in to Mars with the Facebook user uid of this device
	protected void LoginAs(String uid, String name)
	{
		FacebookStandIn.SetUser(uid, name);
		LoginMgr.Instance().LoginByFacebook(true);
		Answer(Run(FacebookLoginActivity.class), Activity.RESULT_OK);
		assertArrayEquals(new String[] { "Login", uid }, AwaitMessage("4", "1"));
		AwaitLogin();
	}

	// "1"/"1", then the phone-verify status that every login fetches ("7"/"1"), so no request outlives the test
	protected void AwaitLogin()
	{
		AwaitMessage("1", "1");
		AwaitMessage("7", "1");
	}

	// runs the activity of class cls once the SDK started it
	protected Activity Run(Class<? extends Activity> cls)
	{
		Intent[] started = new Intent[1];
		Await(() ->
		{
			// Drains every started intent and keeps the last one for cls. Intents for other
			// classes are dropped.
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()))
					started[0] = i;
			return started[0] != null;
		});
		// setup() takes the activity through create, start and resume, as the system would.
		return Robolectric.buildActivity(cls, started[0]).setup().get();
	}

	// the user answers the Facebook sign-in, share or game-request dialog that the proxy opened
	protected void Answer(Activity proxy, int resultCode)
	{
		// Answers the dialog the proxy started for result, with no result data.
		shadowOf(proxy).receiveResult(shadowOf(proxy).getNextStartedActivityForResult().intent, resultCode, null);
	}
}
