package com.veldaro.appmatrix.clockengine;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class AppMatrixClockEnginePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
  // The MethodChannel that will handle the communication between Flutter and native Android
  //
  // This local reference serves to register the plugin with the Flutter Engine and unregister it
  // when the Flutter Engine is detached from the Activity
  public MethodChannel methodChannel;

  public EventChannel eventChannel;
  public Context context;
  /**
   * Static so code outside the plugin can push events. It is null whenever no Dart listener is
   * subscribed, so callers must check it before sending.
   */
  public static EventChannel.EventSink eventSink;

  @Override
  public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    // 初始化 context 和 MethodChannel
    context = flutterPluginBinding.getApplicationContext();
    // Channel names must match the Dart side exactly, or calls and events never arrive.
    methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "appmatrix_clockengine_method");
    methodChannel.setMethodCallHandler(this);
    // 同时设置EventChannel
    eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "appmatrix_clockengine_events");
    // Each onListen replaces the sink, so only the latest listener receives events.
    eventChannel.setStreamHandler(
            new EventChannel.StreamHandler() {
              @Override
              public void onListen(Object arguments, EventChannel.EventSink events) {
                eventSink = events;
              }

              @Override
              public void onCancel(Object arguments) {
                eventSink = null;
              }
            }
    );
  }

  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    // 清理 MethodChannel
    if (methodChannel != null) {
      // Clearing the handlers stops the engine dispatching to this instance after detach.
      methodChannel.setMethodCallHandler(null);
      methodChannel = null;
    }

    // 清理 EventChannel
    if (eventChannel != null) {
      eventChannel.setStreamHandler(null);
      eventChannel = null;
    }

    // 置空 EventSink
    eventSink = null;
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    switch (call.method) {
      case "test": {
        // test always answers false.
        result.success(false);
        break;
      }
      default: {
        result.notImplemented();
        break;
      }
    }
  }
}
