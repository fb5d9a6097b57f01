/*
 * Plays one audio file per call and reports the outcome to the agent by message, tagged with the
 * caller's download key. VoicePlayProcess builds a new MediaPlayer, applies the shared volume and
 * prepares it asynchronously. onPrepared then starts playback, and onCompletion releases the
 * player. Because onError returns false, MediaPlayer follows an error with onCompletion, so a
 * failed playback sends both the error and the completion message.
 */
package com.pribevan.mars.recordofvoice;

import android.media.MediaPlayer;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;

public class VoicePlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
	private MediaPlayer _voiceplayer = null;
	/**
	 * Percentage shared by all players and read only when a player is built, so a change affects
	 * later plays only. For example, 50 becomes a gain of 0.5 on both channels.
	 */
	private static int _voiceVolume = 100;
	private String _path = "";
	private String _downloadKey = "";

	public MediaPlayer GetMediaPlayer() {
		return _voiceplayer;
	}

	public void VoicePlayProcess(String external_pathname, String ossObjectKey) {
		_path = external_pathname;
		_downloadKey = ossObjectKey;
		_voiceplayer = new MediaPlayer();
		float _vol = _voiceVolume / (float) 100;
		_voiceplayer.setVolume(_vol, _vol);
		try {
			_voiceplayer.setDataSource(_path);
		} catch (Exception e) {
			UjLog.LogErr("VoicePlayer error => " + e.toString());
			// Reports the bad source through the same error message, with MEDIA_ERROR_IO as the
			// extra code. The player is released here because no completion callback is registered
			// yet.
			onError(_voiceplayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
			_voiceplayer.release();
			_voiceplayer = null;
			return;
		}
		// Listeners are attached only after setDataSource succeeds, so the failure path above
		// never reaches onCompletion.
		_voiceplayer.setOnPreparedListener(this);
		_voiceplayer.setOnErrorListener(this);
		_voiceplayer.setOnCompletionListener(this);
		_voiceplayer.prepareAsync();
	}

	public static void SetVoiceVolume(int value) {
		_voiceVolume = value;
	}

	public void onPrepared(MediaPlayer mediaPlayer) {
		UjLog.LogInfo("VoicePlayer onPrepared");
		_voiceplayer.start();
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		UjLog.LogInfo("VoicePlayer onError");
		MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_VOICE_PLAY_ERROR,
				new String[] { _downloadKey, "what=" + Integer.toString(what), "extra=" + Integer.toString(extra) });
		return false;
	}

	public void onCompletion(MediaPlayer mp) {
		UjLog.LogInfo("VoicePlayer onCompletion");
		_voiceplayer.release();
		_voiceplayer = null;
		MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_VOICE_PLAY_COMPLETE, new String[] { _downloadKey });
	}
}
