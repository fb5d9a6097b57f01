/*
 * Plays voice clips and keeps a saved list of download keys whose clips are cached in the external
 * "DSS" folder, through one shared instance. The constructor restores that list from
 * SystemDataManager as a JSON array, and every later change to it is written back by
 * WriteToSystemData. DownloadAndPlayFile plays the cached file when its key is listed and the file
 * exists; otherwise it sends a download command through NetMgr. Players live in _registeredPlayer,
 * keyed by download key or by file name for recordings, and the stop methods release them and drop
 * their entries. CheckPermissionAndPlay stores a key, then runs the storage permission flow on the
 * UI thread, which ends by playing that stored key.
 */
package com.pribevan.mars.DSS;

import android.Manifest;
import android.os.Build;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.SystemDataManager;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.net.voice_downloadagent.VoiceDownloadNetworkAgent;
import com.pribevan.mars.net.voice_uploadagent.VoiceUploadNetworkAgent;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.recordofvoice.VoicePlayer;
import com.pribevan.mars.recordofvoice.VoiceRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Single Instance
 */

public class DSSManager {

    /**
     * Created on the first call to Instance and reused after that.
     */
    private static DSSManager _instance;
    /**
     * Checked and requested by GetStoragePermission, and only on API level 23 or higher.
     */
    private static String[] PERMISSIONS_AUDIO_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Storage key for the saved list. The constructor appends the package name directly, with no
     * separator, so each app package gets its own entry.
     */
    private String DownloadKeyMap = "DownloadKeyMap";
    /**
     * Player used by the latest DownloadAndPlayFile or PlayTemporaryVoice call.
     */
    private VoicePlayer _m4aPlayer;

    private String _sessionKey = "";
    /**
     * Subdirectory passed to getExternalFilesDir, where cached clips are looked up and evicted
     * files are deleted.
     */
    public static final String FolderName = "DSS";
    /**
     * Download keys in insertion order, oldest at index 0. CheckDownloadKeyMap evicts from the
     * front, and the list mirrors the stored JSON array.
     */
    private ArrayList<String> _downloadKeyList = new ArrayList<>();
    /**
     * When the list holds this many keys or more, CheckDownloadKeyMap evicts
     * RemoveOverdueFileCount of them.
     */
    public final static int MaxDownloadKeyMapSize = 100;
    public static final int MaxImageSize = 300 * 1024;
    /**
     * Upper bound used by CheckUploadVoicePersonalKey.
     */
    public static final int MaxPersonalVoiceCount = 5;
    /**
     * Number of oldest keys evicted in one pass. For example, a list of 100 drops to 90.
     */
    public static final int RemoveOverdueFileCount = 10;
    /**
     * Key carried from CheckPermissionAndPlay into the permission callbacks. It is read when a
     * callback fires, so a second call before the flow ends replaces the key that gets played.
     */
    private String _tempDownloadKey;
    public String currentDownloadKey = "";

    /**
     * Private copies stored by SetBuffer and SetBuffer2. Each is null until the first accepted
     * set.
     */
    private byte[] _buffer;
    private byte[] _buffer2;

    /**
     * When false, CheckProcessorAlive stops and releases every registered player before a new
     * download key is played, so only one clip plays at a time.
     */
    private boolean _enableMultiPlayer = false;
    /**
     * Maps a download key, or the file name of a temporary recording, to its player. Entries are
     * removed when a player is stopped and released.
     */
    private Map<String, VoicePlayer> _registeredPlayer = new HashMap<>();

    //Error Code:
    public static final int UPLOAD_ERROR_GET_DATA_MGR_FAIL = 1;
    public static final int UPLOAD_ERROR_GET_DSS_PROPERTY_FAIL = 2;
    public static final int UPLOAD_ERROR_SESSION_KEY_NOT_MATCH = 3;
    public static final int UPLOAD_ERROR_UPLOAD_DENY = 4;
    public static final int UPLOAD_ERROR_CREATE_ENTITY_FAIL = 5;
    public static final int UPLOAD_ERROR_GET_ENTITY_FAIL = 6;
    public static final int UPLOAD_ERROR_MISS_DSS_SESSION = 7;
    public static final int UPLOAD_ERROR_MISS_PLAYER_ID = 8;
    public static final int UPLOAD_ERROR_MOVE_FILE_FAIL = 9;
    public static final int UPLOAD_ERROR_FILE_SIZE_LIMIT = 10;
    public static final int UPLOAD_ERROR_COMBINE_DOWNLOAD_KEY_FAIL = 11;
    public static final int UPLOAD_ERROR_NEED_HOST_PERMISSION = 12;
    public static final int UPLOAD_ERROR_PERSONAL_VOICE_OUT_OF_LIMIT = 13;

