/*
 * Connects one FlutterEngine's Dart side to Java. The constructor opens a method channel answered
 * by this object, and an event channel whose current sink is kept in mEventSink while Dart
 * listens. Incoming method calls are passed on to whatever handler setMethodCallHandler installed,
 * so that handler can be supplied after construction.
 */
package com.veldaro.miniclock.core;

import com.veldaro.miniclock.utils.LogUtil;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FlutterEngineProxy implements MethodChannel.MethodCallHandler {

    public FlutterEngine mFlutterEngine;
    public EventChannel mEventChannel;
    public MethodChannel mMethodChannel;

    /**
     * Null before Dart starts listening and again after it cancels; set by the stream handler
     * below.
     */
    public EventChannel.EventSink mEventSink;
    /**
     * Target of every forwarded method call; while it is null, calls are answered as not
     * implemented.
     */
    public MethodChannel.MethodCallHandler mMethodCallHandler;

    public FlutterEngineProxy(FlutterEngine engine,
                               String methodChannelName, String streamChannelName) {
        LogUtil.d("FlutterEngineProxy::construct => ");
        mFlutterEngine = engine;
        DartExecutor executor = engine.getDartExecutor();
        mMethodChannel = new MethodChannel(executor, methodChannelName);
        // Registering this object routes every call on the channel through onMethodCall, which
        // delegates to mMethodCallHandler.
        mMethodChannel.setMethodCallHandler(this);
        mEventChannel = new EventChannel(executor, streamChannelName);
        mEventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                LogUtil.d("FlutterEngineProxy::construct => onListen");
                // Keeps the sink so events can be sent to Dart while the stream is listened to.
                mEventSink = events;
            }

            @Override
            public void onCancel(Object arguments) {
                LogUtil.d("FlutterEngineProxy::construct => onCancel");
                mEventSink = null;
            }
        });
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        LogUtil.d("FlutterEngineProxy::finalize => ");
        if (mMethodChannel != null) {
            // Clearing both handlers detaches this object from the engine's Dart executor before
            // the references are dropped.
            mMethodChannel.setMethodCallHandler(null);
            mMethodChannel = null;
        }
        if (mEventChannel != null) {
            mEventChannel.setStreamHandler(null);
            mEventChannel = null;
        }
        mEventSink = null;
    }

    public void setMethodCallHandler(MethodChannel.MethodCallHandler handler) {
        LogUtil.d("FlutterEngineProxy::setMethodCallHandler => ");
        mMethodCallHandler = handler;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Calls that arrive before a handler is set get notImplemented, so the Dart side still
        // receives a reply.
        if (mMethodCallHandler != null) {
            mMethodCallHandler.onMethodCall(call, result);
        } else {
            result.notImplemented();
        }
    }
}
