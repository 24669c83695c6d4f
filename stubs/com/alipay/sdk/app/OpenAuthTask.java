// Stand-in for Alipay's OpenAuthTask (a sign-in service, not rebuilt here): no Alipay client is on
// this machine, so every auth answers 4001 with no auth_code, unless a test's own call to
// setResult gives another answer.
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;

import java.util.Map;

public class OpenAuthTask {
    private static int sResultCode = 4001;
    private static Bundle sBundle = new Bundle();

    public OpenAuthTask(Activity activity) {
    }

    /** For tests only: the answer of the following auths. */
    public static void setResult(int resultCode, Bundle bundle) {
        sResultCode = resultCode;
        sBundle = bundle;
    }

    public void execute(String scheme, BizType bizType, Map<String, String> params, Callback callback,
                        boolean isShowLoading) {
        callback.onResult(sResultCode, "", sBundle);
    }

    public enum BizType {
        AccountAuth
    }

    public interface Callback {
        void onResult(int resultCode, String memo, Bundle bundle);
    }
}
