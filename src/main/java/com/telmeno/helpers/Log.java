/*
 * Thin wrappers over android.util.Log at fixed levels. Warnings and errors always print, and
 * writeToLog prints at info level. restricted prints at debug level only while the NAO tag is
 * loggable at DEBUG, whatever tag the message itself carries.
 */
package com.telmeno.helpers;

/**
 * Logging of the positioning SDK pieces, on top of android.util.Log.
 */
public final class Log {

    /**
     * Restricted (internal) messages are shown only when this tag is loggable at DEBUG level,
     * e.g. after "adb shell setprop log.tag.NAO DEBUG".
     */
    static final String RESTRICTED_TAG = "NAO";

    private Log() {
    }

    public static void alwaysWarn(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    public static void alwaysError(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    /**
     * Internal details, left out unless debug logging is switched on for the NAO tag.
     */
    public static void restricted(String tag, String message) {
        // Loggability is checked on RESTRICTED_TAG, not on the caller's tag, so one setting turns
        // restricted output on or off for every tag.
        if (android.util.Log.isLoggable(RESTRICTED_TAG, android.util.Log.DEBUG)) {
            android.util.Log.d(tag, message);
        }
    }

    /**
     * Events of the SDK's life (start, stop, wake-up, registration) that are always kept.
     */
    public static void writeToLog(String tag, String message) {
        android.util.Log.i(tag, message);
    }
}
