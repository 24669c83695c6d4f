package com.veldaro.appmatrix.alarm.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.IBinder;

import com.veldaro.miniclock.utils.LogUtil;

/**
 * The ringing service: started by AlarmReceiver, it stays in the foreground, plays the default alarm
 * sound until it is stopped (AlarmUtil.stopAlarm) and opens the ring page.
 */
public class AlarmService extends Service {
    public MediaPlayer mPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d("AlarmService::onStartCommand => id['" + intent.getIntExtra("id", 0) + "']");
        // The channel that ProcessUtil creates is silent: the sound is played here.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, "简约时钟") : new Notification.Builder(this);
        builder.setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle(intent.getStringExtra("title"));
        startForeground(1, builder.build());

        // 循环播放默认闹钟铃声，直到服务停止
        if (mPlayer == null) {
            MediaPlayer player = new MediaPlayer();
            try {
                player.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM).build());
                player.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
                player.setLooping(true);
                player.prepare();
                player.start();
                mPlayer = player;
            } catch (Exception e) {
                // The ring page still opens when the sound cannot be played.
                player.release();
                LogUtil.e("AlarmService::onStartCommand => exception['" + e.getMessage() + "']", e);
            }
        }

        // 打开响铃页面，由 MainActivity.handleIntent 处理
        Intent page = getPackageManager().getLaunchIntentForPackage(getPackageName());
        page.setAction("ACTION_RING_PAGE");
        page.putExtras(intent);
        page.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(page);
        // Not restarted with a null intent after the process dies.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }
}
