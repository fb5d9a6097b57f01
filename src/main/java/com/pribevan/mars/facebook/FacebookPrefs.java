/*
 * Saves Facebook AccessToken objects as Gson JSON in the default SharedPreferences, under keys
 * prefixed with the environment type. It also keeps a JSON dictionary, stored under
 * "Facebook_Prefs_Dictionary", of every key written. Instance builds the singleton, which sets the
 * static _pref, then loads the prefix and dictionary. ClearFacebookPrefs uses the dictionary to
 * delete the prefixed entries and resets both statics, so the next Instance call reloads
 * everything.
 */
package com.pribevan.mars.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.AccessToken;
import com.google.gson.Gson;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPrefs {

    private static String _environment = "";
    private static SharedPreferences _pref;
    private static FacebookPrefs _prefs;
    private static JSONObject _json;

    public static FacebookPrefs Instance()
    {
        if(_prefs == null)
        {
            _prefs = new FacebookPrefs(MarsMain.Instance().GetContext());
        }
        if(_json == null)
        {
            try
            {
                String env = MarsDefine.ENVIRONMENT_TYPE;
                // For example, environment "dev" and key "token" store the token at "dev-token". A
                // null or empty environment uses no prefix.
                _environment = env != null && !env.equals("") ? env + "-" : "";
                // If parsing fails, _json stays null and the load is tried again on the next
                // Instance call.
                _json = new JSONObject(_pref.getString("Facebook_Prefs_Dictionary" , new JSONObject().toString()));
            }
            catch (JSONException e)
            {
                UjLog.LogErr(e.getMessage());
            }
        }
        return _prefs;
    }

    /**
     * Overwrites the shared static _pref, so each construction repoints every FacebookPrefs user.
     */
    public FacebookPrefs(Context context)
    {
        _pref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void SetToken(String key , AccessToken token)
    {
        try
        {
            // Only the dictionary's keys matter; the empty value is just a placeholder for
            // ClearFacebookPrefs.
            _json.put(key, "");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        Gson gson = new Gson();
        String json = gson.toJson(token);
        _pref.edit().putString( _environment + key, json).apply();
        _pref.edit().putString("Facebook_Prefs_Dictionary" , _json.toString()).apply();
    }

    public AccessToken GetToken(String key, String urlSchemesString)
    {
        Gson gson = new Gson();
        AccessToken token;
        // Falls back to the unprefixed key. If neither key exists, Gson gets an empty string and
        // returns null.
        if( _pref.contains(_environment + key))
        {
            token = gson.fromJson(_pref.getString(_environment + key, ""), AccessToken.class);
        }
        else
        {
            token = gson.fromJson(_pref.getString(key, ""), AccessToken.class);
        }
        return token;
    }

    public void ClearFacebookPrefs()
    {
        try
        {
            // Re-reads the dictionary from storage rather than from memory, then removes only the
            // prefixed keys; unprefixed entries stay.
            _json = new JSONObject(_pref.getString("Facebook_Prefs_Dictionary" , new JSONObject().toString()));
            Iterator<String> i = _json.keys();
            while (i.hasNext())
            {
                String key = i.next();
                UjLog.LogDebug("[Facebook Prefs] Delete data:" + key);
                _pref.edit().remove(_environment + key).apply();
            }
            _pref.edit().remove("Facebook_Prefs_Dictionary").apply();
            //clear object
            _prefs = null;
            _json = null;
        }
        catch (JSONException e)
        {
            UjLog.LogErr(e.getMessage());
        }

    }

    /**
     * Clears the whole default SharedPreferences file, not just the Facebook entries.
     */
    public void ClearPrefs()
    {
        _pref.edit().clear().apply();
    }




}
