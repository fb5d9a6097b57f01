/*
 * Key-value store over the app's default SharedPreferences, with an in-memory JSON mirror of every
 * value set through SetValue. Each SetValue puts the value into the JSON object, saves the whole
 * object as a string under an environment-prefixed dictionary key, and also stores the value under
 * its own key. Reads check the JSON object first and fall back to the plain preference. The
 * instance methods rely on Instance() having loaded _json. The clear methods null both statics, so
 * the next Instance() rebuilds them.
 */
package com.pribevan.mars.core.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Prefs {

    /**
     * In-memory copy of the stored dictionary. It is null until Instance() loads it, and null
     * again after either clear method.
     */
    private static JSONObject _json;
    /**
     * ENVIRONMENT_TYPE plus a dash, or empty. For example, type "dev" gives the dictionary key
     * "dev-Mars_Prefs_Dictionary".
     */
    private static String _environment = "";
    private static Prefs _prefs;
    /**
     * This field is static, so every Prefs object shares the preferences handle set by the most
     * recent constructor call.
     */
    private static SharedPreferences _pref;

    public static Prefs Instance() {
        // Creating the instance sets the static _pref, which the dictionary load below needs. The
        // context is taken from MarsMain's instance.
        if (_prefs == null)
            _prefs = new Prefs(MarsMain.Instance().GetContext());

        // The dictionary is loaded only while _json is null, and the environment prefix is fixed
        // at that moment. A dictionary that was never saved parses from an empty JSON object
        // string. On a parse failure, _json stays null.
        if (_json == null)
            try {
                String et = MarsDefine.ENVIRONMENT_TYPE;
                if (et == null || et.equals(""))
                    _environment = "";
                else
                    _environment = et + "-";
                _json = new JSONObject(
                        _pref.getString(
                                _environment + "Mars_Prefs_Dictionary",
                                new JSONObject().toString()));
            } catch (JSONException ex) {
                UjLog.LogErr(ex.getMessage());
            }

        return _prefs;
    }

    public Prefs(Context context) {
        _pref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean CheckValue(String key) {
        // A key counts as present only when its string value is non-empty, so a stored empty
        // string reads as absent.
        if (GetValue(key, "").equals(""))
            return false;

        return true;
    }

    public void SetValue(String key, String content) {
        try {
            _json.put(key, content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both writes happen on every set: the whole dictionary string, then the single key. apply
        // saves to disk in the background.
        _pref.edit().putString(_environment + "Mars_Prefs_Dictionary", _json.toString()).apply();
        _pref.edit().putString(key, content).apply();
    }

    public String GetValue(String key, String default_content) {
        try {
            // The JSON copy wins over the plain key. A value written with SetValueForever is
            // visible only for keys never set through SetValue.
            if (_json.has(key)) {
                return _json.getString(key);
            } else {
                return _pref.getString(key, default_content);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    public void SetValue(String key, int content) {

        try {
            _json.put(key, content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        _pref.edit().putString(_environment + "Mars_Prefs_Dictionary", _json.toString()).apply();
        _pref.edit().putInt(key, content).apply();
    }

    /**
     * A JSON value that is not a number throws, and the catch returns 0 rather than
     * default_content.
     */
    public int GetValue(String key, int default_content) {
        try {
            if (_json.has(key)) {
                return _json.getInt(key);
            } else {
                return _pref.getInt(key, default_content);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    public void SetValue(String key, Long content) {

        try {
            _json.put(key, content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        _pref.edit().putString(_environment + "Mars_Prefs_Dictionary", _json.toString()).apply();
        _pref.edit().putLong(key, content).apply();
    }

    /**
     * getLong takes a primitive, so a null default_content is unboxed and fails into the catch,
     * which returns a boxed 0.
     */
    public Long GetValue(String key, Long default_content) {
        try {
            if (_json.has(key)) {
                return _json.getLong(key);
            } else {
                return _pref.getLong(key, default_content);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return Long.valueOf("0");
        }
    }

    public void SetValue(String key, boolean content) {

        try {
            _json.put(key, content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        _pref.edit().putString(_environment + "Mars_Prefs_Dictionary", _json.toString()).apply();
        _pref.edit().putBoolean(key, content).apply();
    }

    public boolean GetValue(String key, boolean default_content) {
        try {
            if (_json.has(key)) {
                return _json.getBoolean(key);
            } else {
                return _pref.getBoolean(key, default_content);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * The SetValueForever overloads write only the plain key, never the dictionary.
     * ClearMarsPrefs, which walks the dictionary's keys, leaves them in place; only ClearPrefs
     * removes them.
     */
    public void SetValueForever(String key, boolean content) {

        _pref.edit().putBoolean(key, content).apply();
    }

    public void SetValueForever(String key, int content) {

        _pref.edit().putInt(key, content).apply();
    }

    public void SetValueForever(String key, String content) {

        _pref.edit().putString(key, content).apply();
    }

    public void SetValueForever(String key, Long content) {

        _pref.edit().putLong(key, content).apply();
    }

    public void ClearMarsPrefs() {
        try {
            // The list of keys to remove comes from the stored dictionary string.
            _json = new JSONObject(
                    _pref.getString(
                            _environment + "Mars_Prefs_Dictionary",
                            new JSONObject().toString()));
            for (Iterator<?> it = _json.keys(); it.hasNext(); ) {
                String key = (String) it.next();
                // Each key listed in the dictionary is removed in its own edit, then the
                // dictionary itself is removed.
                _pref.edit().remove(key).apply();
            }
            _pref.edit().remove(_environment + "Mars_Prefs_Dictionary").apply();
            // Nulling both statics makes the next Instance() rebuild the object and load an empty
            // dictionary, since the stored string is gone.
            _prefs = null;
            _json = null;
        } catch (JSONException ex) {
            UjLog.LogErr(ex.getMessage());
        }
    }

    public void ClearPrefs() {
        // Clears every key in the default preferences, not only those set here, including the
        // dictionaries of other environments.
        _pref.edit().clear().apply();
        _prefs = null;
        _json = null;
    }

    public void ReadAllPrefs() {
        // Gets its own preferences handle from MarsMain's context and logs each stored key and
        // value at debug level.
        Context context = MarsMain.Instance().GetContext();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        Map<String, ?> result = prefs.getAll();
        for(String key : result.keySet()) {
            UjLog.LogDebug("[Prefs] Key:" + key + " , value:" + result.get(key));
        }
    }

    /**
     * The JSONObject is nested in the dictionary and also stored as its string form under the
     * plain key.
     */
    public void SetValue(String key, JSONObject content) {

        try {
            _json.put(key, content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        _pref.edit().putString(_environment + "Mars_Prefs_Dictionary", _json.toString()).apply();
        _pref.edit().putString(key, content.toString()).apply();
    }

    public JSONObject GetValue(String key, JSONObject default_content) {
        try {
            if (_json.has(key)) {
                // The stored value is read back as text and parsed into a new JSONObject.
                return new JSONObject(_json.getString(key));
            } else {
                return new JSONObject(_pref.getString(key, default_content.toString()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Returns null on failure, unlike the other getters. A null default_content ends here
            // when the key is not in the dictionary.
            return null;
        }
    }


}
