package com.pribevan.mars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.Manifest;
import android.provider.Settings;

import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.PermissionProxyActivity;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Job 35: the game's permission requests answered "0"/"2", "0"/"0", "0"/"1", or cancelled; the login screen's own storage request.
public class PermissionTest extends ScreenTestBase
{
	@Test
	public void EachAnswerReachesTheGameAndTheLoginScreen()
	{
		String[] audio = { Manifest.permission.RECORD_AUDIO };
		PermissionManager.Instance().RequestPermissions(audio);
		AnswerPermissions(false, false);
		// Refused without being marked for good, the answer comes on "0", "2".
		assertArrayEquals(audio, AwaitMessage("0", "2"));
		PermissionManager.Instance().RequestPermissions(audio);
		AnswerPermissions(false, true);
		// Refused for good, the answer comes on "0", "0".
		assertArrayEquals(audio, AwaitMessage("0", "0"));
		// the system dialog closed unanswered (empty results): a cancel, not a grant
		PermissionManager.Instance().RequestPermissions(audio);
		// The proxy is built from the recorded intent and given request code 1 with empty arrays,
		// as when the dialog closes unanswered.
		Robolectric.buildActivity(PermissionProxyActivity.class, AwaitStartedActivity()).setup().get().onRequestPermissionsResult(1, new String[0], new int[0]);
		AwaitMessage("0", "0");
		// the explanation shown before a request cancelled: the caller's callback hears of it
		List<String> cancelled = new CopyOnWriteArrayList<>();
		PermissionManager.Instance().RequestPermissionByDialog(audio[0], "why", new PermissionManager.PermissionRequestCallbacks()
		{
			public void OnConfirm(String[] permission) {}
			public void OnCancel(String[] permission) { cancelled.addAll(Arrays.asList(permission)); }
			public void OnDenied(String[] permission) {}
		});
		// Declining the explanation means the system request never starts.
		AnswerAlert("why", false);
		Await(() -> !cancelled.isEmpty());
		assertEquals(Arrays.asList(audio), cancelled);
		PermissionManager.Instance().RequestPermissions(audio);
		AnswerPermissions(true, false);
		assertArrayEquals(audio, AwaitMessage("0", "1"));
		// With the permission already granted, the single request answers "0", "1" without another
		// system answer.
		PermissionManager.Instance().RequestPermission(audio[0]);
		assertArrayEquals(audio, AwaitMessage("0", "1"));

		// storage refused: the login screen asks again; refused for good: it offers the app settings, no screen
		MarsPlatform.OpenLoginAccountPanel();
		AnswerAlert(activity.getString(R.string.needpermission), true);
		AnswerPermissions(false, true);
		// After a plain refusal, the explanation is shown again.
		AnswerAlert(activity.getString(R.string.needpermission), true);
		AnswerPermissions(false, false);
		// After a refusal for good, confirming opens the app's details settings, and no SDK dialog
		// is left showing.
		AnswerAlert(activity.getString(R.string.gotopermissionsetting), true);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, AwaitStartedActivity().getAction());
		assertFalse(ViewMgr.Instance().GetDialog().isShowing());
	}
}
