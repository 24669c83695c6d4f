package com.veldaro.miniclock;

import android.content.Context;
import android.content.Intent;

public class FloatingRingWindow {
    public static FloatingRingWindow mInstance;
    public static Object mLock = new Object();

    public void showWindow(Context context, Intent intent) {
    }

    public static FloatingRingWindow getInstance() {
        // Created lazily on first call; the check is repeated inside the lock so threads racing
        // past the outer check build only one instance.
        if (mInstance == null) {
            synchronized (mLock) {
                if (mInstance == null) {
                    mInstance = new FloatingRingWindow();
                }
            }
        }

        return mInstance;
    }
}
