/*
 * Stand-in for the Marketing Cloud core's logger used by the network, cloud-page, push and registration classes (the
 * core is not served by a registry): formats the message and writes it to logcat.
 */
package com.salesforce.marketingcloud;

import android.util.Log;

import java.util.Locale;

public final class Logger {

    // Logcat tags longer than this are refused by older releases.
    private static final int MAX_TAG_LENGTH = 23;

    private Logger() {
    }

    public static String makeLogTag(Class<?> cls) {
        String tag = "MC" + cls.getSimpleName();
        return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
    }

    public static void d(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void w(String tag, String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public static void w(String tag, Throwable throwable, String format, Object... args) {
        Log.w(tag, format(format, args), throwable);
    }

    public static void e(String tag, Throwable throwable, String format, Object... args) {
        Log.e(tag, format(format, args), throwable);
    }

    public static void v(String tag, String format, Object... args) {
        Log.v(tag, format(format, args));
    }

    public static void i(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    static String format(String format, Object... args) {
        // A message without arguments is printed as is, so a '%' in it is not taken for a format.
        return (args == null || args.length == 0) ? format : String.format(Locale.ENGLISH, format, args);
    }
}
