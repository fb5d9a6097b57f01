package com.pribevan.mars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.Manifest;
import android.provider.Settings;

import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;

import org.junit.Test;

// Job 35: the game's permission requests answered "0"/"2", "0"/"0", "0"/"1"; the login screen's own storage request.
public class PermissionTest extends ScreenTestBase
{
	@Test
	public void EachAnswerReachesTheGameAndTheLoginScreen()
	{
		String[] audio = { Manifest.permission.RECORD_AUDIO };
		PermissionManager.Instance().RequestPermissions(audio);
		AnswerPermissions(false, false);
		assertArrayEquals(audio, AwaitMessage("0", "2"));
		PermissionManager.Instance().RequestPermissions(audio);
		AnswerPermissions(false, true);
		assertArrayEquals(audio, AwaitMessage("0", "0"));
		PermissionManager.Instance().RequestPermissions(audio);
		AnswerPermissions(true, false);
		assertArrayEquals(audio, AwaitMessage("0", "1"));
		PermissionManager.Instance().RequestPermission(audio[0]);
		assertArrayEquals(audio, AwaitMessage("0", "1"));

		// storage refused: the login screen asks again; refused for good: it offers the app settings, no screen
		MarsPlatform.OpenLoginAccountPanel();
		AnswerAlert(activity.getString(R.string.needpermission), true);
		AnswerPermissions(false, true);
		AnswerAlert(activity.getString(R.string.needpermission), true);
		AnswerPermissions(false, false);
		AnswerAlert(activity.getString(R.string.gotopermissionsetting), true);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, AwaitStartedActivity().getAction());
		assertFalse(ViewMgr.Instance().GetDialog().isShowing());
	}
}
