/*
 * Hosts the Flutter UI and answers calls on the "main_app_channel" channel. onCreate registers the
 * generated plugins, then wraps the engine in a FlutterEngineProxy that MainApplication holds
 * until onDestroy and routes its calls to onMethodCall. It then handles the launch intent, and
 * later intents take the same path through onNewIntent, where a ring-page action shows the
 * floating ring window. Method calls return launch data, record user authorization and broadcast
 * it, or run the Alipay SDK's auth and pay flows and reply with a result string.
 */
package com.veldaro.miniclock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alipay.sdk.app.OpenAuthTask;
import com.alipay.sdk.app.PayTask;
import com.veldaro.miniclock.core.FlutterEngineProxy;
import com.veldaro.miniclock.utils.ActivityUtil;
import com.veldaro.miniclock.utils.LogUtil;
import com.veldaro.miniclock.utils.SPUtil;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class MainActivity extends FlutterActivity implements MethodChannel.MethodCallHandler {
    public final String methodChannelName = "main_app_channel";
    public final String eventChannelName = "main_app_channel_events";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("flutterInitial => onCreate");
        // 注册 MethodChannel 供 Flutter 调用

        // 获取 FlutterEngine
        FlutterEngine flutterEngine = getFlutterEngine();
        GeneratedPluginRegistrant.registerWith(flutterEngine);

        // The proxy is stored statically so other code can reach the engine while this activity
        // lives; it is cleared before super.onDestroy runs.
        MainApplication.mainFlutterEngineProxy = new FlutterEngineProxy(getFlutterEngine(), this.methodChannelName, this.eventChannelName);
        MainApplication.mainFlutterEngineProxy.setMethodCallHandler(this);

        handleIntent(this.getIntent());
    }

    @Override
    public void onDestroy() {
        MainApplication.mainFlutterEngineProxy = null;

        super.onDestroy();
    }

    // 关键：处理新 Intent
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.handleIntent(intent); // 处理新意图
    }

    // 统一处理 Intent 的方法
    public final void handleIntent(Intent intent) {
        String action = intent.getAction();
        LogUtil.d("flutterInitial::handleIntent => action['" + action + "']");
        // Objects.equals tolerates a null action; any action other than ACTION_RING_PAGE is only
        // logged.
        if (Objects.equals(action, "ACTION_RING_PAGE")) {
            FloatingRingWindow.getInstance().showWindow(this, intent);
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "getInitialData": {
                LogUtil.d("flutterInitial::onCreate => return getInitialData");
                // The map built from the current intent gets an "activity" entry set to
                // "MainActivity" before it is returned to Flutter.
                Map<String, Object> props = ActivityUtil.getIntentExtraMap(this.getIntent());
                props.put("activity", "MainActivity");
                result.success(props);
                break;
            }
            case "setUserAuthorized": {
                // Persisting the flag makes later starts of MainApplication run initAfterAuthorize
                // directly. The broadcast reaches the receiver MainApplication registered when it
                // started unauthorized, so the running process initializes too.
                SPUtil.getInstance(this).setUserAuthorized();
                MainApplication.sendUserAuthEvent(this);

                result.success(true);
                break;
            }
            case "openAlipayAuth": {
                this.openAlipayAuthScheme(result);
                break;
            }
            case "openAlipayPay": {
                // orderInfo is null when the Flutter side omits the argument; it is passed to the
                // SDK unchanged.
                String orderInfo = call.argument("orderInfo");
                this.openAlipayPayScheme(orderInfo, result);
                break;
            }
            default: {
                LogUtil.d("flutterInitial::MainActivity => onMethodCall::notImplemented");
                result.notImplemented();
                break;
            }
        }
    }

    public final void openAlipayAuthScheme(MethodChannel.Result result) {
        // 构造授权参数(url)
        Map<String, String> authInfoMap = new HashMap<>();
        authInfoMap.put("url", "https://authweb.alipay.com/auth" +
                "?auth_type=PURE_OAUTH_SDK" +
                "&app_id=YOUR_ALIPAY_APP_ID" +
                "&scope=auth_user" +
                "&state=init");
        // The SDK callback holds only a weak reference to the activity, so a pending auth does not
        // keep a destroyed activity alive.
        final WeakReference<Context> ctxRef = new WeakReference<>(this);
        OpenAuthTask task = new OpenAuthTask(this);
        task.execute(
                // 申请的 scheme
                "jpclock",
                OpenAuthTask.BizType.AccountAuth,
                authInfoMap, //传递给支付宝的业务参数
                new OpenAuthTask.Callback() {
                    @Override
                    public void onResult(int resultCode, String resultContent, Bundle bundle) {
                        Context ctx = ctxRef.get();
                        // The Flutter result is answered only while the activity is still
                        // reachable.
                        if (ctx != null) {
                            LogUtil.d("MainActivity ===> openAlipayAuthScheme::respCode=" + resultCode);
                            LogUtil.d("MainActivity ===> openAlipayAuthScheme::bundle=" + bundleToString(bundle));
                            // Codes 5000, 4001 and 4000 map to "err:"-prefixed messages that
                            // Flutter can tell apart from a success. Code 9000 replies with the
                            // bundle's auth_code value, and any other code gives the generic error
                            // message.
                            switch (resultCode) {
                                case 5000:
                                    result.success("err:操作过于频繁，请稍后重试");
                                    break;
                                case 4001:
                                    result.success("err:未安装支付宝客户端");
                                    break;
                                case 4000:
                                    result.success("err:调用支付宝错误");
                                    break;
                                case 9000:
                                    result.success(bundle.get("auth_code"));
                                    break;
                                default:
                                    result.success("err:未知错误");
                                    break;
                            }
                        }
                    }
                }, true);
    }

    public final void openAlipayPayScheme(String orderInfo, final MethodChannel.Result result) {
        LogUtil.d("MainActivity ===> openAlipayPayScheme::orderInfo=" + orderInfo);
        // 在新线程中进行支付，不阻塞主线程
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(MainActivity.this);
                Map<String, String> payResult = alipay.payV2(orderInfo, true);

                String resultStatus = payResult.get("resultStatus");
                LogUtil.d("MainActivity ===> openAlipayPayScheme::resultStatus=" + resultStatus);
                // The reply is the raw resultStatus string, or null when the returned map has no
                // such key.
                result.success(resultStatus);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Each key becomes one line "key=>value" in keySet order, e.g. a bundle holding id=3 yields
     * "id=>3\n"; an empty bundle yields "" and a null one the text "null".
     */
    public static String bundleToString(Bundle bundle) {
        if (bundle == null) return "null";

        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            sb.append(key).append("=>").append(bundle.get(key)).append("\n");
        }
        return sb.toString();
    }
}