    public static DSSManager Instance() {
        if (_instance == null)
            _instance = new DSSManager();
        return _instance;
    }

    private boolean _permissionConfirmed = false;

    /**
     * Needs MarsMain to already have an activity, because the storage key includes its package
     * name.
     */
    public DSSManager() {
        DownloadKeyMap += MarsMain.Instance().GetActivity().getPackageName();

        Object data = SystemDataManager.Instance().ReadData(DownloadKeyMap);

        // No stored data yet, so an empty JSON array is written to create the entry.
        if (data == null) {
            _downloadKeyList.clear();
            WriteToSystemData();
        } else {
            _downloadKeyList.clear();

            try {
                JSONArray recoverDownloadKeyList = new JSONArray((String) data);

                for (int i = 0; i < recoverDownloadKeyList.length(); i++) {
                    _downloadKeyList.add(recoverDownloadKeyList.getString(i));
                    UjLog.LogInfo("Check Data List => "+recoverDownloadKeyList.getString(i));
                }

            } catch (JSONException e) {
                // A parse error discards any keys added before the failure. The stored value is
                // left as it was.
                _downloadKeyList.clear();
                UjLog.LogErr(getClass().getSimpleName(), e);
            }
        }

        _registeredPlayer.clear();
        // Trims the restored list if it already holds 100 or more keys.
        CheckDownloadKeyMap();
    }

    public String GetSessionKey() {
        return _sessionKey;
    }

    public void SetSessionKey(String sessionKey) {
        _sessionKey = sessionKey;
    }

