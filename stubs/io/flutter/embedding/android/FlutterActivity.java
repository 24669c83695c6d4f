// Stand-in for Flutter's FlutterActivity (the Flutter engine is not served here): an Activity that
// owns one FlutterEngine from onCreate to onDestroy.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
    }

    @Override
    protected void onDestroy() {
        flutterEngine.destroy();
        flutterEngine = null;
        super.onDestroy();
    }

    protected FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
