/*
 * Takes a voice clip from recording through upload, download, playback and failure reports, under
 * Robolectric shadows. Recording starts through MarsPlatform, and the test writes bytes where
 * VoiceRecorder expects the file. Results come back as game messages: "11" reports a recording's
 * outcome, as "1" plus the key or "0" plus a code, "12" ends a playback and "13" reports one that
 * failed. Everything runs in one test because later steps use the login, the uploaded key and the
 * local path set up earlier.
 */
package com.pribevan.mars;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.recordofvoice.VoiceRecorder;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

public class VoiceClipTest extends SdkTestBase
{
	/**
	 * The bytes written as the recording; the check after the download compares the fetched file
	 * with them, so the server must return exactly what was uploaded.
	 */
	private static final byte[] CLIP = "m4a clip".getBytes();

	// the shadowed MediaRecorder writes nothing: the microphone's clip
	private File Spoken() throws Exception
	{
		// Reads currentVoicePath, so it only makes sense after a recording has started; it
		// overwrites whatever is already at that path.
		File file = new File(VoiceRecorder.Instance().currentVoicePath);
		Files.write(file.toPath(), CLIP);
		return file;
	}

	@Test
	public void RecordedClipIsUploadedThenDownloadedAndPlayed() throws Exception
	{
		shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
		MarsPlatform.RecordStart_SyncLock(true);
		// Before any login, starting a recording fails with "0" and code "7".
		assertArrayEquals(new String[] { "0", "7" }, AwaitMessage("1", "11"));
		GuestLogin();
		MarsPlatform.RecordStart_SyncLock(true);
		File cancelled = Spoken();
		MarsPlatform.RecordCancel_SyncLock();
		// Cancelling must delete the file the recording wrote.
		assertFalse(cancelled.exists());
		// a clip of at most 1 s stops by itself and is uploaded
		MarsPlatform.RecordStart_SyncLock(1, true);
		Spoken();
		String[] result = AwaitMessage("1", "11");
		assertEquals("1", result[0]);
		String key = result[1];
		// played where no local copy is: downloaded from the server
		File local = new File(activity.getExternalFilesDir("DSS"), key.substring(key.lastIndexOf('/') + 1));
		assertTrue(local.delete());
		// A 1000 ms duration for that path means idling the main looper for one second below lets
		// playback end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		MarsPlatform.DownloadAndPlayFile(key);
		Await(() -> MarsPlatform.IsPlayingFile(key));
		assertArrayEquals(CLIP, Files.readAllBytes(local.toPath()));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertArrayEquals(new String[] { key }, AwaitMessage("1", "12"));
		// a local copy that cannot be read: the game is told it could not be played
		ShadowMediaPlayer.addException(DataSource.toDataSource(local.getPath()), new IOException("unreadable"));
		MarsPlatform.DownloadAndPlayFile(key);
		assertEquals(key, AwaitMessage("1", "13")[0]);
		assertFalse(MarsPlatform.IsPlayingFile(key));
		MarsPlatform.SetVolume(99);
		// A volume above the maximum is clamped: 99 ends at GetMAXVolume().
		assertEquals(MarsPlatform.GetMAXVolume(), MarsPlatform.GetVolume());
		// an upload server that answers 404: the game gets a failed upload
		LoginMgr.Instance().SetDSSUploadURL("http://127.0.0.1:18080/none");
		MarsPlatform.RecordStart_SyncLock(1, true);
		Spoken();
		assertArrayEquals(new String[] { "0", "404" }, AwaitMessage("1", "11"));
	}
}
