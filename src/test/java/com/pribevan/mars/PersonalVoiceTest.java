/*
 * Checks that a personal voice request survives a permanent microphone denial, and that a clip
 * recorded after permissions are granted is kept, played and uploaded when the game asks.
 * MarsPlatform is called as the game would call it. SDK dialogs are answered through Click, and
 * the permission request goes to a PermissionProxyActivity built from the intent the SDK started.
 * Each AwaitMessage removes the message it matched, so the same type and msg pair can be awaited
 * again later.
 */
package com.pribevan.mars;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.pribevan.mars.core.common.PermissionProxyActivity;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.recordofvoice.VoiceRecorder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Paths;

public class PersonalVoiceTest extends SdkTestBase
{
	/**
	 * Checks neither the dialog's message nor its title, so the clicks must come in the same order
	 * as the SDK shows its dialogs.
	 */
	private void Click(int button)
	{
		Await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
	}

	@Test
	public void DeniedMicrophoneThenPersonalVoiceUploadedOnRequest() throws Exception
	{
		GuestLogin();
		MarsPlatform.RecordPersonalVoiceStart_SyncLock("s1", "c1", 6, true);
		assertArrayEquals(new String[] { "0", "13" }, AwaitMessage("1", "24"));
		// the user denies the microphone for good and declines to open the settings
		MarsPlatform.RecordPersonalVoiceStart_SyncLock("s1", "c1", 2, false);
		Click(BUTTON_POSITIVE);
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can take it
		// next and read its "permissions" extra.
		Await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent request = shadowOf(activity).getNextStartedActivity();
		String[] permissions = request.getStringArrayExtra("permissions");
		// The three results line up with the three permissions granted later. Denying all of them
		// before the proxy's callback runs is what leads to the two dialogs that follow.
		Robolectric.buildActivity(PermissionProxyActivity.class, request).setup().get()
			.onRequestPermissionsResult(1, permissions, new int[] { PERMISSION_DENIED, PERMISSION_DENIED, PERMISSION_DENIED });
		Click(BUTTON_NEGATIVE);
		Click(BUTTON_POSITIVE);
		// After the negative and then the positive answer, the game receives 1/16.
		AwaitMessage("1", "16");
		// allowed: recorded, kept until the game uploads it
		shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
		MarsPlatform.RecordPersonalVoiceStart_SyncLock("s1", "c1", 2, false);
		String clip = VoiceRecorder.Instance().currentVoicePath;
		// Writes bytes at the recorder's currentVoicePath so that a file exists there when
		// RecordStop_SyncLock keeps the clip.
		Files.write(Paths.get(clip), "m4a clip".getBytes());
		MarsPlatform.RecordStop_SyncLock();
		AwaitMessage("1", "25");
		// ShadowMediaPlayer plays only sources it has media info for: here 1000 ms long with a
		// preparation delay of 0.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(1000, 0));
		MarsPlatform.PlayTemporaryVoice();
		Await(MarsPlatform::IsPlayingTemporaryVoice);
		MarsPlatform.StopTemporaryVoice();
		AwaitMessage("1", "12");
		MarsPlatform.UploadTemporaryVoice();
		// The same 1/24 message as the first start now carries {"1", "2"} in place of {"0", "13"}.
		String[] result = AwaitMessage("1", "24");
		assertEquals("1", result[0]);
		assertEquals("2", result[1]);
	}
}
