package com.veldaro.appmatrix.alarm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.veldaro.appmatrix.alarm.service.AlarmService;
import com.veldaro.appmatrix.alarm.utils.AlarmUtil;

/**
 * Receives the alarms that AlarmUtil schedules and starts the ringing service with their extras.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmUtil.printIntentExtras("AlarmReceiver", intent);

        Intent service = new Intent(context, AlarmService.class);
        service.putExtras(intent);
        // 从 Android 8 起，后台启动的响铃服务须为前台服务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
    }
}
