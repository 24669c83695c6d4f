/*
 * Formats an epoch-millisecond timestamp as "yyyy-MM-dd HH:mm:ss" in the default time zone, with
 * US-locale symbols.
 */
package com.veldaro.appmatrix.alarm.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    /**
     * 毫秒时间戳转本地时间 "yyyy-MM-dd HH:mm:ss"
     */
    public static String toHumanString(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
