/*
 * Supplies the system's part of a Google sign-in for tests: it starts the login proxy the SDK
 * asked for, runs the sign-in screen the proxy opens and hands that screen's result back to the
 * proxy.
 */
package com.pribevan.mars;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.pribevan.mars.GooglePlay.GoogleLoginProxyActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public abstract class GoogleTestBase extends SdkTestBase
{
	// the system's part: start the proxy the SDK asked for, run the sign-in screen it starts and hand back its result
	protected void RunGoogleProxy()
	{
		Intent[] started = new Intent[1];
		// Peeking leaves the intent queued, so the queue is cleared next; the poll covers an SDK
		// that starts the proxy asynchronously.
		Await(() -> (started[0] = shadowOf(activity).peekNextStartedActivity()) != null);
		shadowOf(activity).clearNextStartedActivities();
		GoogleLoginProxyActivity proxy = Robolectric.buildActivity(GoogleLoginProxyActivity.class, started[0]).setup().get();
		ShadowActivity.IntentForResult signIn = shadowOf(proxy).getNextStartedActivityForResult();
		// Starts queued during the proxy's setup are dropped, so the next call waits for a fresh
		// proxy start.
		shadowOf(activity).clearNextStartedActivities();
		// When the proxy opens no sign-in screen there is no result to hand back.
		if (signIn == null)
			return;
		SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn.intent).setup().get();
		// The hub's result code and intent go to the proxy as if the screen had returned to it.
		shadowOf(proxy).receiveResult(signIn.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
	}
}
