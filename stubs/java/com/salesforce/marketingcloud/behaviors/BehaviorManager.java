/*
 * Stand-in for the Marketing Cloud core's behavior manager (the core is not served by a registry): it watches the
 * app's activities and tells the listeners registered for BEHAVIOR_APP_FOREGROUNDED when the first one starts.
 */
package com.salesforce.marketingcloud.behaviors;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BehaviorManager {

    private final Map<BehaviorListener, EnumSet<Behavior>> mListeners = new LinkedHashMap<>();
    private int mStartedActivities;

    public BehaviorManager(@NonNull Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new ForegroundWatcher());
    }

    public synchronized void registerForBehaviors(@NonNull BehaviorListener listener, @NonNull EnumSet<Behavior> behaviors) {
        EnumSet<Behavior> registered = mListeners.get(listener);
        if (registered == null) {
            mListeners.put(listener, EnumSet.copyOf(behaviors));
        } else {
            registered.addAll(behaviors);
        }
    }

    public synchronized void unregisterForBehaviors(@NonNull BehaviorListener listener) {
        mListeners.remove(listener);
    }

    private void dispatch(Behavior behavior, Bundle extras) {
        List<BehaviorListener> listeners = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<BehaviorListener, EnumSet<Behavior>> entry : mListeners.entrySet()) {
                if (entry.getValue().contains(behavior)) {
                    listeners.add(entry.getKey());
                }
            }
        }
        for (BehaviorListener listener : listeners) {
            listener.onBehavior(behavior, extras);
        }
    }

    private class ForegroundWatcher implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityStarted(Activity activity) {
            // Only the move from no visible activity to one is a foregrounding.
            if (mStartedActivities++ == 0) {
                dispatch(Behavior.BEHAVIOR_APP_FOREGROUNDED, null);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (mStartedActivities > 0) {
                mStartedActivities--;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
