/*
 * Stand-in for Firebase Analytics (not served by a registry here): keeps the user id and logs the events
 * instead of sending them.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics sInstance;

    private String mUserId;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            // The context is ignored here, though Firebase builds its instance from it.
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void logEvent(String name, Bundle params) {
        Log.d(TAG, name + " " + params);
    }
}
