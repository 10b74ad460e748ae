package com.tencent.mmkv;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for Tencent's MMKV key-value store, with only the members the app calls. The real
 * library keeps its data through a native library that cannot load on the JVM (Robolectric), so
 * this one keeps the same keys and values in the application's SharedPreferences.
 */
public class MMKV {

    private static MMKV defaultInstance;
    private final SharedPreferences prefs;
    private Context context;

    private MMKV(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * No MMKV.initialize call is needed here; the real defaultMMKV throws IllegalStateException
     * when the library was not initialized.
     */
    public static synchronized MMKV defaultMMKV() {
        Context app = ActivityThread.currentApplication();
        if (defaultInstance == null || defaultInstance.context != app) {
            defaultInstance = new MMKV(app.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE));
            defaultInstance.context = app;
        }
        return defaultInstance;
    }

    public boolean encode(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    public boolean encode(String key, int value) {
        return prefs.edit().putInt(key, value).commit();
    }

    public String decodeString(String key) {
        return decodeString(key, null);
    }

    public String decodeString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public int decodeInt(String key) {
        return decodeInt(key, 0);
    }

    public int decodeInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }
}
