/*
 * Tests the app's alarm broadcast handling under Robolectric. Each test reports the app's process
 * at some importance and stores a notification through the LocalNotificationManager singleton. It
 * then either fires the next scheduled alarm or sends a boot broadcast. Finally it checks the
 * posted notifications, the alarms left scheduled and the stored id-to-time map.
 */
package com.lanrenia.sgldzgp.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lanrenia.sgldzgp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final LocalNotificationManager manager = LocalNotificationManager.getInstance();

    /**
     * Makes the app's own process the only running one, at the given importance; the receiver is
     * expected to use this to tell background from foreground.
     */
    private void setProcesses(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private List<Notification> fire() throws Exception {
        // Delivers the alarm by sending its PendingIntent directly, instead of waiting for its
        // trigger time.
        alarms.getNextScheduledAlarm().operation.send();
        // Runs the queued broadcast on the main looper, so the receiver has acted before
        // notifications are read; without this, the foreground test's empty-list check would pass
        // whatever the receiver does.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void alarmInTheBackgroundShowsTheStoredNotification() throws Exception {
        setProcesses(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        manager.SetAlarmNotification(3, 60, "Built", "Collect your gold", app);
        List<Notification> shown = fire();
        assertEquals(1, shown.size());
        assertEquals("Built", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Collect your gold", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertTrue(shown.get(0).getSmallIcon() != null);
        // Once the alarm has fired, its stored entry must be gone, so a later reboot would not
        // schedule it again.
        assertFalse(manager.getLocalNotifyTimeData(app).containsKey(3));

        // An empty text and an icon that is no bitmap still give a notification.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Points the application icon at a drawable resource, so the notification is built from an
        // icon that cannot be decoded.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.icon = R.drawable.progress_clip;
        manager.SetAlarmNotification(7, 30, "Ready", "", app);
        shown = fire();
        assertEquals("Ready", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void alarmInTheForegroundShowsNothing() throws Exception {
        setProcesses(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        manager.SetAlarmNotification(4, 60, "Built", "Collect", app);
        assertTrue(fire().isEmpty());
        // The stored entry is removed even though nothing was shown.
        assertFalse(manager.getLocalNotifyTimeData(app).containsKey(4));
    }

    @Test
    public void rebootSetsFutureAlarmsAgainAndDropsPastOnes() throws Exception {
        // One hour ahead, so this entry counts as still to come at boot; entry 6 below is one
        // second in the past.
        long future = System.currentTimeMillis() + 3600_000L;
        manager.addNotifiDate(5, future, app);
        manager.addNotifiDate(6, System.currentTimeMillis() - 1000, app);
        // setPackage limits the broadcast to this app's receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(future, alarms.getNextScheduledAlarm().triggerAtTime);
        // Stored times are kept as decimal strings of epoch milliseconds; only id 5 remains, so
        // past entries are dropped from storage as well as left unscheduled.
        assertEquals(Collections.singletonMap(5, String.valueOf(future)), manager.getLocalNotifyTimeData(app));
    }
}
