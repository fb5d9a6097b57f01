/*
 * Stores objects with Java serialization in files under the external storage folder "pribevan", in
 * a subfolder named for the major version taken from MarsDefine.VERSION. Each written object is
 * also kept in an in-memory map. WriteData and ReadData turn a project name into the same file
 * key, so a value written under a name is read back under that name. ReadData answers from the map
 * first and reads the file only when the key is absent, allowing only SystemData, HashMap and
 * String to be deserialized. When the version cannot be parsed, both methods log and do nothing.
 */
package com.pribevan.mars.core.common;

import android.os.Environment;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Map;

public class SystemDataManager {

    private static SystemDataManager _instance;
    /**
     * The text before the first dot of MarsDefine.VERSION; "3.1.0" gives "3". It names the
     * subfolder and prefixes every key before encoding.
     */
    private static String _marsVersionName = "";
    /**
     * Cache keyed by the encoded file key. It holds the object reference itself, so later changes
     * to a cached object show in ReadData without another write.
     */
    private HashMap<String, Object> _datas;
    /**
     * Stays false until VERSION parses. A VERSION with no dot, or any exception in the
     * constructor, leaves it false.
     */
    private boolean _ready = false;

    public SystemDataManager()
    {
        try
        {
            _datas = new HashMap<>();
            String v = MarsDefine.VERSION;
            int pos = v.indexOf(".");
            if(pos == -1)
            {
                _ready = false;
                UjLog.LogErr("MarsDefine.VERSION parse error.", true);
                return;
            }
            _marsVersionName = v.substring(0, pos);

            _ready = true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public static SystemDataManager Instance()
    {
        if(_instance == null) {
            _instance = new SystemDataManager();
        }

        return _instance;
    }

    public void WriteData(String projectName, Object data)
    {
        if(!_ready) {
            UjLog.LogErr("Project name error, not ready.");
            return;
        }
        // Base64 of the versioned name, stripped to a file-name-safe key
        projectName = Base64Kit.Encode((_marsVersionName + "_" + projectName).getBytes());
        projectName = projectName.replace("+","");
        projectName = projectName.replace("-","");
        projectName = projectName.replace("/","");
        projectName = projectName.replace("_","");
        projectName = projectName.replace("=","");

        // The map is updated before the file write, so ReadData on this instance returns the
        // object even if the write fails.
        _datas.put(projectName, data);
        for (Map.Entry<String, Object> entry : _datas.entrySet()) {
            UjLog.LogInfo("[Debug] System Data, [key] => " + entry.getKey() + ", [value] => " + entry.getValue());
        }

        // The folder path is rebuilt on each call from the current external storage directory.
        String folderName = Environment.getExternalStorageDirectory().
                toString() + File.separator + "pribevan";

        String marsVersionFolderName = folderName + File.separator + _marsVersionName;
        String fileName = marsVersionFolderName + File.separator + projectName;

        UjLog.LogInfo("UJ write data, folder path = > " + marsVersionFolderName + ", file path => " + fileName);

        try {

            File folder = new File(folderName);
            File marsVersionFolder = new File(marsVersionFolderName);
            File file = new File(fileName);

            if(!folder.exists())
            {
                // mkdir creates one level, so the base folder must exist before the version folder
                // is made inside it.
                folder.mkdir();
            }

            if(!marsVersionFolder.exists())
            {
                marsVersionFolder.mkdir();
            }

            // FileOutputStream truncates an existing file, so each write replaces the whole stored
            // object.
            FileOutputStream fos = new FileOutputStream(file);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(data);
                oos.close();
            } finally {
                // The outer finally closes the file stream even when serialization throws. IO
                // failures are only printed, and the cached copy stays.
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Object ReadData(String projectName)
    {
        if(!_ready) {
            UjLog.LogErr("Project name error, not ready.");
            return null;
        }
        // Base64 of the versioned name, stripped to a file-name-safe key
        projectName = Base64Kit.Encode((_marsVersionName + "_" + projectName).getBytes());
        projectName = projectName.replace("+","");
        projectName = projectName.replace("-","");
        projectName = projectName.replace("/","");
        projectName = projectName.replace("_","");
        projectName = projectName.replace("=","");

        String folderName = Environment.getExternalStorageDirectory().
                toString() + File.separator + "pribevan";

        String marsVersionFolderName = folderName + File.separator + _marsVersionName;

        String fileName = marsVersionFolderName + File.separator + projectName;

        UjLog.LogInfo("UJ read data, folder path = > " + marsVersionFolderName + ", file path => " + fileName);

        // A cache hit returns without touching the file. Only objects written by this instance are
        // cached; anything else is read from disk.
        if(_datas.containsKey(projectName)) {
            return _datas.get(projectName);
        }
        else
        {
            try {

                File marsVersionFolder = new File(marsVersionFolderName);
                File file = new File(fileName);

                // A missing file returns null, which SystemSetting treats as no stored data and
                // answers by creating a new SystemData.
                if(!file.exists())
                {
                    UjLog.LogErr("SystemData Read error. path => " + fileName);
                    return null;
                }

                FileInputStream fis = new FileInputStream(file);
                try {
                    // the shared folder's files hold a SystemData (its values in a HashMap) or a String: no other class is read
                    ObjectInputStream ois = new ObjectInputStream(fis) {
                        @Override
                        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                            String name = desc.getName();
                            if(!name.equals(SystemData.class.getName()) && !name.equals(HashMap.class.getName()) && !name.equals(String.class.getName()))
                                throw new InvalidClassException(name, "not system data");
                            return super.resolveClass(desc);
                        }
                    };
                    Object data = ois.readObject();
                    ois.close();
                    return data;
                } finally {
                    fis.close();
                }
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
                return null;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
