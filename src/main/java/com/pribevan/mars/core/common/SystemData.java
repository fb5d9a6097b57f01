/*
 * Serializable map that carries its own integrity tag. The constructor stores, under the reserved
 * key "check", the device's Build.SERIAL passed through QuHash.Encrypt. Every read first decodes
 * that tag and compares it with the current Build.SERIAL; if they differ, for example when the
 * object came from another device, getValue returns null for every key.
 */
package com.pribevan.mars.core.common;

import android.os.Build;

import com.pribevan.mars.core.common.utils.QuHash;
import com.pribevan.mars.core.common.utils.UjLog;

import java.io.Serializable;
import java.util.HashMap;

public class SystemData implements Serializable {

    private HashMap<Object, Object> _data;

    public SystemData()
    {
        _data = new HashMap<>();

        UjLog.LogInfo("Build Serial : " + Build.SERIAL);

        _data.put("check", QuHash.Encrypt(Build.SERIAL, "MARS"));
    }

    public void putValue(Object key, Object value)
    {
        // Only String keys are tested, so putValue refuses the key "check" and the tag cannot be
        // overwritten through it.
        if(key.getClass().equals(String.class))
        {
            if(((String) key).equals("check"))
            {
                UjLog.LogErr("Mars Err, Invalid key [" + (String) key + "]");
                return;
            }
        }

        _data.put(key, value);
    }

    public Object getValue(Object key)
    {
        if(!check())
        {
            return null;
        }

        return _data.containsKey(key) ? _data.get(key) : null;
    }

    private boolean check()
    {
        Object o = _data.get("check");
        if(o == null)
        {
            return false;
        }

        if(o.getClass().equals(String.class))
        {
            String content = (String) o;

            if(QuHash.Decrypt(content,"MARS").equals(Build.SERIAL))
            {
                return true;
            }
        }

        UjLog.LogErr("SystemData check invalid");
        return false;
    }
}
