package io.flutter.plugins;

import com.veldaro.appmatrix.clockengine.AppMatrixClockEnginePlugin;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * The app's plugin list: each plugin is attached to the engine so that its channels answer.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new AppMatrixClockEnginePlugin());
    }
}
