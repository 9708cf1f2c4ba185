/*
 * Handles boot and alarm broadcasts for local notifications. After boot it asks
 * LocalNotificationManager to set the stored alarms again. For a TIMER_ACTION alarm it reads the
 * title and text stored for the intent's id in the LocalNotification preferences and posts a
 * notification that opens MainActivity, but only while the app's process is not in the foreground.
 * In both cases it then drops the id from the stored time list. The repeating action is only
 * logged.
 */
package com.lanrenia.sgldzgp.broadcast;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lanrenia.sgldzgp.MainActivity;
import com.lanrenia.sgldzgp.R;

import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        // Foreground state is checked once per broadcast, before the action is dispatched.
        boolean isAppOnForeg = isAppOnForeground(context);
        Log.e("alarm_receiver", "isAppOnForeg====="+isAppOnForeg);
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
            // Alarms set with AlarmManager are cleared by a reboot, so the stored fire times are
            // used to set them again.
            LocalNotificationManager.getInstance().updateNotifiDate(context);
        }else if (intent.getAction().equals(GlobalValues.TIMER_ACTION_REPEATING)) {
            Log.e("alarm_receiver","周期闹钟");
        } else if (intent.getAction().equals(GlobalValues.TIMER_ACTION)) {
            // -1 is used when the extra is absent and then serves unchanged as the preference key
            // suffix and the request code.
            int identifier = intent.getIntExtra("id", -1);
            if (!isAppOnForeg) {
                Log.e("alarm_receiver","定时闹钟"+identifier);
                SharedPreferences settings = context.getSharedPreferences("LocalNotification", Context.MODE_PRIVATE);
                // The value is stored as "title,message"; the default is used when nothing is
                // stored for this id.
                String message = settings.getString("message_" + identifier, "XXXX,通知");
                // Limit -1 keeps trailing empty strings, so "Title," gives ["Title", ""] and vs[1]
                // exists; a title with a comma splits early, e.g. "A,B,C" shows A as title and B
                // as text.
                String[] vs = message.split(",", -1);
                Intent msgIntent = new Intent(context, MainActivity.class);
                // The id is the request code, so alarms with different ids get separate
                // PendingIntents; FLAG_ONE_SHOT allows it to be sent once.
                PendingIntent contentIntent = PendingIntent.getActivity(context, identifier, msgIntent,
                        PendingIntent.FLAG_ONE_SHOT);

                int resource = 0;
                ApplicationInfo appInfo = null;
                try {
                    // A failed lookup leaves appInfo null, which falls through to the bundled icon
                    // below.
                    appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                }
                if (appInfo != null) {
                    resource = appInfo.icon;
                }
                // A resource of 0 means no app icon was found, so R.drawable.icon is used instead.
                if (resource == 0)
                    resource = R.drawable.icon;

                Bitmap iconB = BitmapFactory.decodeResource(context.getResources(), resource);
                NotificationManager nm = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                Notification notification = null;
                // From API 26 a notification needs a channel; one channel is created per id, with
                // the id string as channel id and the title as its name.
                if (Build.VERSION.SDK_INT >= 26) {
                    NotificationChannel channel = new NotificationChannel(identifier + "", vs[0], NotificationManager.IMPORTANCE_HIGH);
                    nm.createNotificationChannel(channel);
                    notification = new Notification.Builder(context)
                            .setChannelId(identifier + "")
                            .setSmallIcon(resource)//设置通知图标，包括状态栏及通知列表的图标，大图标在setLargeIcon()中设置
                            .setLargeIcon(iconB)//设置通知列表中的大图标
                            .setTicker(vs[0])// 设置在status bar上显示的提示文字
                            .setContentTitle(vs[0])//标题
                            .setContentText(vs[1]) // 显示的内容
                            .setContentIntent(contentIntent)//点击后的意图
                            .setDefaults(Notification.DEFAULT_SOUND)//设置默认声音
                            .setAutoCancel(true)//点击后取消
                            .build();
                } else {
                    // Below API 26 the support builder is used with the same settings and no
                    // channel.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                            .setSmallIcon(resource)//设置通知图标，包括状态栏及通知列表的图标，大图标在setLargeIcon()中设置
                            .setLargeIcon(iconB)//设置通知列表中的大图标
                            .setTicker(vs[0])// 设置在status bar上显示的提示文字
                            .setContentTitle(vs[0])//标题
                            .setContentText(vs[1]) // 显示的内容
                            .setContentIntent(contentIntent)//点击后的意图
                            .setDefaults(Notification.DEFAULT_SOUND)//设置默认声音
                            .setAutoCancel(true);//点击后取消
                    notification = builder.build();
                }

                //显示通知
                nm.notify(1, notification);

                //内存回收
                if (iconB != null) {
                    // Recycled only after notify has used it; notify always uses id 1, so each
                    // fired alarm replaces the notification shown by the previous one.
                    iconB.recycle();
                }
                // Removing the fire time keeps a later reboot from setting this alarm again.
                LocalNotificationManager.getInstance().removeNotifiDate(identifier, context);
            } else {
                // In the foreground nothing is shown, yet the id is still removed, so that alarm
                // is dropped rather than deferred.
                LocalNotificationManager.getInstance().removeNotifiDate(identifier, context);
            }

        }
    }


    /**
     * Returns true only when a running process is named exactly as the package and has foreground
     * importance; a null process list counts as background.
     */
    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
