/*
 * Stand-in for the Marketing Cloud core's logger used by the cloud-page, push and registration classes (the core
 * is not served by a registry): formats the message and writes it to logcat.
 */
package com.salesforce.marketingcloud;

import android.util.Log;

public final class Logger2 {

    private Logger2() {
    }

    public static String createTag(Class<?> cls) {
        return Logger.makeLogTag(cls);
    }

    public static void verbose(String tag, String format, Object... args) {
        Log.v(tag, Logger.format(format, args));
    }

    public static void debug(String tag, String format, Object... args) {
        Log.d(tag, Logger.format(format, args));
    }

    public static void info(String tag, String format, Object... args) {
        Log.i(tag, Logger.format(format, args));
    }

    public static void warn(String tag, String format, Object... args) {
        Log.w(tag, Logger.format(format, args));
    }

    public static void error(String tag, Throwable throwable, String format, Object... args) {
        Log.e(tag, Logger.format(format, args), throwable);
    }
}
