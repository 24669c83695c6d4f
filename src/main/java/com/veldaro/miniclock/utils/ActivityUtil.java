package com.veldaro.miniclock.utils;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class ActivityUtil {
    /**
     * Returns a new mutable map of the intent's extras, empty when it has none.
     */
    public static Map<String, Object> getIntentExtraMap(Intent intent) {
        Map<String, Object> map = new HashMap<>();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                map.put(key, extras.get(key));
            }
        }
        return map;
    }
}
