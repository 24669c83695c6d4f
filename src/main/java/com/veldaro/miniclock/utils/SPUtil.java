package com.veldaro.miniclock.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings kept in SharedPreferences, so they survive a restart.
 */
public class SPUtil {
    public final SharedPreferences mPreferences;

    private SPUtil(Context context) {
        mPreferences = context.getSharedPreferences("miniclock", Context.MODE_PRIVATE);
    }

    public static SPUtil getInstance(Context context) {
        return new SPUtil(context);
    }

    public boolean isUserAuthorized() {
        return mPreferences.getBoolean("isUserAuthorized", false);
    }

    public void setUserAuthorized() {
        // commit, not apply: the flag is written before the caller broadcasts it.
        mPreferences.edit().putBoolean("isUserAuthorized", true).commit();
    }
}
