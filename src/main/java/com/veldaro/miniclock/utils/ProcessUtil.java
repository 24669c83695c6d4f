/*
 * Static Android helpers. One finds the current process name by matching this process's pid
 * against the activity manager's list of running app processes. The other registers a silent
 * notification channel on Android 8.0 and later.
 */
package com.veldaro.miniclock.utils;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class ProcessUtil {

    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns the first entry whose pid matches; null when no entry matches.
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public static void createNotificationChannel(Context context) {
        // Notification channels exist only from API 26; on older versions nothing is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("简约时钟", "闹钟响铃提醒通知",
                    NotificationManager.IMPORTANCE_DEFAULT);
            // A null sound makes notifications posted to this channel play no sound.
            notificationChannel.setSound(null, null);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if(notificationManager != null)
                notificationManager.createNotificationChannel(notificationChannel);
        }
    }


}
