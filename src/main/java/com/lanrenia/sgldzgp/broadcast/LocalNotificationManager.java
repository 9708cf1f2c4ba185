/*
 * Schedules, cancels and restores local notification alarms keyed by an integer id. Each id's
 * title and text are stored as "message_<id>", and its absolute fire time as one entry of a
 * comma-joined "id_time" string under timeList, both in the LocalNotification preferences that
 * AlarmReceiver also reads. Every change to the time list reads and parses the whole string
 * through getLocalNotifyTimeData, edits the map, and rewrites it through
 * resaveLocalNotifyTimeData. AlarmReceiver calls updateNotifiDate after boot and removeNotifiDate
 * once an alarm has fired.
 */
package com.lanrenia.sgldzgp.broadcast;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LocalNotificationManager {

    /**
     * Created lazily by getInstance; the object holds no per-alarm state, since all of it lives in
     * preferences.
     */
    private static LocalNotificationManager instance;
    String NotifyKey = "timeList";
    String TAG = "LocalNotificationManager";

    public static LocalNotificationManager getInstance() {
        if (instance == null) {
            instance = new LocalNotificationManager();
        }
        return instance;
    }

    /**
     * delayTimeSecond counts from now, while the time stored for the id is absolute milliseconds.
     */
    public void SetAlarmNotification(int identifier, int delayTimeSecond, String title, String message, Context context) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(GlobalValues.TIMER_ACTION);
        intent.putExtra("id", identifier);
        SharedPreferences settings = context.getSharedPreferences("LocalNotification", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Written before the alarm is set, because the receiver looks the message up by id when
        // the alarm fires.
        editor.putString("message_" + identifier, String.format("%s,%s", title, message));
        editor.commit();
        // FLAG_CANCEL_CURRENT with the id as request code replaces any pending intent for the same
        // id, so scheduling an id again moves its alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, identifier, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // 1000L makes the product a long, so large delays do not overflow int; e.g. a delay of
        // 3600 adds 3,600,000 ms.
        long time = System.currentTimeMillis() + delayTimeSecond * 1000L;
        alarm.set(AlarmManager.RTC_WAKEUP, time, pi);

        addNotifiDate(identifier, time, context);
        Log.i(TAG, "SetAlarmNotification " + identifier + ",value is" + time);
    }

    /**
     * Sets an alarm at an absolute time with the same intent shape as SetAlarmNotification and
     * leaves the stored message untouched.
     */
    public void UpdateAlarmNotification(int identifier, long time, Context context) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(GlobalValues.TIMER_ACTION);
        intent.putExtra("id", identifier);
        PendingIntent pi = PendingIntent.getBroadcast(context, identifier, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarm.set(AlarmManager.RTC_WAKEUP, time, pi);
        addNotifiDate(identifier, time, context);
    }

    public void CancelLocalNotification(int identifier, Context context) {
        CancelLocalNotification(identifier, context, true);
    }

    /**
     * removeMessage false keeps the message_ entry so that a later UpdateAlarmNotification can
     * still show it.
     */
    public void CancelLocalNotification(int identifier, Context context, boolean removeMessage) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(GlobalValues.TIMER_ACTION);
        intent.putExtra("id", identifier);
        if (removeMessage) {
            SharedPreferences settings = context.getSharedPreferences("LocalNotification", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("message_" + identifier);
            editor.commit();
        }
        // the request code must match the one the alarm was scheduled with
        PendingIntent pi = PendingIntent.getBroadcast(context, identifier, intent, 0);
        // AlarmManager finds the alarm by matching action and component; extras such as id are not
        // part of that match.
        alarm.cancel(pi);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Also removes any posted notification whose id equals identifier.
        manager.cancel(identifier);
        this.removeNotifiDate(identifier, context);
    }

    public void CancelAllLocalNotification(Context context) {
        // The map is a fresh copy parsed from preferences, so the list rewrites done by
        // CancelLocalNotification do not disturb this iteration.
        Map<Integer, String> notifyData = getLocalNotifyTimeData(context);
        Iterator<Map.Entry<Integer, String>> it = notifyData.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, String> entry = it.next();
            int key = entry.getKey();
            CancelLocalNotification(key, context, true);
        }
    }

    /**
     * Example: at now 1000 with stored {1:500, 2:2000}, both alarms are cancelled, id 1 is dropped
     * and id 2 is set again for 2000.
     */
    public void updateNotifiDate(Context context) {
        Map<Integer, String> notifyData = getLocalNotifyTimeData(context);
        Iterator<Map.Entry<Integer, String>> it = notifyData.entrySet().iterator();
        long currentMillis = System.currentTimeMillis();
        List<Integer> deleteKeys = new ArrayList<Integer>();
        while (it.hasNext()) {
            Map.Entry<Integer, String> en = it.next();
            Integer key = en.getKey();
            // A non-numeric stored time makes Long.parseLong throw NumberFormatException and ends
            // the loop.
            long time = Long.parseLong(en.getValue());

            // Cancelling removes the entry from the stored list; UpdateAlarmNotification adds
            // future entries back with the same time.
            CancelLocalNotification(key, context, false);
            if (time < currentMillis) {
                deleteKeys.add(key);
            } else {
                UpdateAlarmNotification(key, time, context);
            }
        }
        if (deleteKeys.size() > 0) {
            for (int i = 0; i < deleteKeys.size(); i++){
                notifyData.remove(deleteKeys.get(i));
                Log.i(TAG, "过期key is " + deleteKeys.get(i));
            }
            // Writes the snapshot minus the expired ids, which equals what the loop left stored;
            // when no id expired, the loop's own writes stand.
            resaveLocalNotifyTimeData(notifyData, context);

        }
    }

    /**
     * An existing id has its time overwritten, so the list never holds an id twice.
     */
    public void addNotifiDate(int identifier, long time, Context context) {
        Map<Integer, String> notifyData = getLocalNotifyTimeData(context);
        notifyData.put(identifier, time + "");
        resaveLocalNotifyTimeData(notifyData, context);
    }

    public void removeNotifiDate(int identifier, Context context) {
        Map<Integer, String> notifyData = getLocalNotifyTimeData(context);
        if (notifyData.containsKey(identifier)) {
            notifyData.remove(identifier);
        }
        // Rewritten even when the id was not present.
        resaveLocalNotifyTimeData(notifyData, context);
    }

    public Map<Integer, String> getLocalNotifyTimeData(Context context) {
        // Example: "3_1700,5_1800" parses to {3="1700", 5="1800"}; a missing or empty timeList
        // gives an empty map.
        Map<Integer, String> data = new HashMap<>();
        SharedPreferences sharedPreferences = context.getSharedPreferences("LocalNotification", Context.MODE_PRIVATE);
        String notifyData = "";
        if (sharedPreferences.contains(NotifyKey))
            notifyData = sharedPreferences.getString(NotifyKey, "");
        if (notifyData.length() > 0) {
            String[] datas = notifyData.split(",");
            for (int i = 0; i < datas.length; i++) {
                String[] values = datas[i].split("_");
                // Segments that do not split into exactly two parts are skipped; a non-numeric id
                // makes Integer.parseInt throw NumberFormatException.
                if (values.length == 2) {
                    int key = Integer.parseInt(values[0]);
                    String st = values[1];
                    data.put(key, st);
                }
            }
        }
        return data;
    }

    /**
     * Entries are joined in HashMap iteration order, not insertion order; an empty map stores an
     * empty string, which reads back as no entries.
     */
    public void resaveLocalNotifyTimeData(Map<Integer, String> notifyData, Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("LocalNotification", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Iterator<Map.Entry<Integer, String>> it = notifyData.entrySet().iterator();
        int index = 0;
        StringBuilder stringBuilder = new StringBuilder();
        while (it.hasNext()) {

            Map.Entry<Integer, String> en = it.next();
            Integer key = en.getKey();
            String st = en.getValue();
            // Only entries after the first get a leading comma, so the string never starts with
            // one.
            if (index > 0) {
                stringBuilder.append(String.format(",%d_%s", key, st));
            } else {
                stringBuilder.append(String.format("%d_%s", key, st));
            }
            index++;
        }
        editor.putString(NotifyKey, stringBuilder.toString());
        Log.i(TAG, "notifyData is " + stringBuilder.toString());
        editor.commit();
    }
}
