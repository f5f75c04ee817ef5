/*
 * Stand-in for Azure Mobile Engagement's agent (the service is retired and not served by a registry):
 * it sends nothing and logs what the app reports.
 */
package com.microsoft.azure.engagement;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class EngagementAgent {

    private static final String TAG = "EngagementAgent";
    private static EngagementAgent sInstance;

    private EngagementConfiguration mConfiguration;
    private String mCurrentActivity;

    /**
     * The context is ignored in this stub, while the real agent uses it to reach the Engagement
     * service.
     */
    public static synchronized EngagementAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EngagementAgent();
        }
        return sInstance;
    }

    public void init(EngagementConfiguration configuration) {
        mConfiguration = configuration;
    }

    public boolean isInitialized() {
        return mConfiguration != null;
    }

    public String getCurrentActivity() {
        return mCurrentActivity;
    }

    public void startActivity(Activity activity, String activityName, Bundle extras) {
        mCurrentActivity = activityName;
        Log.d(TAG, "startActivity " + activityName);
    }

    public void endActivity() {
        mCurrentActivity = null;
    }

    public void sendEvent(String eventName, Bundle extras) {
        Log.d(TAG, "event " + eventName);
    }

    public void sendAppInfo(Bundle appInfo) {
        Log.d(TAG, "appInfo " + appInfo);
    }

    public void startJob(String name, Bundle extras) {
        Log.d(TAG, "startJob " + name);
    }

    public void endJob(String name) {
        Log.d(TAG, "endJob " + name);
    }
}
