/*
 * Checks the restart helper under Robolectric: it must kill this process, start MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP set, and finish the current activity.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;

import com.pribevan.mars.core.common.utils.UJUnityRestart;
import com.pribevan.mars.example.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

public class AppRestartTest extends SdkTestBase
{
	@Test
	public void RelaunchesTheLauncherActivity()
	{
		UnityPlayer.currentActivity = activity; // set by the Unity engine
		new UJUnityRestart().restartApplication();
		// Polled rather than checked at once, as the kill may happen after restartApplication
		// returns.
		Await(() -> ShadowProcess.wasKilled(Process.myPid()));
		Intent relaunch = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
		assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(activity.isFinishing());
	}
}
