/*
 * Wraps android.util.Log with a tag taken from the class's simple name; each getLogger call builds
 * a new instance. String.valueOf turns a null message into "null" before it reaches Log.
 */
package com.pritalia.helper;

import android.content.Context;
import android.util.Log;

/**
 * Class-tagged logger over android.util.Log. papertrail marks the lines meant for the remote log
 * with their prefix, so they can be picked out of the device log.
 */
public class Logger {

    private static final String PAPERTRAIL_TAG = "Papertrail";

    private final String mTag;

    private Logger(String tag) {
        mTag = tag;
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz.getSimpleName());
    }

    public void d(String message) {
        Log.d(mTag, String.valueOf(message));
    }

    public void i(String message) {
        Log.i(mTag, String.valueOf(message));
    }

    public void w(String message) {
        Log.w(mTag, String.valueOf(message));
    }

    public void e(String message) {
        Log.e(mTag, String.valueOf(message));
    }

    public void e(String message, Throwable throwable) {
        Log.e(mTag, String.valueOf(message), throwable);
    }

    public void papertrail(Context context, String message) {
        papertrail(context, message, mTag);
    }

    public void papertrail(Context context, String message, String prefix) {
        // Every logger writes under the one shared tag at info level, with the prefix in brackets,
        // e.g. "[Downloader] started" for a Downloader logger.
        Log.i(PAPERTRAIL_TAG, "[" + prefix + "] " + message);
    }
}
