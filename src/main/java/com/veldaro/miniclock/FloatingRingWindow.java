package com.veldaro.miniclock;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.veldaro.appmatrix.alarm.utils.AlarmUtil;

public class FloatingRingWindow {
    public static FloatingRingWindow mInstance;
    public static Object mLock = new Object();

    /**
     * The ring page's window while it is shown, else null.
     */
    public View mView;

    public void showWindow(Context context, Intent intent) {
        // One window at a time: a new ring page replaces the one shown.
        removeWindow();
        View view = LayoutInflater.from(context).inflate(R.layout.floating_ring_window, null);
        ((TextView) view.findViewById(R.id.ring_text)).setText(MainActivity.bundleToString(intent.getExtras()));
        view.findViewById(R.id.ring_close).setOnClickListener(v -> {
            removeWindow();
            AlarmUtil.stopAlarm(context, intent.getIntExtra("id", 0));
        });
        // TYPE_APPLICATION over the activity's window needs no overlay permission.
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(view,
                new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION));
        mView = view;
    }

    public void removeWindow() {
        // A window that its activity's end already closed has no parent left.
        if (mView != null && mView.getParent() != null) {
            ((WindowManager) mView.getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(mView);
        }
        mView = null;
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
