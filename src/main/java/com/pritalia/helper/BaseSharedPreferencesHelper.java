/*
 * Static wrappers that open the named private preferences file on each call, then read or write
 * one key. Writes use apply, so in-memory values change at once and reach disk in the background.
 */
package com.pritalia.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to a named preferences file.
 */
public class BaseSharedPreferencesHelper {

    private static SharedPreferences prefs(Context context, String prefsName) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static Boolean getBoolean(Context context, String prefsName, String key, Boolean defaultValue) {
        SharedPreferences preferences = prefs(context, prefsName);
        // contains is checked first so a missing key returns defaultValue, which may be null; the
        // stored value is read only when present.
        return preferences.contains(key) ? Boolean.valueOf(preferences.getBoolean(key, false)) : defaultValue;
    }

    public static void putBoolean(Context context, String prefsName, String key, Boolean value) {
        // value must be non-null, since it is unboxed for putBoolean.
        prefs(context, prefsName).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String prefsName, String key, int defaultValue) {
        return prefs(context, prefsName).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String prefsName, String key, int value) {
        prefs(context, prefsName).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String prefsName, String key, String defaultValue) {
        return prefs(context, prefsName).getString(key, defaultValue);
    }

    public static void putString(Context context, String prefsName, String key, String value) {
        prefs(context, prefsName).edit().putString(key, value).apply();
    }

    public static void remove(Context context, String prefsName, String key) {
        prefs(context, prefsName).edit().remove(key).apply();
    }
}