    public void RequestUploadSessionKey() {
        // Sends the session key request to the Mars agent with no arguments.
        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_UPLOAD_SESSION_KEY, new String[0]);
    }

    public void UploadFile(String filePath, String fileName) {
        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.VoiceUploadAgent, VoiceUploadNetworkAgent.PROTOCOL_VOICE_UPLOAD, new String[]{filePath, fileName});
    }

    public void DownloadFile(String downloadKey) {
        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.VoiceDownloadAgent, VoiceDownloadNetworkAgent.PROTOCOL_VOICE_DOWNLOAD, new String[]{downloadKey});
    }

    public void DownloadAndPlayFile(String downloadKey) {

        // Runs before lookup, so with multi-player off every other player is stopped first.
        CheckProcessorAlive();

        if (_downloadKeyList.contains(downloadKey)) {
            File dataFolder = MarsMain.Instance().GetContext().getExternalFilesDir(DSSManager.FolderName);

            // The file name is the last '/' segment, for example "a/b/clip.m4a" gives "clip.m4a".
            // A key with no '/' is used whole.
            String[] codes = downloadKey.split("/");

            String fileName = codes[codes.length - 1];
            File file = new File(dataFolder, fileName);

            if (file.exists()) {
                UjLog.LogInfo("Play from local folder");

                // With multi-player off, CheckProcessorAlive has just removed every entry, so
                // reuse normally happens only when multi-player is on.
                if (_registeredPlayer.containsKey(downloadKey) && _registeredPlayer.get(downloadKey) != null
                        && _registeredPlayer.get(downloadKey).GetMediaPlayer() != null) {
                    _m4aPlayer = _registeredPlayer.get(downloadKey);
                    UjLog.LogInfo("Play by exist VoicePlayer");

                    if (_m4aPlayer.GetMediaPlayer().isPlaying()) {
                        // Rewinds a clip that is already playing, so start plays it again from the
                        // beginning.
                        _m4aPlayer.GetMediaPlayer().seekTo(0);
                    }
                    _m4aPlayer.GetMediaPlayer().start();
                } else {
                    _m4aPlayer = new VoicePlayer();
                    _registeredPlayer.put(downloadKey, _m4aPlayer);
                    UjLog.LogInfo("Play by new VoicePlayer");

                    _m4aPlayer.VoicePlayProcess(file.getPath(), downloadKey);
                }

                // Eviction runs only after a cached play. Adding keys does not trigger it.
                CheckDownloadKeyMap();
            } else {
                // The key is listed but its file is gone. The stale key is dropped and saved
                // before the clip is downloaded again.
                _downloadKeyList.remove(downloadKey);
                WriteToSystemData();
                DownloadFile(downloadKey);
            }
        } else {
            // An unlisted key is only requested here; the list is not changed.
            DownloadFile(downloadKey);
        }
    }

    /**
     * Plays the recorder's current file, keyed by its file name rather than its full path. It
     * skips CheckProcessorAlive, so other players keep running, and it does nothing if the file is
     * missing.
     */
    public void PlayTemporaryVoice() {
        File file = new File(VoiceRecorder.Instance().currentVoicePath);

        if (file.exists()) {
            String[] codes = VoiceRecorder.Instance().currentVoicePath.split("/");
            String fileName = codes[codes.length - 1];

            if (_registeredPlayer.containsKey(fileName) && _registeredPlayer.get(fileName) != null
                    && _registeredPlayer.get(fileName).GetMediaPlayer() != null) {
                _m4aPlayer = _registeredPlayer.get(fileName);
                UjLog.LogInfo("Play by exist VoicePlayer");

                if (_m4aPlayer.GetMediaPlayer().isPlaying()) {
                    _m4aPlayer.GetMediaPlayer().seekTo(0);
                }
                _m4aPlayer.GetMediaPlayer().start();
            } else {
                _m4aPlayer = new VoicePlayer();
                _registeredPlayer.put(fileName, _m4aPlayer);
                UjLog.LogInfo("Play by new VoicePlayer");

                _m4aPlayer.VoicePlayProcess(file.getPath(), fileName);
            }
        }
    }

    /**
     * Uses the same file-name key as PlayTemporaryVoice. The player is released and removed even
     * when it was not playing, so the next play builds a new VoicePlayer.
     */
    public void StopTemporaryVoice() {

        if (new File(VoiceRecorder.Instance().currentVoicePath).exists()) {
            try {
                String[] codes = VoiceRecorder.Instance().currentVoicePath.split("/");

                String key = codes[codes.length - 1];

                if (_registeredPlayer.containsKey(key)) {
                    if (_registeredPlayer.get(key).GetMediaPlayer() != null) {
                        if (_registeredPlayer.get(key).GetMediaPlayer().isPlaying()) {
                            _registeredPlayer.get(key).GetMediaPlayer().stop();
                            //send voice play complete
                            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_VOICE_PLAY_COMPLETE, new String[]{key});
                        }
                        _registeredPlayer.get(key).GetMediaPlayer().release();
                    }
                    _registeredPlayer.remove(key);

                }
            } catch (Exception e) {
                // Any failure is logged here and not passed to the caller.
                UjLog.LogErr("[DSSManager] StopPlayingFile:" + e.getMessage());
            }
        }
    }

    /**
     * Returns false when the recording file is missing, no player is registered, or its media
     * player is null.
     */
    public boolean IsPlayingTemporaryVoice() {
        if (new File(VoiceRecorder.Instance().currentVoicePath).exists()) {
            String[] codes = VoiceRecorder.Instance().currentVoicePath.split("/");
            String key = codes[codes.length - 1];

            if (_registeredPlayer.containsKey(key) && _registeredPlayer.get(key).GetMediaPlayer() != null) {
                return _registeredPlayer.get(key).GetMediaPlayer().isPlaying();
            }
        }

        return false;
    }

    /**
     * Appends without a duplicate check, so the same key can appear twice. The list is saved at
     * once but not trimmed here.
     */
    public void WriteDownloadKeyToKeyMap(String downloadKey) {
        _downloadKeyList.add(downloadKey);
        WriteToSystemData();
    }

    /**
     * At 100 or more keys, removes the 10 oldest, always taking index 0, and deletes each file
     * that still exists in the DSS folder. The list is saved once after the loop.
     */
    private void CheckDownloadKeyMap() {
        if (_downloadKeyList.size() >= MaxDownloadKeyMapSize) {
            // The size is already at least 100, so this always yields 10.
            int keyNum = Math.min(RemoveOverdueFileCount, _downloadKeyList.size());
            for (int i = 0; i < keyNum; i++) {

                String downloadKey = _downloadKeyList.get(0);
                File dataFolder = MarsMain.Instance().GetContext().getExternalFilesDir(DSSManager.FolderName);

                String[] codes = downloadKey.split("/");
                String fileName = codes[codes.length - 1];

                File file = new File(dataFolder, fileName);

                if (file.exists()) {
                    file.delete();
                    // The key is removed whether or not delete succeeded, since its result is not
                    // checked.
                    _downloadKeyList.remove(0);
                } else {
                    _downloadKeyList.remove(0);
                }
            }
            WriteToSystemData();
        }
    }


    private void WriteToSystemData() {
        // Serializes the whole list and overwrites the stored value.
        JSONArray keyList = new JSONArray(_downloadKeyList);
        SystemDataManager.Instance().WriteData(DownloadKeyMap, keyList.toString());
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, creating or overwriting dst. The finally
     * block still closes the input if opening dst throws.
     */
    public void CopyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = null;
        try {
            out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            if (out != null)
                out.close();
        }
    }


    /**
     * Must run on the UI thread, which CheckPermissionAndPlay ensures. Every successful path ends
     * in DownloadAndPlayFile with _tempDownloadKey.
     */
    public void GetStoragePermission() {

        if (Build.VERSION.SDK_INT >= 23) {
            // Handles the result of the system permission request made from the explanation dialog
            // below.
            PermissionManager.PermissionRequestCallbacks callback = new PermissionManager.PermissionRequestCallbacks() {

                @Override
                public void OnConfirm(String[] permissions) {
                    UjLog.LogInfo("permission request OnConfirm");
                    DownloadAndPlayFile(_tempDownloadKey);
                }

                @Override
                public void OnCancel(String[] permissions) {
                    UjLog.LogInfo("permission request OnCancel");
                    // The user dismissed the request, so a confirm-only notice is shown.
                    // Confirming it tells the platform the user cancelled.
                    _permissionConfirmed = false;

                    UjAlertDialog.Event userEvent = new UjAlertDialog.Event() {
                        @Override
                        public void OnConfirm() {
                            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_USER_CANCEL_VOICE_PERMISSION, new String[0]);
                        }

                        @Override
                        public void OnCancel() {
                        }
                    };
                    UjAlertDialog.Instance().Create(UjTools.GetStringResource("VoicePlayNeedPermission"), userEvent, UjAlertDialog.Type.ConfirmOnly);
                }

                @Override
                public void OnDenied(String[] permissions) {
                    // The permissions are denied. Confirming opens the app's permission settings,
                    // and cancelling reports the denial to the platform.
                    UjAlertDialog.Event danyEvent = new UjAlertDialog.Event() {
                        @Override
                        public void OnConfirm() {
                            PermissionManager.Instance().OpenPermissionSetting();
                        }

                        @Override
                        public void OnCancel() {
                            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_VOICE_PERMISSION_DENY, new String[0]);
                        }
                    };
                    UjAlertDialog.Instance().Create(UjTools.GetStringResource("VoicePlayPermissionGet"), danyEvent);
                }
            };

            // Shows an explanation dialog before asking. Confirming starts the system request, and
            // cancelling shows the same cancel notice as the callback.
            if (!PermissionManager.Instance().CheckPermissions(DSSManager.PERMISSIONS_AUDIO_STORAGE)) {

                UjAlertDialog.Event event = new UjAlertDialog.Event() {
                    @Override
                    public void OnConfirm() {
                        PermissionManager.Instance().RequestPermissions(PERMISSIONS_AUDIO_STORAGE, callback, true);
                    }

                    @Override
                    public void OnCancel() {

                        UjAlertDialog.Event userEvent = new UjAlertDialog.Event() {
                            @Override
                            public void OnConfirm() {
                                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_USER_CANCEL_VOICE_PERMISSION, new String[0]);
                            }

                            @Override
                            public void OnCancel() {
                            }
                        };
                        UjAlertDialog.Instance().Create(UjTools.GetStringResource("VoicePlayNeedPermission"), userEvent, UjAlertDialog.Type.ConfirmOnly);
                    }
                };
                UjAlertDialog.Instance().Create(UjTools.GetStringResource("VoicePlayPermissionSetting"), event);
            } else {
                DownloadAndPlayFile(this._tempDownloadKey);
            }
        } else {
            // Below API level 23 storage access needs no runtime grant, so the clip is played
            // directly.
            DownloadAndPlayFile(this._tempDownloadKey);
        }


    }

    /**
     * Stores the key before posting, because the flow reads the field once the Runnable runs on
     * the UI thread.
     */
    public void CheckPermissionAndPlay(final String downloadKey) {
        this._tempDownloadKey = downloadKey;

        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GetStoragePermission();
            }
        });


    }

    /**
     * Ignores null or anything over 1 MiB (1048576 bytes), keeping the previous buffer. Otherwise
     * it stores a copy, so later changes to the caller's array have no effect.
     */
    public void SetBuffer(byte[] buffer) {
        if (buffer == null || buffer.length > 1024 * 1024) {
            return;
        }

        _buffer = new byte[buffer.length];

        System.arraycopy(buffer, 0, _buffer, 0, buffer.length);
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public byte[] GetBuffer() {
        return _buffer;
    }

    /**
     * Follows the same size limit and copying rule as SetBuffer.
     */
    public void SetBuffer2(byte[] buffer) {
        if (buffer == null || buffer.length > 1024 * 1024) {
            return;
        }

        _buffer2 = new byte[buffer.length];

        System.arraycopy(buffer, 0, _buffer2, 0, buffer.length);
    }

    public byte[] GetBuffer2() {
        return _buffer2;
    }

    /**
     * Iterates over a copy of the keys, because entries are removed during the loop. With
     * multi-player on, only entries whose media player is null are dropped, and live players are
     * left running.
     */
    private void CheckProcessorAlive() {
        try {
            List<String> alList = new ArrayList<>(_registeredPlayer.keySet());

            for (String key : alList) {

                if (!_enableMultiPlayer) {
                    StopPlayingFile(key);
                } else {
                    if (_registeredPlayer.containsKey(key) && _registeredPlayer.get(key).GetMediaPlayer() == null) {
                        _registeredPlayer.remove(key);
                    }
                }
            }
        } catch (Exception e) {
            // Logs any failure and stops checking the remaining keys.
            UjLog.LogErr("[DSSManager] CheckProcessorAlive:" + e.getMessage());
        }
    }

    /**
     * Does nothing for an unknown key. It reports play complete only if the clip was playing, then
     * releases the player and removes it.
     */
    public void StopPlayingFile(String key) {
        try {
            if (_registeredPlayer.containsKey(key)) {
                if (_registeredPlayer.get(key).GetMediaPlayer() != null) {
                    if (_registeredPlayer.get(key).GetMediaPlayer().isPlaying()) {
                        _registeredPlayer.get(key).GetMediaPlayer().stop();
                        //send voice play complete
                        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_VOICE_PLAY_COMPLETE, new String[]{key});
                    }
                    _registeredPlayer.get(key).GetMediaPlayer().release();

                }
                _registeredPlayer.remove(key);
            }
        } catch (Exception e) {
            UjLog.LogErr("[DSSManager] StopPlayingFile:" + e.getMessage());
        }
    }

    /**
     * Works over a copy of the keys. An exception ends the loop and is only printed, leaving the
     * remaining entries registered.
     */
    public void StopAllPlayingFiles() {
        try {
            UjLog.LogInfo("[DSSManager] StopPlayingFile list:" + _registeredPlayer.keySet());
            List<String> alList = new ArrayList<>(_registeredPlayer.keySet());

            for (String key : alList) {
                if (_registeredPlayer.containsKey(key)) {
                    if (_registeredPlayer.get(key).GetMediaPlayer() != null && _registeredPlayer.get(key) != null) {
                        if (_registeredPlayer.get(key).GetMediaPlayer().isPlaying()) {
                            _registeredPlayer.get(key).GetMediaPlayer().stop();
                            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_VOICE_PLAY_COMPLETE, new String[]{key});
                        }
                        _registeredPlayer.get(key).GetMediaPlayer().release();
                    }
                    _registeredPlayer.remove(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false for an unknown key or a player without a media player.
     */
    public boolean IsPlayingFile(String key) {
        if (_registeredPlayer.containsKey(key) && _registeredPlayer.get(key).GetMediaPlayer() != null) {
            return _registeredPlayer.get(key).GetMediaPlayer().isPlaying();
        } else {
            return false;
        }
    }

    /**
     * Takes effect on the next DownloadAndPlayFile call, through CheckProcessorAlive.
     */
    public void SetEnableMultiVoicePlayer(boolean enable) {
        _enableMultiPlayer = enable;
    }

    /**
     * True only from 1 to 5 inclusive, for example 0 gives false, 5 gives true and 6 gives false.
     */
    public boolean CheckUploadVoicePersonalKey(int RemainVoicePersonalDuration) {
        return RemainVoicePersonalDuration > 0 && RemainVoicePersonalDuration <= MaxPersonalVoiceCount;
    }
}
