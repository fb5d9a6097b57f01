/*
 * Schedules and cancels the alarm-driven local notifications that AlarmReceiver posts. Each
 * Register method records the notification ID in the "LocalNotificationHistory" preference as a
 * JSON array. It then packs the title, message, icon resource and optional picture bytes or URL
 * into an explicit broadcast intent and sets a wake-up alarm for the given wall-clock time. The
 * notification ID is also the PendingIntent request code, which lets CancelNotify rebuild a
 * matching PendingIntent from the ID alone and lets CancelAllNotify cancel every recorded ID.
 */
package com.pribevan.mars.LocalNotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.Prefs;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class LocalNotificationPlugin {
    /**
     * Created lazily on the first call to Instance() and kept for the rest of the process.
     */
    private static LocalNotificationPlugin _instance = null;
    public static LocalNotificationPlugin Instance()
    {
        if (_instance == null)
        {
            _instance = new LocalNotificationPlugin();
        }
        return _instance;
    }

    public void RegisterNotify(String icon, int notifyID, String title, String msg, long notifyAtMillis) {
        // The ID is recorded before scheduling so that CancelAllNotify can find it later.
        RecordNotifyID(notifyID);
        Intent intent = new Intent();
        intent.setClass(MarsMain.Instance().GetContext(), AlarmReceiver.class);
        intent.putExtra("notifyID", notifyID);
        intent.putExtra("title", title);
        intent.putExtra("msg", msg);
        // The icon name is passed to UjTools.GetResourceId with "drawable", and AlarmReceiver uses
        // the result as the small icon.
        intent.putExtra("iconID", UjTools.GetResourceId("drawable", icon));
        // With FLAG_UPDATE_CURRENT, registering an ID again reuses its PendingIntent with the new
        // extras, and AlarmManager replaces the alarm already set for it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MarsMain.Instance().GetContext(), notifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) MarsMain.Instance().GetContext().getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes milliseconds since the epoch and wakes the device. set() is inexact
        // from API 19, so delivery can come somewhat late.
        alarmManager.set(AlarmManager.RTC_WAKEUP, notifyAtMillis, pendingIntent);
    }

    public void CancelNotify(int notifyID) {
        Intent intent = new Intent();
        intent.setClass(MarsMain.Instance().GetContext(), AlarmReceiver.class);
        // PendingIntent matching ignores extras, so an intent with the same component and request
        // code matches the one created at registration.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MarsMain.Instance().GetContext(), notifyID, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) MarsMain.Instance().GetContext().getSystemService(Context.ALARM_SERVICE);
        // The scheduled alarm is cancelled first, then the PendingIntent itself. A notification
        // already on screen and the ID in the history are both left in place.
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    public void CancelAllNotify()
    {
        String str = Prefs.Instance().GetValue("LocalNotificationHistory", "");
        // Nothing has been recorded yet, so there is nothing to cancel.
        if (str.equals("")) {
            return;
        }
        ArrayList<Integer> notifyIDList = new ArrayList<>();
        try {
            JSONArray j = new JSONArray(str);
            for (int i=0; i<j.length(); i++) {
                notifyIDList.add(j.getInt(i));
            }
        }
        catch (JSONException e) {
            // On malformed JSON, the IDs read before the bad entry are still cancelled. For
            // example, "[3,7]" leads to CancelNotify(3) and then CancelNotify(7).
            UjLog.LogWarn(e.getMessage());
        }
        // The history is not cleared afterwards, so a later call cancels the same IDs again.
        for (int i=0; i<notifyIDList.size(); i++) {
            CancelNotify(notifyIDList.get(i));
        }
    }

    public void RegisterNotifyWithImage(String icon, int notifyID, String title, String msg, long notifyAtMillis, byte[] image) {
        RecordNotifyID(notifyID);
        Intent intent = new Intent();
        intent.setClass(MarsMain.Instance().GetContext(), AlarmReceiver.class);
        intent.putExtra("notifyID", notifyID);
        intent.putExtra("title", title);
        intent.putExtra("msg", msg);
        // The picture travels as raw bytes inside the alarm intent's extras and is decoded only
        // when the alarm fires.
        intent.putExtra("image", image);
        intent.putExtra("iconID", UjTools.GetResourceId("drawable", icon));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MarsMain.Instance().GetContext(), notifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) MarsMain.Instance().GetContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, notifyAtMillis, pendingIntent);
    }

    public void RegisterNotifyWithURL(String icon, int notifyID, String title, String msg, long notifyAtMillis, String url) {
        RecordNotifyID(notifyID);
        Intent intent = new Intent();
        intent.setClass(MarsMain.Instance().GetContext(), AlarmReceiver.class);
        intent.putExtra("notifyID", notifyID);
        intent.putExtra("title", title);
        intent.putExtra("msg", msg);
        // A non-empty URL makes AlarmReceiver download the picture when the alarm fires, not at
        // registration.
        intent.putExtra("url", url);
        intent.putExtra("iconID", UjTools.GetResourceId("drawable", icon));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MarsMain.Instance().GetContext(), notifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) MarsMain.Instance().GetContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, notifyAtMillis, pendingIntent);
    }

    /**
     * Reads, modifies and writes back the history. The stored array keeps first-insertion order
     * without duplicates: "[3,7]" plus 7 stays "[3,7]", and plus 9 becomes "[3,7,9]".
     */
    private void RecordNotifyID(int notifyID) {
        String str = Prefs.Instance().GetValue("LocalNotificationHistory", "");
        ArrayList<Integer> list = new ArrayList<>();
        if (!str.equals("")) {
            try {
                JSONArray j = new JSONArray(str);
                for (int i=0; i<j.length(); i++) {
                    list.add(j.getInt(i));
                }
            }
            catch (JSONException e) {
                // If the stored text cannot be parsed, only the entries read before the error are
                // kept, and the write below replaces the stored value with them plus the new ID.
                UjLog.LogWarn(e.getMessage());
            }
        }
        // notifyID is boxed to Integer, so contains compares by value.
        if (!list.contains(notifyID)) {
            list.add(notifyID);
        }
        JSONArray j = new JSONArray(list);
        Prefs.Instance().SetValue("LocalNotificationHistory", j.toString());
    }
}
