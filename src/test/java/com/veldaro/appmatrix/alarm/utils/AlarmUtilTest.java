/*
 * Robolectric tests of the alarm path. AlarmUtil schedules a broadcast to AlarmReceiver, which
 * starts AlarmService with the same extras; the service then rings and opens the ring page until
 * it is stopped. Delivery is posted to the main looper, so the looper must be idled before
 * checking started services.
 */
package com.veldaro.appmatrix.alarm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;

import com.veldaro.appmatrix.alarm.receiver.AlarmReceiver;
import com.veldaro.appmatrix.alarm.service.AlarmService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmUtilTest {
    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    /**
     * Each alarm intent carries an int id and the title wake, which assertStartedService checks on
     * the service intent.
     */
    private Intent alarm(int id) {
        return new Intent(app, AlarmReceiver.class).putExtra("id", id).putExtra("title", "wake");
    }

    private void assertStartedService(int id) {
        // getNextStartedService removes the intent it returns, so call this once per start.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getIntExtra("id", 0));
        assertEquals("wake", started.getStringExtra("title"));
    }

    @Test
    public void immediateAlarmReachesReceiverAfterTheDelay() {
        // The last argument is a delay in seconds: 5 gives 5000 ms, so nothing has started at 4999
        // ms, and one more millisecond starts the service.
        assertTrue(AlarmUtil.setImmediateAlarm(app, alarm(3), 5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertNull(shadowOf(app).peekNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertStartedService(3);
    }

    @Test
    public void pendingAlarmFiresAndServiceRingsAndOpensRingPage() {
        // 1900000000 is a time in epoch seconds; the alarm is scheduled as RTC_WAKEUP at that
        // value times 1000, which is 1900000000000 ms.
        assertTrue(AlarmUtil.setPendingAlarm(app, alarm(5), 1900000000, 5));
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.type);
        assertEquals(1900000000000L, scheduled.triggerAtTime);
        alarms.fireAlarm(scheduled);
        // Firing only queues the broadcast; idling the main looper runs AlarmReceiver.onReceive,
        // which starts the service.
        shadowOf(Looper.getMainLooper()).idle();
        // peek keeps the intent for buildService below, while assertStartedService then consumes
        // it.
        Intent started = shadowOf(app).peekNextStartedService();
        assertStartedService(5);

        // Registers media for the default alarm URI so the shadow player can prepare it; otherwise
        // the service catches the failure and mPlayer stays null.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo());
        ServiceController<AlarmService> controller = Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
        AlarmService service = controller.get();
        assertEquals("简约时钟", shadowOf(service).getLastForegroundNotification().getChannelId());
        MediaPlayer player = service.mPlayer;
        assertTrue(player.isPlaying());
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals("ACTION_RING_PAGE", page.getAction());
        assertEquals(5, page.getIntExtra("id", 0));
        // Destroying the service stops and releases the player, which the shadow reports as END.
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void stopPendingAlarmCancelsOnlyItsId() {
        // The last argument becomes the PendingIntent request code, which stopPendingAlarm
        // matches, so cancelling 1 leaves the alarm with code 2.
        AlarmUtil.setPendingAlarm(app, alarm(1), 1900000000, 1);
        AlarmUtil.setPendingAlarm(app, alarm(2), 1900000000, 2);
        assertTrue(AlarmUtil.stopPendingAlarm(app, 1));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(2, shadowOf(alarms.peekNextScheduledAlarm().operation).getRequestCode());
    }

    @Test
    public void stopAlarmStopsServiceAndCancels() {
        AlarmUtil.setPendingAlarm(app, alarm(4), 1900000000, 4);
        // stopAlarm both stops AlarmService with the id in its intent and cancels the alarm
        // scheduled under that id.
        assertTrue(AlarmUtil.stopAlarm(app, 4));
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(AlarmService.class.getName(), stopped.getComponent().getClassName());
        assertEquals(4, stopped.getIntExtra("id", 0));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void printIntentExtrasLogsEachExtraOrOneLine() {
        ShadowLog.clear();
        AlarmUtil.printIntentExtras("t", new Intent().putExtra("id", 9));
        AlarmUtil.printIntentExtras("t", new Intent());
        // All three cases log under the tag miniclock, in call order: one line per extra, one line
        // for no extras and one line for a null intent.
        AlarmUtil.printIntentExtras("t", null);
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("miniclock")) {
            lines.add(item.msg);
        }
        assertEquals(List.of("t::printIntentExtras => key['id'] => value['9']",
                "t::printIntentExtras => Intent not extras",
                "t::printIntentExtras => Intent is null"), lines);
    }
}
