/*
 * Stores string settings in one SystemData object, saved through SystemDataManager under a fixed
 * project name. Instance() loads the saved object once, or creates a new one when the read returns
 * null. SetValue encodes each value with QuHash, stores it under a key built from environment,
 * major version and the caller's key, and rewrites the whole file. GetValue builds the same key
 * and decodes the value, returning an empty string when any precondition fails or nothing is
 * stored.
 */
package com.pribevan.mars.core.common;

import android.os.Environment;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.utils.QuHash;
import com.pribevan.mars.core.common.utils.UjLog;

public class SystemSetting {

    private static String _marsVersionName = "";
    private static SystemSetting _instance;
    private static SystemData _data;
    /**
     * Passed to SystemDataManager as the project name, which turns it into the stored file key.
     */
    private static String SystemSettingFileName = "2bj4yvmp4";
    private static String _environment = "";
    /**
     * Set only when external storage reports MEDIA_MOUNTED at construction; both accessors refuse
     * to work without it.
     */
    private static boolean _externalStorage = false;
    private static boolean _ready = false;

    public static SystemSetting Instance()
    {
        if(_instance == null)
        {
            _instance = new SystemSetting();
        }

        // Loaded once per process. A null read, including one caused by an unparsed VERSION in
        // SystemDataManager, gives a fresh SystemData with a new tag.
        if(_data == null)
        {
            Object data = SystemDataManager.Instance().ReadData(SystemSettingFileName);
            if(data == null)
            {
                UjLog.LogInfo("New StstemData");
                _data = new SystemData();
            }
            else
            {
                _data = (SystemData) data;
                UjLog.LogInfo("Get StstemData From " + "Serializable Data");
            }
        }

        return _instance;
    }

    public SystemSetting()
    {
        try {
            String et = MarsDefine.ENVIRONMENT_TYPE;
            if (et == null || et.equals(""))
                _environment = "";
            else
                _environment = et + "-";

            String v = MarsDefine.VERSION;
            int pos = v.indexOf(".");
            if(pos == -1)
            {
                _ready = false;
                UjLog.LogErr("MarsDefine.VERSION parse error.", true);
                return;
            }

            // The storage state is sampled once, here; a later mount or unmount is not seen.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            {
                UjLog.LogInfo(
                        "External storage get."
                );

                _externalStorage = true;
            }

            _marsVersionName = v.substring(0, pos);

            _ready = true;

            UjLog.LogInfo("SystemSetting Mars Version Name (Non Number) => " + _marsVersionName);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // 檢查Mars Version, 拆出version number
    }

    public void SetValue(String key, String value)
    {
        if(_data == null) {
            UjLog.LogWarn("_data = null");
            return;
        }

        if(!_externalStorage) {
            UjLog.LogWarn("external storage not ready.");
            return;
        }

        if(!_ready) {
            UjLog.LogErr("SytemSetting  not ready.");
            return;
        }

        String v = QuHash.Encrypt(value, "MARS");
        // For example, environment "dev-", version "3" and key "uid" give "dev-3_uid".
        String k = _environment + _marsVersionName + "_" + key;

        UjLog.LogInfo("SystemSetting Key => " + k + ", Set Value => " + v);

        _data.putValue(k, v);

        // Each set rewrites the entire SystemData file, not just this one key.
        SystemDataManager.Instance().WriteData(SystemSettingFileName, _data);
    }

    public String GetValue(String key)
    {
        if(_data == null) {
            UjLog.LogWarn("_data = null");
            return "";
        }

        if(!_externalStorage) {
            UjLog.LogWarn("external storage not ready.");
            return "";
        }

        if(!_ready) {
            UjLog.LogErr("SytemSetting not ready.");
            return "";
        }

        String k = _environment + _marsVersionName + "_" + key;

        // getValue returns null when the SystemData tag check fails, so a file from another device
        // reads as empty strings.
        Object o = _data.getValue(k);

        String value = o != null ? o.toString() : "";

        // An empty value is returned without decoding; any other value is decoded with the same
        // key argument used in SetValue.
        return value.equals("") ? "" : QuHash.Decrypt(value, "MARS");
    }
}
