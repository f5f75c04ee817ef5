/*
 * Reads and writes boolean and string values in one private SharedPreferences file used by all SDK
 * code. Every call reaches that file through the application context.
 */
package com.telmeno.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences, kept apart from the app's files. Keys carry their owner in brackets
 * (e.g. "[logger]logs_app_key") or are plain flags (e.g. "android_geofencing_registered").
 */
public final class PrefHelper {

    static final String PREFS_NAME = "nao_preferences";

    private PrefHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        // Going through the application context means any context of the app reaches the same
        // file.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a get right after
        // sees the value, but no write result is reported.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean get(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static String get(Context context, String key, String defaultValue) {
        // A key stored as a boolean makes getString throw ClassCastException.
        return prefs(context).getString(key, defaultValue);
    }
}
