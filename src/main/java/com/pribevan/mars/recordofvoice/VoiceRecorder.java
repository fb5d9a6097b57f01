/*
 * Records microphone audio to AAC/MPEG-4 files in the app's external files directory. It then
 * either uploads each file or announces it by message. Instance() hands out a shared object whose
 * constructor starts a 100 ms daemon timer. Under _syncLock, that timer ends a timed recording
 * once its tick budget runs out. The start, stop and cancel entry points take the same lock, so a
 * tick cannot land halfway through a state change. Callers set mode, auto-upload and personal IDs
 * first, then call CheckPermissionAndRecordStart, which gets audio and storage permissions before
 * RecordStart_SyncLock runs. With auto-upload off, UploadTemporaryVoice or GiveUpTemporaryVoice
 * later decides the file's fate.
 */
package com.pribevan.mars.recordofvoice;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceRecorder {
    private static VoiceRecorder _instance;
    public static final int PERSONAL_VOICE_MODE = 1;
    public static final int MESSAGE_VOICE_MODE = 2;
    /**
     * Tick length of the auto-stop timer in milliseconds. The tick budget computed in
     * RecordStart_SyncLock assumes this 100 ms period.
     */
    public static final long NETWORK_TIMER_PEROID = 100L;
    public static final long NETWORK_TIMER_DELAY = 33L;
    private static String[] PERMISSIONS_AUDIO_STORAGE = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Full path of the latest recording, built as path + "/" + fileName. It is assigned before the
     * recorder is created, so it changes even if that start then fails. DeleteAudioData and
     * UploadTemporaryVoice act on it.
     */
    public String currentVoicePath = "";
    // private fileds
    private String path = "";
    private String fileName = "";
    private MediaRecorder _recorder = null;
    private boolean _recording = false;
    /**
     * Tick limit for the automatic stop. A value of -1 means no timed stop is pending and each
     * timer tick returns at once.
     */
    private int _recordSec = 0;
    /**
     * Ticks counted since the timed recording started, compared against _recordSec.
     */
    private int _recordCount = -1;
    private boolean _externalStorage = false;
    /**
     * Duration saved across the asynchronous permission flow, so the callbacks that start
     * recording later can pass it on.
     */
    private int _backupSecond = 0;
    private int _mode = MESSAGE_VOICE_MODE;
    private boolean _autoUpload = true;
    private String _serverID = "";
    private String _characterID = "";
    private int _voiceKey = 0;
    /**
     * Guards recorder state shared between the timer thread and the public start and stop calls.
     */
    private final Object _syncLock = new Object();

    /**
     * Creates the shared instance on first use. Because the constructor starts the timer, this
     * first call also starts auto-stop ticking.
     */
    static public VoiceRecorder Instance() {
        if (_instance == null)
            _instance = new VoiceRecorder();

        return _instance;
    }

    /**
     * Notes whether external storage is mounted, then starts the timer. Every constructed instance
     * gets its own timer.
     */
    public VoiceRecorder() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            UjLog.LogInfo("External storage get.");
            _externalStorage = true;
        }

        RunTask();
    }

    private void RunTask() {
        // A daemon timer, so its thread does not keep the process alive. The first tick comes
        // after 33 ms and the rest follow every 100 ms.
        Timer _timer = new Timer(true);
        _timer.schedule(new VoiceRecorderUpdate(), NETWORK_TIMER_DELAY, NETWORK_TIMER_PEROID);
    }

    private class VoiceRecorderUpdate extends TimerTask {
        public void run() {
            // Counts up one tick at a time. On the tick where the count reaches the limit, it
            // stops and sends the recording as a manual stop would. RecordStop sets _recordSec to
            // -1, so all later ticks return early.
            synchronized (_syncLock) {
                if (_recordSec == -1)
                    return;

                if (_recordCount < _recordSec)
                    _recordCount++;
                else if (_recordCount == _recordSec) {
                    RecordStop(true);
                }
            }
        }
    }

    /**
     * Ignored while recording. The mode is read only when RecordStart_SyncLock builds the file
     * name.
     */
    public void SetRecordMode(int mode) {
        if (_recording)
            return;

        _mode = mode;
    }

    /**
     * Ignored while recording. RecordStop reads this to choose between uploading and sending a
     * completion message.
     */
    public void SetAutoUpload(boolean auto) {
        if (_recording)
            return;

        _autoUpload = auto;
    }

    /**
     * These values feed the personal-mode file name, and changes are ignored while recording.
     */
    public void SetPersonalVoiceInfo(String serverID, String characterID, int index) {
        if (_recording)
            return;

        _serverID = serverID;
        _characterID = characterID;
        _voiceKey = index;
    }

    /**
     * The permission flow shows dialogs, so it is posted to the UI thread. Every path in it that
     * starts recording passes _backupSecond.
     */
    public void CheckPermissionAndRecordStart(int second) {
        _backupSecond = second;

        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            public void run() {
                GetRecordAudioPermission();
            }
        });
    }

    /**
     * A duration of 0 means no recorder cap and no timed stop.
     */
    public void RecordStart_SyncLock() {
        RecordStart_SyncLock(0);
    }

    public void RecordStart_SyncLock(int second) {
        UjTools.SafeToast(UjTools.GetStringResource("VoiceRecord"));
        synchronized (_syncLock) {
            // A second start while recording returns here, so it cannot replace the active
            // recorder or file name.
            if (_recording)
                return;
            UjTools.SafeToast(UjTools.GetStringResource("VoiceRecord"));
            path = MarsMain.Instance().GetContext().getExternalFilesDir(null).toString();

            switch (_mode) {
                case PERSONAL_VOICE_MODE:
                    String id = String.valueOf(LoginMgr.Instance().GetPlayerID());
                    // When both IDs are set, they are appended to the player ID. Example: player
                    // 42, server "s1", character "c9", key 3 gives "1_3_42_s1_c9_<millis>.m4a".
                    // Otherwise the name is "1_3_42_<millis>.m4a".
                    if (!_serverID.equals("") && (!_characterID.equals(""))) {
                        id += "_" + _serverID;

                        id += "_" + _characterID;

                        // mode keyIndex pid_svid_cid time
                        fileName = _mode + "_" + _voiceKey + "_" + id + "_" + System.currentTimeMillis() + ".m4a";
                    } else {
                        // mode keyIndex pid time
                        fileName = _mode + "_" + _voiceKey + "_" + id + "_" + System.currentTimeMillis() + ".m4a";
                    }
                    break;
                case MESSAGE_VOICE_MODE:
                    // mode pid time
                    fileName = _mode + "_" + LoginMgr.Instance().GetPlayerID() + "_" + System.currentTimeMillis() + ".m4a";
                    break;
                // An unknown mode returns before currentVoicePath changes or a recorder is built.
                default:
                    return;
            }
            currentVoicePath = path + "/" + fileName;

            // For debug
            UjLog.LogInfo("Voice samplerate : " + UjTools.GetIntResource("samplerate"));
            UjLog.LogInfo("Voice bitrate : " + UjTools.GetIntResource("bitrate"));
            // Runs only when no recorder is held. _recording is set first, so the stop paths see
            // an active recording.
            if (_recorder == null) {
                _recording = true;
                _recorder = new MediaRecorder();
                _recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

                _recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

                _recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

                _recorder.setAudioEncodingBitRate(UjTools.GetIntResource("bitrate"));
                _recorder.setAudioSamplingRate(UjTools.GetIntResource("samplerate"));

                if (second > 0) {
                    // Example: second = 5 sets the recorder's cap to 5000 ms and the tick budget
                    // to 65, about 6.5 s at 100 ms per tick. The timer stop therefore comes about
                    // 1.5 s after the recorder's own cap.
                    _recordSec = second * 10 + 15;
                    _recordCount = 0;
                    _recorder.setMaxDuration(second * 1000);
                } else {
                    // Without a duration, _recordSec = -1 keeps the timer idle. Only
                    // RecordStop_SyncLock or RecordCancel_SyncLock ends the recording.
                    _recordSec = -1;
                    _recordCount = 0;
                }
                _recorder.setOutputFile(currentVoicePath);

                try {
                    _recorder.prepare();
                    _recorder.start();
                } catch (RuntimeException | IOException e) {
                    // start:it is called before prepare(), or the microphone is in use
                    // prepare: it is called after start() or before setOutputFormat()
                    e.printStackTrace();
                    UjTools.SafeToast(UjTools.GetStringResource("VoiceCancel"));
                    // Resets state so the timer stays idle and the next start can build a fresh
                    // recorder.
                    _recordSec = -1;
                    _recording = false;
                    _recorder.release();
                    _recorder = null;
                }
            }
        }
    }

    /**
     * Stops the recording and sends it on, either by upload or by completion message depending on
     * _autoUpload.
     */
    public void RecordStop_SyncLock() {
        synchronized (_syncLock) {
            RecordStop(true);
        }
    }

    /**
     * Stops the recording and deletes its file.
     */
    public void RecordCancel_SyncLock() {
        synchronized (_syncLock) {
            RecordStop(false);
        }
    }

    /**
     * Callers hold _syncLock: both public wrappers and the timer tick do. It is a no-op when not
     * recording. Counters reset before stop() so the timer goes idle even if stop() throws.
     */
    private void RecordStop(boolean isSend) {
        if (!_recording)
            return;

        _recordSec = -1;
        _recordCount = 0;
        _recording = false;
        try {
            _recorder.stop();
        } catch (RuntimeException stopException) {
            // Note that a RuntimeException is intentionally thrown to the application, if no valid audio/video data has been received when stop() is called. This happens if stop() is called immediately after start(). The failure lets the application take action accordingly to clean up the output file (delete the output file, for instance), since the output file is not properly constructed when this happens.
            UjTools.SafeToast(UjTools.GetStringResource("VoiceCancel"));
            UjLog.LogWarn("RecordStop_SyncLock : " + "Note that a RuntimeException is intentionally thrown to the application, if no valid audio/video data has been received when stop() is called. This happens if stop() is called immediately after start(). The failure lets the application take action accordingly to clean up the output file (delete the output file, for instance), since the output file is not properly constructed when this happens.");
            // The recorder is still released so a later start can build a new one. Neither the
            // send branch nor the delete branch runs.
            _recorder.release();
            _recorder = null;
            return;
        }
        _recorder.release();
        _recorder = null;

        if (isSend) {
            // With auto-upload on, the file goes straight to DSSManager. Otherwise the agent is
            // told the recording is complete and must later call UploadTemporaryVoice or
            // GiveUpTemporaryVoice.
            if (_autoUpload)
                DSSManager.Instance().UploadFile(path, fileName);
            else
                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_VOICE_RECORD_COMPLETE, null);
        } else {
            UjTools.SafeToast(UjTools.GetStringResource("VoiceCancel"));
            DeleteAudioData();
        }
    }

    /**
     * Uploads the latest recording only if its file exists on disk. It uses the same path and
     * fileName that RecordStop would have uploaded.
     */
    public void UploadTemporaryVoice() {
        File file = new File(currentVoicePath);
        if (file.exists())
            DSSManager.Instance().UploadFile(path, fileName);
    }

    public void GiveUpTemporaryVoice() {
        DeleteAudioData();
    }

    /**
     * On API 23 and above, record-audio and both storage permissions are checked at run time.
     * Below 23, recording starts at once.
     */
    public void GetRecordAudioPermission() {
        // API>=23 : 需额外动态取得 READ_EXTERNAL_STORAGE/WRITE_EXTERNAL_STORAGE/RECORD_AUDIO 权限
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionManager.PermissionRequestCallbacks callback = new PermissionManager.PermissionRequestCallbacks() {
                // A denial offers the system permission settings. Cancelling that leads to a
                // confirm-only notice whose confirm sends MARS_PLATFORM_MSG_VOICE_PERMISSION_DENY.
                public void OnDenied(String[] permissions) {
                    UjLog.LogInfo("GetRecordAudioPermission OnDenied");
                    UjAlertDialog.Event event = new UjAlertDialog.Event() {
                        public void OnConfirm() {
                            PermissionManager.Instance().OpenPermissionSetting();
                        }

                        public void OnCancel() {
                            UjAlertDialog.Event nestEvent = new UjAlertDialog.Event() {
                                public void OnConfirm() {
                                    MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_VOICE_PERMISSION_DENY, new String[]{});
                                }

                                public void OnCancel() {
                                }
                            };
                            UjAlertDialog.Instance().Create(UjTools.GetStringResource("VoiceNeedPermission"), nestEvent, UjAlertDialog.Type.ConfirmOnly);
                        }
                    };
                    UjAlertDialog.Instance().Create(UjTools.GetStringResource("VoicePermissionGet"), event);
                }

                // Once permissions are granted, recording starts with the duration saved earlier.
                public void OnConfirm(String[] permissions) {
                    UjLog.LogInfo("GetRecordAudioPermission OnConfirm");
                    RecordStart_SyncLock(_backupSecond);
                }

                // A cancelled request shows a confirm-only notice, and confirming it sends
                // MARS_PLATFORM_MSG_USER_CANCEL_VOICE_PERMISSION.
                public void OnCancel(String[] permissions) {
                    UjLog.LogInfo("GetRecordAudioPermission OnCancel");
                    UjAlertDialog.Event event = new UjAlertDialog.Event() {
                        public void OnConfirm() {
                            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_USER_CANCEL_VOICE_PERMISSION, new String[]{});
                        }

                        public void OnCancel() {
                        }
                    };
                    UjAlertDialog.Instance().Create(UjTools.GetStringResource("VoiceNeedPermission"), event, UjAlertDialog.Type.ConfirmOnly);
                }
            };

            // 先检查权限，需要就弹出需求权限通知窗
            if (!PermissionManager.Instance().CheckPermissions(PERMISSIONS_AUDIO_STORAGE)) {
                // If any permission is missing, an explanation dialog comes first. Confirm issues
                // the real request, and cancel ends with the same user-cancel message as the
                // callback.
                UjAlertDialog.Event event = new UjAlertDialog.Event() {
                    public void OnConfirm() {
                        // 确认后开始请求权限 => callback
                        PermissionManager.Instance().RequestPermissions(VoiceRecorder.PERMISSIONS_AUDIO_STORAGE, callback, true);
                    }

                    public void OnCancel() {
                        UjAlertDialog.Event nestEvent = new UjAlertDialog.Event() {
                            public void OnConfirm() {
                                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_USER_CANCEL_VOICE_PERMISSION, new String[]{});
                            }

                            public void OnCancel() {
                            }
                        };
                        UjAlertDialog.Instance().Create(UjTools.GetStringResource("VoiceNeedPermission"), nestEvent, UjAlertDialog.Type.ConfirmOnly);
                    }
                };
                UjAlertDialog.Instance().Create(UjTools.GetStringResource("VoicePermissionSetting"), event);
            }
            // 有权限直接开始录音 => RecordStart_SyncLock
            else {
                // Everything is already granted, so recording starts without any dialog.
                RecordStart_SyncLock(_backupSecond);
            }
        }
        // API<23 : 直接开始录音 => RecordStart_SyncLock
        else {
            RecordStart_SyncLock(_backupSecond);
        }
    }

    /**
     * Writes the music stream's current volume back with FLAG_SHOW_UI. This shows the system
     * volume panel without changing the level.
     */
    public void AdjustVolumeShowUI() {
        int streamType = AudioManager.STREAM_MUSIC;

        AudioManager audioManager = (AudioManager) MarsMain.Instance().GetContext().getSystemService(Context.AUDIO_SERVICE);
        int Volume = audioManager.getStreamVolume(streamType);
        UjLog.LogInfo("AdjustVolumeShowUI, Volume : " + audioManager.getStreamVolume(streamType));
        if (Volume < 0) {
            Volume = 0;
        }
        audioManager.setStreamVolume(streamType, Volume, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Returns the highest volume index of the music stream, the upper end of the range GetVolume
     * reports.
     */
    public int GetMAXVolume() {
        // AudioManager.STREAM_MUSIC:播放多媒體聲音
        int streamType = AudioManager.STREAM_MUSIC;
        AudioManager audioManager = (AudioManager) MarsMain.Instance().GetContext().getSystemService(Context.AUDIO_SERVICE);
        int ringVolume = audioManager.getStreamMaxVolume(streamType); // Maximum volume index for particular volume type
        UjLog.LogInfo("GetMAXVolume = " + ringVolume);
        return ringVolume;
    }

    /**
     * Returns the current music stream volume index, in the range 0 to GetMAXVolume().
     */
    public int GetVolume() {
        // AudioManager.STREAM_MUSIC:播放多媒體聲音
        int streamType = AudioManager.STREAM_MUSIC;
        AudioManager audioManager = (AudioManager) MarsMain.Instance().GetContext().getSystemService(Context.AUDIO_SERVICE);
        int ringVolume = audioManager.getStreamVolume(streamType);
        UjLog.LogInfo("GetVolume = " + ringVolume);
        return ringVolume;
    }

    /**
     * Clamps the index to 0..15 before applying it; for example -3 becomes 0 and 20 becomes 15.
     * FLAG_PLAY_SOUND plays the system feedback sound on the change.
     */
    public void SetVolume(int volume) {
        if (volume < 0) {
            volume = 0;
        }
        if (volume > 15) {
            volume = 15;
        }
        // AudioManager.STREAM_MUSIC:播放多媒體聲音
        int streamType = AudioManager.STREAM_MUSIC;
        AudioManager audioManager = (AudioManager) MarsMain.Instance().GetContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(streamType, volume, AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * Removes the latest recording file. File.delete's result is ignored, so a missing file is
     * silently skipped.
     */
    public void DeleteAudioData() {
        File file = new File(currentVoicePath);
        file.delete();
    }
}
