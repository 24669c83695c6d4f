/*
 * Schedules, cancels and logs broadcast alarms. An immediate alarm is a broadcast posted on the
 * main thread after a delay. A pending alarm is a PendingIntent broadcast handed to AlarmManager
 * at an absolute wall-clock time, with id as its request code. Cancelling rebuilds a PendingIntent
 * for AlarmReceiver under the same id so AlarmManager can match it, and stopAlarm stops
 * AlarmService before cancelling that alarm.
 */
package com.veldaro.appmatrix.alarm.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.veldaro.appmatrix.alarm.receiver.AlarmReceiver;
import com.veldaro.appmatrix.alarm.service.AlarmService;
import com.veldaro.miniclock.utils.LogUtil;

public class AlarmUtil {
    /**
     * 定制一个直接启动的即时Alarm
     *
     * @param context
     * @param intent
     * @param second
     * @return
     */
    public static boolean setImmediateAlarm(Context context, Intent intent, int second) {
        // 创建一个 Handler，并指定该 Handler 绑定到主线程的 Looper
        Handler mainHandler = new Handler(Looper.getMainLooper());

        // 延迟 second 秒发送广播
        mainHandler.postDelayed(() ->{
                    // Runs on the main looper once the delay passes; a second of 0 posts it to the
                    // next turn of the loop. The Handler keeps context and intent reachable until
                    // then.
                    context.sendBroadcast(intent);
                }
        , second * 1000L);

        // The result only says the post was queued, not that the broadcast was delivered.
        return true;
    }

    /**
     * 定制一个通过广播系统执行的alarm
     *
     * @param context        广播系统的context
     * @param intent         具体的广播内容(String key,String value)
     * @param second         执行时间（秒）
     * @param id 操作属性，用于支持取消操作
     * @return
     */
    public static boolean setPendingAlarm(Context context, Intent intent, int second, int id) {
        // The long literal widens before multiplying; in int, anything above 2,147,483 seconds
        // would overflow. The result is passed as an absolute RTC time, so second is epoch seconds,
        // not a delay, e.g. 1700000000 becomes 1700000000000 ms.
        long millisecond = second * 1000L;
        try {
            //定义一个pending intent,scheduled alarm manager服务实际执行时候回用到
            PendingIntent pendingIntent;
            {
                // With FLAG_UPDATE_CURRENT, rescheduling with the same id and an equal intent
                // reuses the existing PendingIntent with the new extras. AlarmManager then
                // replaces the earlier alarm rather than adding a second one.
                int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;

                pendingIntent = PendingIntent.getBroadcast(context, id, intent, flags);
                LogUtil.d("alarmMain::setPendingAlarm => id['"+id+"','"+TimeUtil.toHumanString(millisecond)+"']");
            }

            //定义一个AlarmManager服务
            AlarmManager alarmManager;
            {
                alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                // From API 23 the idle-allowed variant lets the alarm fire during Doze; older
                // versions use setExact.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 传入的是绝对时间
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP//绝对时间
                            , millisecond//执行时间
                            , pendingIntent);//执行内容
                } else {
                    // 传入的是绝对时间
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP//绝对时间
                            , millisecond//执行时间
                            , pendingIntent);//执行内容
                }
            }
            return true;
        } catch (Exception e) {
            // Any exception while building the PendingIntent or scheduling is logged and reported
            // as false, so callers must check the result.
            LogUtil.e("AlarmUtil::setPendingAlarm => exception['" + e.getMessage() + "']", e);
            return false;
        }
    }

    /**
     * 停止基于广播系统的alarm
     * @param context        广播系统的context
     * @return
     */
    public static boolean stopPendingAlarm(Context context, int id) {
        try {
            //定义一个pending intent,scheduled alarm manager服务实际执行时候回用到
            PendingIntent pendingIntent;
            {
                int flags;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    flags = PendingIntent.FLAG_IMMUTABLE;
                }else{
                    flags = PendingIntent.FLAG_UPDATE_CURRENT;
                }

                // Cancel matches only the same request code id and an Intent equal by
                // Intent.filterEquals (component, action, data, type and categories, but not
                // extras). The alarm must therefore have been scheduled with an intent for
                // AlarmReceiver that carries no action or data.
                pendingIntent = PendingIntent.getBroadcast(context, id, new Intent(context, AlarmReceiver.class), flags);
            }

            //定义一个AlarmManager服务
            AlarmManager alarmManager;
            {
                alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                // cancel does nothing when no alarm matches, so stopping an id that was never
                // scheduled still returns true.
                alarmManager.cancel(pendingIntent);
                LogUtil.d("alarmMain::stopPendingAlarm => id['"+id+"']");
            }
            return true;
        } catch (Exception e) {
            LogUtil.e("AlarmUtil::stopPendingAlarm => exception['" + e.getMessage() + "']", e);
            return false;
        }
    }

    /**
     * 打印一个Intent的所有属性
     * @param desc
     * */
    public static void printIntentExtras(String desc, Intent intent){
        if(intent != null){
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                // Each extra is logged on its own line; a null intent, or an intent without
                // extras, gives a single line instead.
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    LogUtil.d(desc+"::printIntentExtras => key['"+ key +"'] => value['"+value+"']");
                }
            }else{
                LogUtil.d(desc+"::printIntentExtras => Intent not extras");
            }
        }else{
            LogUtil.d(desc+"::printIntentExtras => Intent is null");
        }
    }

    public static boolean stopAlarm(Context context,int id){
        // 创建一个Intent，用于停止铃声播放的Service
        Intent intent = new Intent(context, AlarmService.class);
        intent.setAction("ACTION_STOP_ALARM");
        intent.putExtra("id", id);
        context.stopService(intent);

        // The returned value reflects only the alarm cancellation; the outcome of stopService is
        // not checked.
        return stopPendingAlarm(context, id);
    }
}
