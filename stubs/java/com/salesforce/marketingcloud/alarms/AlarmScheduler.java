/*
 * Stand-in for the Marketing Cloud core's alarm scheduler (the core is not served by a registry): a scheduled
 * operation runs on the main looper, at once after a success and later after each recorded failure (doubling
 * from a minute up to a day); the listeners registered for it do the work.
 */
package com.salesforce.marketingcloud.alarms;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class AlarmScheduler {

    private static final long RETRY_DELAY_MS = 60 * 1000L;
    private static final long MAX_RETRY_DELAY_MS = 24 * 60 * 60 * 1000L;

    public interface AlarmListener {
        void handleOperation(@NonNull Alarms.Operation operation);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<Alarms.Operation, List<AlarmListener>> mListeners = new EnumMap<>(Alarms.Operation.class);
    private final Map<Alarms.Operation, Integer> mFailures = new EnumMap<>(Alarms.Operation.class);
    private final Map<Alarms.Operation, Runnable> mPending = new EnumMap<>(Alarms.Operation.class);

    public synchronized void registerListener(AlarmListener listener, Alarms.Operation... operations) {
        for (Alarms.Operation operation : operations) {
            List<AlarmListener> listeners = mListeners.get(operation);
            if (listeners == null) {
                listeners = new ArrayList<>();
                mListeners.put(operation, listeners);
            }
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /** Schedules each operation anew, replacing one still waiting. */
    public synchronized void schedule(Alarms.Operation... operations) {
        for (final Alarms.Operation operation : operations) {
            cancelPending(operation);
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    fire(operation, this);
                }
            };
            mPending.put(operation, run);
            mHandler.postDelayed(run, delayFor(operation));
        }
    }

    public synchronized void recordSuccess(Alarms.Operation operation) {
        mFailures.remove(operation);
    }

    public synchronized void recordFailure(Alarms.Operation operation) {
        Integer failures = mFailures.get(operation);
        mFailures.put(operation, failures == null ? 1 : failures + 1);
    }

    public synchronized void cancel(Alarms.Operation... operations) {
        for (Alarms.Operation operation : operations) {
            cancelPending(operation);
        }
    }

    private void cancelPending(Alarms.Operation operation) {
        Runnable pending = mPending.remove(operation);
        if (pending != null) {
            mHandler.removeCallbacks(pending);
        }
    }

    private long delayFor(Alarms.Operation operation) {
        Integer failures = mFailures.get(operation);
        if (failures == null) {
            return 0L;
        }
        // Capping the shift keeps the doubling from overflowing before the day cap applies.
        long delay = RETRY_DELAY_MS << Math.min(failures - 1, 20);
        return Math.min(delay, MAX_RETRY_DELAY_MS);
    }

    private void fire(Alarms.Operation operation, Runnable run) {
        List<AlarmListener> listeners;
        synchronized (this) {
            if (mPending.get(operation) != run) {
                return;
            }
            mPending.remove(operation);
            List<AlarmListener> registered = mListeners.get(operation);
            listeners = registered == null ? new ArrayList<AlarmListener>() : new ArrayList<>(registered);
        }
        // Listeners run outside the lock: they may schedule or record again.
        for (AlarmListener listener : listeners) {
            listener.handleOperation(operation);
        }
    }
}
