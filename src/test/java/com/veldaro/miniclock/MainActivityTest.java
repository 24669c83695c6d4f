/*
 * Robolectric tests of MainApplication and MainActivity as the Dart side sees them. Each test
 * launches the activity with an intent carrying id 7 and title wake, then calls the main and
 * clock-engine method channels through the engine proxy's DartExecutor. It checks replies, saved
 * settings, event sinks and the floating ring window. Static state survives between tests in one
 * run, so setUp resets it, and call idles the main looper so that work posted by a handler
 * finishes before the assertions.
 */
package com.veldaro.miniclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.alipay.sdk.app.OpenAuthTask;
import com.alipay.sdk.app.PayTask;
import com.veldaro.appmatrix.alarm.service.AlarmService;
import com.veldaro.appmatrix.clockengine.AppMatrixClockEnginePlugin;
import com.veldaro.miniclock.utils.SPUtil;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String MAIN = "main_app_channel";
    private static final String ENGINE = "appmatrix_clockengine_method";
    private MainApplication app;

    @Before
    public void setUp() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        // These statics outlive a test: the ring window singleton, the plugin's event sink and the
        // Alipay stub answers, which are 4001 with no auth_code and 6001 unpaid.
        FloatingRingWindow.mInstance = null;
        AppMatrixClockEnginePlugin.eventSink = null;
        OpenAuthTask.setResult(4001, new Bundle());
        PayTask.setResultStatus("6001");
    }

    private Intent launcher(String action) {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return intent.setAction(action).putExtra("id", 7).putExtra("title", "wake");
    }

    private ActivityController<MainActivity> launch(String action) {
        return Robolectric.buildActivity(MainActivity.class, launcher(action)).setup();
    }

    private DartExecutor dart() {
        return MainApplication.mainFlutterEngineProxy.mFlutterEngine.getDartExecutor();
    }

    /**
     * Waits up to 5 seconds for the answer before idling.
     */
    private DartExecutor.Reply call(String channel, String method, Object arguments) throws Exception {
        DartExecutor.Reply reply = dart().invokeMethod(channel, method, arguments).await(5);
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    @Test
    public void startsUnauthorizedAndBindsChannels() throws Exception {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The app's notification channel has no sound, since AlarmService plays the ring itself.
        assertNull(notifications.getNotificationChannel("简约时钟").getSound());
        assertFalse(app.isAfterAuthorizeInitialized);
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("com.veldaro.miniclock.ACTION_USER_AUTHORIZED")));
        // another installed app cannot authorize in the user's place
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        // A broadcast of the authorize action sent from another package's context must not
        // initialize the app.
        app.createPackageContext("com.example.other", 0).sendBroadcast(new Intent("com.veldaro.miniclock.ACTION_USER_AUTHORIZED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.isAfterAuthorizeInitialized);

        ActivityController<MainActivity> controller = launch(Intent.ACTION_MAIN);
        assertNotNull(MainApplication.mainFlutterEngineProxy);
        assertTrue(MainApplication.isAppInForeground);
        // isAppInForeground follows the activity's resume and pause, and the proxy is cleared once
        // the activity is destroyed.
        controller.pause();
        assertFalse(MainApplication.isAppInForeground);
        controller.stop().destroy();
        assertNull(MainApplication.mainFlutterEngineProxy);
    }

    @Test
    public void authorizedUserInitializesAtStart() {
        SPUtil.getInstance(app).setUserAuthorized();
        // Calling onCreate again makes the app read the flag just saved; with the flag set,
        // initialization runs at start.
        app.onCreate();
        assertTrue(app.isAfterAuthorizeInitialized);
    }

    @Test
    public void getInitialDataAnswersLaunchExtras() throws Exception {
        launch(Intent.ACTION_MAIN);
        Map<String, Object> expected = new HashMap<>();
        expected.put("id", 7);
        expected.put("title", "wake");
        // getInitialData answers the launch extras plus an activity entry naming MainActivity.
        expected.put("activity", "MainActivity");
        assertEquals(expected, call(MAIN, "getInitialData", null).value);
    }

    @Test
    public void setUserAuthorizedPersistsAndInitializes() throws Exception {
        launch(Intent.ACTION_MAIN);
        assertEquals(true, call(MAIN, "setUserAuthorized", null).value);
        assertTrue(SPUtil.getInstance(app).isUserAuthorized());
        assertTrue(app.isAfterAuthorizeInitialized);
    }

    @Test
    public void openAlipayAuthMapsEachResultCode() throws Exception {
        launch(Intent.ACTION_MAIN);
        // With the default 4001 the answer is the no-client message. Below, 9000 answers the
        // bundle's auth_code, 5000 and 4000 give their own messages, and 1 gives the unknown-error
        // one.
        assertEquals("err:未安装支付宝客户端", call(MAIN, "openAlipayAuth", null).value);
        Bundle bundle = new Bundle();
        bundle.putString("auth_code", "abc");
        int[] codes = {9000, 5000, 4000, 1};
        String[] answers = {"abc", "err:操作过于频繁，请稍后重试", "err:调用支付宝错误", "err:未知错误"};
        for (int i = 0; i < codes.length; i++) {
            OpenAuthTask.setResult(codes[i], bundle);
            assertEquals(answers[i], call(MAIN, "openAlipayAuth", null).value);
        }
    }

    @Test
    public void openAlipayPayAnswersResultStatus() throws Exception {
        launch(Intent.ACTION_MAIN);
        // The reply is the payment's resultStatus as the stub gives it, here 6001.
        assertEquals("6001", call(MAIN, "openAlipayPay", Collections.singletonMap("orderInfo", "a=1")).value);
    }

    @Test
    public void unknownMethodsAreNotImplemented() throws Exception {
        launch(Intent.ACTION_MAIN);
        assertEquals("notImplemented", call(MAIN, "nope", null).kind);
        assertEquals("notImplemented", call(ENGINE, "nope", null).kind);
        // With the proxy's handler removed, even a known method on the main channel answers
        // notImplemented.
        MainApplication.mainFlutterEngineProxy.setMethodCallHandler(null);
        assertEquals("notImplemented", call(MAIN, "getInitialData", null).kind);
    }

    @Test
    public void eventChannelsKeepTheSinkWhileListening() {
        launch(Intent.ACTION_MAIN);
        EventChannel.EventSink sink = new EventChannel.EventSink() {
        };
        assertTrue(dart().listen("main_app_channel_events", null, sink));
        assertTrue(dart().listen("appmatrix_clockengine_events", null, sink));
        // listen stores the sink on the proxy and on the plugin's static field, and cancel clears
        // both.
        assertSame(sink, MainApplication.mainFlutterEngineProxy.mEventSink);
        assertSame(sink, AppMatrixClockEnginePlugin.eventSink);
        dart().cancel("main_app_channel_events", null);
        dart().cancel("appmatrix_clockengine_events", null);
        assertNull(MainApplication.mainFlutterEngineProxy.mEventSink);
        assertNull(AppMatrixClockEnginePlugin.eventSink);
    }

    @Test
    public void clockEnginePluginAnswersUntilDetached() throws Exception {
        ActivityController<MainActivity> controller = launch(Intent.ACTION_MAIN);
        DartExecutor dart = dart();
        assertEquals(false, call(ENGINE, "test", null).value);
        controller.pause().stop().destroy();
        // After destroy the plugin is detached and the test expects both of its handlers to be
        // gone. A call then answers notImplemented at once, so no await is needed, and listen
        // reports false.
        assertEquals("notImplemented", dart.invokeMethod(ENGINE, "test", null).kind);
        assertFalse(dart.listen("appmatrix_clockengine_events", null, null));
    }

    private ShadowWindowManagerImpl windows(MainActivity activity) {
        return Shadow.extract(activity.getWindowManager());
    }

    @Test
    public void ringPageAtLaunchShowsExtrasAndCloseStopsAlarm() {
        MainActivity activity = launch("ACTION_RING_PAGE").get();
        View window = FloatingRingWindow.getInstance().mView;
        assertTrue(windows(activity).getViews().contains(window));
        // The ring window's text lists each extra as key=>value.
        String text = window.<android.widget.TextView>findViewById(R.id.ring_text).getText().toString();
        assertTrue(text, text.contains("id=>7") && text.contains("title=>wake"));

        // Closing removes the window and stops AlarmService with the ring's id, 7.
        window.findViewById(R.id.ring_close).performClick();
        assertFalse(windows(activity).getViews().contains(window));
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(AlarmService.class.getName(), stopped.getComponent().getClassName());
        assertEquals(7, stopped.getIntExtra("id", 0));
    }

    @Test
    public void ringPageAsNewIntentReplacesTheWindow() {
        ActivityController<MainActivity> controller = launch("ACTION_RING_PAGE");
        View first = FloatingRingWindow.getInstance().mView;
        // A second ring page intent removes the shown window and adds a new one, rather than
        // adding a second window alongside it.
        controller.newIntent(launcher("ACTION_RING_PAGE"));
        View second = FloatingRingWindow.getInstance().mView;
        assertFalse(windows(controller.get()).getViews().contains(first));
        assertTrue(windows(controller.get()).getViews().contains(second));
    }
}
