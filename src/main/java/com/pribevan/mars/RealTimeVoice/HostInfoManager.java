/*
 * Caches host profiles in Prefs as one JSON object under "AllHostInfo", keyed by host ID. Each
 * entry holds "information", "recentImage" (a JSON array stored as text), "version" and
 * "updateTime" in epoch seconds. Each method that edits the cache rereads and parses the whole
 * string, changes one entry and writes it all back, so no parsed copy is kept between calls.
 * CheckHostInfo asks the server through MarsAgent for missing or stale hosts; CommitHostInfo sends
 * edits and stashes them until SaveTempInformation stores them. Image edits bump the version and
 * push the entry to the real-time voice platform agent.
 */
package com.pribevan.mars.RealTimeVoice;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.platform.RealTimeVoicePlatform;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HostInfoManager
{
    /**
     * Lazily creates the shared instance on the first call; its constructor seeds the Prefs store.
     */
    public static HostInfoManager Instance()
    {
        if(_instance == null)
        {
            _instance = new HostInfoManager();
        }

        return _instance;
    }

    private static HostInfoManager _instance = null;

    //update interval in seconds
    private static final int UpdateTimeInterval = 10;

    //var
    private String _tempInformation = "";
    /**
     * Hold the last committed host ID and information until SaveTempInformation writes them; a
     * second CommitHostInfo before that overwrites both.
     */
    private String _tempHostID = "";

    public HostInfoManager()
    {
        //First, Check if HostInfo is empty, if is empty will create
        String info = Prefs.Instance().GetValue("AllHostInfo", "");
        // Seeds an empty object "{}" so later new JSONObject(info) calls can parse; an empty
        // string would throw JSONException in the parsing methods.
        if(info.equals(""))
        {
            JSONObject jsonHostInfo = new JSONObject();
            Prefs.Instance().SetValue("AllHostInfo", jsonHostInfo.toString());
        }
    }

    public void CheckHostInfo(String hostID)
    {
        String info = Prefs.Instance().GetValue("AllHostInfo", "");
        try
        {
            // A host with no entry is requested with version "0"; nothing is written to the cache
            // in that branch, so repeated checks keep resending until an entry is stored.
            JSONObject jsonHostInfo = new JSONObject(info);

            //if host not in info, need update from server
            if(jsonHostInfo.has(hostID) == false)
            {
                //check data from server
                NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent,
                        MarsNetworkAgent.PROTOCOL_REAL_TIME_VOICE_REQUEST_HOST_INFO, new String[]
                                {hostID, "0"});
            }
            else
            {
                // A stored entry missing "updateTime" or "version" throws here and is only logged,
                // so no request is sent.
                JSONObject jsonHost = jsonHostInfo.getJSONObject(hostID);
                long updateTime = jsonHost.getLong("updateTime");
                // Refetches only after strictly more than UpdateTimeInterval (10) seconds: with
                // updateTime 100, now 110 sends nothing and now 111 sends a request carrying the
                // cached version.
                long now = GetSystemSecond();

                //if host in data, but update interval has passed, need update from server
                if((now - updateTime) > UpdateTimeInterval)
                {
                    int version = jsonHost.getInt("version");
                    NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent,
                            MarsNetworkAgent.PROTOCOL_REAL_TIME_VOICE_REQUEST_HOST_INFO, new String[]
                                    {hostID, version+""});

                    //update updateTime
                    jsonHost.put("updateTime", GetSystemSecond());
                    // updateTime is refreshed when the request goes out, not when a reply arrives,
                    // so further checks within 10 seconds stay quiet; version is left unchanged.
                    jsonHostInfo.put(hostID, jsonHost);
                    Prefs.Instance().SetValue("AllHostInfo", jsonHostInfo.toString());
                }
            }
        }
        catch (JSONException e)
        {
            UjLog.LogWarn(e.getMessage());
        }
    }

    public void CreateEmtpyHostInfo(String hostID)
    {
        String info = Prefs.Instance().GetValue("AllHostInfo", "");
        try
        {
            JSONObject jsonHostInfo = new JSONObject(info);
            JSONObject newHost = new JSONObject();
            JSONObject jsonInformation = new JSONObject();
            JSONArray recentImageArray = new JSONArray();

            // Both fields are stored as JSON text ("{}" and "[]"), not as nested objects, so
            // readers must parse them again.
            newHost.put("information", jsonInformation.toString());
            newHost.put("recentImage", recentImageArray.toString());
            newHost.put("version", 0);
            newHost.put("updateTime", GetSystemSecond());

            // put replaces any existing entry for hostID, resetting it to empty with version 0.
            jsonHostInfo.put(hostID, newHost);
            Prefs.Instance().SetValue("AllHostInfo", jsonHostInfo.toString());
        }
        catch (JSONException e)
        {
            UjLog.LogWarn(e.getMessage());
        }
    }

    /**
     * Replaces the whole entry with the given values. recentImage must be JSON array text, since
     * the image methods parse it with new JSONArray and otherwise fail into the log.
     */
    public void UpdateHostInfo(String hostID, String information, String recentImage, int version)
    {
        String info = Prefs.Instance().GetValue("AllHostInfo", "");
        try
        {
            JSONObject jsonHostInfo = new JSONObject(info);
            JSONObject newHost = new JSONObject();
            newHost.put("information", information);
            newHost.put("recentImage", recentImage);
            newHost.put("version", version);
            newHost.put("updateTime", GetSystemSecond());

            jsonHostInfo.put(hostID, newHost);
            Prefs.Instance().SetValue("AllHostInfo", jsonHostInfo.toString());
        }
        catch (JSONException e)
        {
            UjLog.LogWarn(e.getMessage());
        }
    }

    public void SyncAllHostInfo()
    {
        String allInfo = Prefs.Instance().GetValue("AllHostInfo", "");
        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_REAL_TIME_VOICE_AGENT, RealTimeVoicePlatform.REAL_TIME_VOICE_PLATFORM_SYNC_ALL_HOST_INFO, new String[]{allInfo});
    }

    public void CommitHostInfo(String hostID, String information)
    {
        //commit data to server
        _tempHostID = hostID;
        _tempInformation = information;
        // Only the request is sent here; the cache changes only when SaveTempInformation is
        // called.
        NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent,
                MarsNetworkAgent.PROTOCOL_REAL_TIME_VOICE_COMMIT_HOST_INFO, new String[]
                        {hostID, information});
    }

    public void SaveTempInformation()
    {
        String info = Prefs.Instance().GetValue("AllHostInfo", "");
        try
        {
            JSONObject jsonHostInfo = new JSONObject(info);

            // Throws, and is only logged, if the stashed host has no cached entry, so nothing is
            // saved.
            JSONObject jsonHost = jsonHostInfo.getJSONObject(_tempHostID);
            jsonHost.put("information", _tempInformation);
            // Version goes up by one, e.g. 3 to 4, and updateTime is refreshed alongside the new
            // information.
            jsonHost.put("version", jsonHost.getInt("version")+1);
            jsonHost.put("updateTime", GetSystemSecond());

            jsonHostInfo.put(_tempHostID, jsonHost);

            Prefs.Instance().SetValue("AllHostInfo", jsonHostInfo.toString());
        }
        catch (JSONException e)
        {
            UjLog.LogWarn(e.getMessage());
        }
    }

    public void AddRecentImage(String hostID, String imageSet)
    {
        // imageSet must split on "/" into exactly two parts, and the second part is stored.
        // "set/img7" stores "img7", while "img7", "a/b/c" or "set/" are ignored; split drops the
        // trailing empty part of "set/".
        String[] array = imageSet.split("/");
        if(array.length != 2)
        {
            return;
        }

        String imageID = array[1];

        String info = Prefs.Instance().GetValue("AllHostInfo", "");
        try
        {
            JSONObject jsonHostInfo = new JSONObject(info);

            // An unknown host is ignored; no entry is created for it.
            if(jsonHostInfo.has(hostID))
            {
                JSONObject jsonHost = jsonHostInfo.getJSONObject(hostID);
                JSONArray jsonRecentImage = new JSONArray(jsonHost.getString("recentImage"));
                // Appended without a duplicate check, so the same ID can appear more than once.
                jsonRecentImage.put(imageID);

                jsonHost.put("recentImage", jsonRecentImage.toString());
                jsonHost.put("updateTime", GetSystemSecond());

                int version = jsonHost.getInt("version")+1;
                jsonHost.put("version", version);
                jsonHostInfo.put(hostID, jsonHost);

                Prefs.Instance().SetValue("AllHostInfo", jsonHostInfo.toString());

                // Parameters are the host ID, the new version as text, the information and the
                // image array text.
                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_REAL_TIME_VOICE_AGENT,
                        RealTimeVoicePlatform.REAL_TIME_VOICE_PLATFORM_SEND_HOST_INFO,
                        new String[]{hostID, version+"", jsonHost.getString("information"),
                                jsonRecentImage.toString()});
            }
        }
        catch (JSONException e)
        {
            UjLog.LogWarn(e.getMessage());
        }
    }

    public void DeleteRecentImage(String hostID, String imageID)
    {
        String info = Prefs.Instance().GetValue("AllHostInfo", "");
        try
        {
            JSONObject jsonHostInfo = new JSONObject(info);

            if(jsonHostInfo.has(hostID))
            {
                JSONObject jsonHost = jsonHostInfo.getJSONObject(hostID);
                JSONArray jsonRecentImage = new JSONArray(jsonHost.getString("recentImage"));

                //remove image in recentImage
                JSONArray newImageArray = new JSONArray();
                // Keeps every element not equal to imageID, so all duplicates go at once. If none
                // match, the version is still bumped and the entry is still sent.
                for (int i = 0; i < jsonRecentImage.length(); ++i)
                {
                    if(jsonRecentImage.getString(i).equals(imageID) == false)
                    {
                        newImageArray.put(jsonRecentImage.getString(i));
                    }
                }

                jsonHost.put("recentImage", newImageArray.toString());
                jsonHost.put("updateTime", GetSystemSecond());

                int version = jsonHost.getInt("version")+1;
                jsonHost.put("version", version);
                jsonHostInfo.put(hostID, jsonHost);

                Prefs.Instance().SetValue("AllHostInfo", jsonHostInfo.toString());

                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_REAL_TIME_VOICE_AGENT,
                        RealTimeVoicePlatform.REAL_TIME_VOICE_PLATFORM_SEND_HOST_INFO,
                        new String[]{hostID, version+"", jsonHost.getString("information"),
                                newImageArray.toString()});
            }
        }
        catch (JSONException e)
        {
            UjLog.LogWarn(e.getMessage());
        }
    }

    private long GetSystemSecond()
    {
        long curTime = System.currentTimeMillis();
        // Integer division drops the milliseconds, e.g. 1999 ms gives 1 second.
        return (curTime/1000);
    }
}
