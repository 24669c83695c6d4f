/*
 * Runs the app in Robolectric for manual checks and prints what happens instead of asserting: the
 * log, each reply to the requested channel calls and the text of every window. System properties
 * pick the launch action, the extras, the calls made as the Dart side would make them and the
 * orderInfo argument. The activity must be set up before any call, since the engine proxy and its
 * channels exist only after that.
 */
package com.veldaro.miniclock;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;

/**
 * Starts the app as Android and the Dart side would:
 * mvn -q test -Dtest=Launch [-Daction=A] [-Dextras=k=v,k=v] [-Dcalls=m,engine:m] [-DorderInfo=S]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        // The app's log so far (MainApplication.onCreate), then as it comes.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
        ShadowLog.stream = System.out;

        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (System.getProperty("action") != null) {
            intent.setAction(System.getProperty("action"));
        }
        // Each k=v entry becomes an extra, an int when the value is a whole number:
        // id=7,title=wake gives int 7 and String wake. Splitting with limit 2 keeps any later '='
        // in the value, and an entry without '=' is skipped.
        for (String extra : System.getProperty("extras", "").split(",")) {
            String[] pair = extra.split("=", 2);
            if (pair.length == 2 && pair[1].matches("-?\\d+")) {
                intent.putExtra(pair[0], Integer.parseInt(pair[1]));
            } else if (pair.length == 2) {
                intent.putExtra(pair[0], pair[1]);
            }
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        DartExecutor dart = MainApplication.mainFlutterEngineProxy.mFlutterEngine.getDartExecutor();
        EventChannel.EventSink sink = new EventChannel.EventSink() {
        };
        // Listening first gives both event handlers a sink, so they hold one while the calls run.
        dart.listen("main_app_channel_events", null, sink);
        dart.listen("appmatrix_clockengine_events", null, sink);
        for (String call : System.getProperty("calls", "").split(",")) {
            if (call.isEmpty()) {
                continue;
            }
            // A call prefixed engine: goes to the plugin's channel with the 7-character prefix cut
            // off, so engine:test sends test; any other name goes to main_app_channel.
            boolean engine = call.startsWith("engine:");
            String method = engine ? call.substring(7) : call;
            Object arguments = Collections.singletonMap("orderInfo", System.getProperty("orderInfo"));
            // Waits up to 10 seconds, and an unanswered call prints as no reply; idling then runs
            // any work the handler posted to the main thread.
            DartExecutor.Reply reply = dart.invokeMethod(engine ? "appmatrix_clockengine_method" : "main_app_channel",
                    method, arguments).await(10);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("call " + call + " => " + reply);
        }

        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View window : windows.getViews()) {
            StringBuilder text = new StringBuilder();
            collectText(window, text);
            System.out.println("window => " + text);
        }
    }

    /**
     * Walks the view tree depth first and appends each TextView's text on its own line; other leaf
     * views add nothing.
     */
    private static void collectText(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
