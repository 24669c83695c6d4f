/*
 * Application-wide setup runs in two stages, gated by user authorization. onCreate runs the
 * pre-authorization step first. It then either runs initAfterAuthorize at once when SPUtil reports
 * the user authorized, or registers a receiver that runs it when MainActivity's authorization
 * broadcast arrives. It also tracks whether an activity is resumed, and holds the main engine
 * proxy that MainActivity sets and clears.
 */
package com.veldaro.miniclock;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.veldaro.miniclock.core.FlutterEngineProxy;
import com.veldaro.miniclock.utils.LogUtil;
import com.veldaro.miniclock.utils.ProcessUtil;
import com.veldaro.miniclock.utils.SPUtil;
import com.tencent.bugly.crashreport.CrashReport;

public class MainApplication extends Application {
    /**
     * 主 Flutter 引擎的代理，MainActivity 创建时设置，销毁时置空
     * */
    public static FlutterEngineProxy mainFlutterEngineProxy;

    //user status
    public static boolean isAppInForeground = false;

    /**
     * Guards initAfterAuthorize so the crash reporter is set up at most once per process, even if
     * the authorization broadcast is received more than once.
     */
    public boolean isAfterAuthorizeInitialized = false;

    @Override
    public void onCreate() {
        super.onCreate();

        LogUtil.i("MainApplication => onCreate::process[" + ProcessUtil.getCurrentProcessName(this) + "]");

        // 创建通知渠道
        ProcessUtil.createNotificationChannel(this);

        Context context = this.getApplicationContext();
        this.initBeforeAuthorize(context);

        // Only the unauthorized path registers the receiver, so a process started already
        // authorized does not listen for authorization broadcasts.
        if (SPUtil.getInstance(context).isUserAuthorized()) {
            this.initAfterAuthorize(context);
        } else {
            this.registerBroadcast(context);
        }

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The flag follows the last resume or pause across all activities: moving between
                // two activities sets it false on the outgoing pause and true again on the
                // incoming resume.
                isAppInForeground = true;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                isAppInForeground = false;
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 判断广播的 action
            if ("com.veldaro.miniclock.ACTION_USER_AUTHORIZED".equals(intent.getAction())) {
                // 收到广播后的处理
                MainApplication.this.initAfterAuthorize(context);
            }
        }
    };

    public final void registerBroadcast(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.veldaro.miniclock.ACTION_USER_AUTHORIZED");
        // Only senders that hold this signature permission (this app) reach the receiver.
        context.registerReceiver(mReceiver, filter, "com.veldaro.miniclock.permission.USER_AUTHORIZED", null);
    }

    /**
     * Sent from MainActivity's setUserAuthorized handler; it has an effect in this process only if
     * registerBroadcast registered mReceiver.
     */
    public static void sendUserAuthEvent(Context context) {
        // 创建一个 Intent 对象
        Intent intent = new Intent();
        // 设置 Intent 的 Action
        intent.setAction("com.veldaro.miniclock.ACTION_USER_AUTHORIZED");
        // 发送广播
        context.sendBroadcast(intent);
    }

    public final void initBeforeAuthorize(Context context) {
        LogUtil.i("MainApplication => initBeforeAuthorize");
    }

    public final void initAfterAuthorize(Context context) {
        if (this.isAfterAuthorizeInitialized) {
            return;
        }
        this.isAfterAuthorizeInitialized = true;

        LogUtil.i("MainApplication => initAfterAuthorize");

        // Reached only after authorization, so crash reporting stays off until the user has
        // authorized.
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false);
    }
}
