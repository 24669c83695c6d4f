/*
 * Thin wrappers over android.util.Log that give every debug, info and error message one fixed tag.
 */
package com.veldaro.miniclock.utils;

import android.util.Log;

public class LogUtil {
    public static void d(String msg){
        Log.d("miniclock", msg);
    }
    public static void i(String msg){
        Log.i("miniclock", msg);
    }
    public static void e(String msg, Throwable tr){
        Log.e("miniclock", msg, tr);
    }
}
