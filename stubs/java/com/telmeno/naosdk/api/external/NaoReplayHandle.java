/*
 * Stand-in for the NAO indoor positioning core (a native, device-backed SDK no registry serves):
 * what its service handles share here. start() replays the replay file (see NaoReplay) to the
 * subclass on the main looper, at the file's delays, until stop(); the service class given is
 * started while a handle runs.
 */
package com.telmeno.naosdk.api.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.List;

abstract class NaoReplayHandle {

    private final String mTag;
    final Context mContext;
    private final Class<?> mServiceClass;
    final String mApiKey;
    private final NAOSensorsListener mSensorsListener;
    final Handler mHandler = new Handler(Looper.getMainLooper());
    private TPOWERMODE mPowerMode = TPOWERMODE.HIGH;
    private boolean mRunning;

    NaoReplayHandle(String tag, Context context, Class<?> serviceClass, String apiKey, NAOSensorsListener sensorsListener) {
        mTag = tag;
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mServiceClass = serviceClass;
        mApiKey = apiKey;
        mSensorsListener = sensorsListener;
    }

    /**
     * The mode is only stored and logged here: nothing in the replay reads it, so timing and
     * accuracy stay those of the replay file, whereas the real core adjusts its positioning to the
     * chosen mode.
     */
    public void setPowerMode(TPOWERMODE powerMode) {
        mPowerMode = powerMode;
        Log.d(mTag, "power mode " + mPowerMode);
    }

    /**
     * @return false when no replay could start (no key, unreadable file); the listener is told why
     */
    public boolean start() {
        if (mRunning) {
            return true;
        }
        if (NaoReplay.isEmpty(mApiKey)) {
            postError(NAOERRORCODE.INVALID_API_KEY, "No API key");
            return false;
        }
        List<NaoReplay.Step> steps;
        try {
            steps = NaoReplay.load(mContext, mApiKey);
        } catch (IOException e) {
            postError(NAOERRORCODE.GENERIC_ERROR, e.getMessage());
            return false;
        }
        mRunning = true;
        onReplayStarting();
        NaoReplay.onHandleStarted(mContext, mServiceClass, this);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                NaoReplay.askForSensors(mContext, mSensorsListener);
                onSensorsAsked();
            }
        });
        NaoReplay.schedule(mHandler, steps, new NaoReplay.Sink() {
            @Override
            public void onStep(NaoReplay.Step step) {
                deliver(step);
            }
        });
        return true;
    }

    public void stop() {
        if (!mRunning) {
            return;
        }
        mRunning = false;
        mHandler.removeCallbacksAndMessages(null);
        NaoReplay.onHandleStopped(mContext, mServiceClass, this);
    }

    /** Before the service starts: the replay's own state back to its start. */
    void onReplayStarting() {
    }

    /** On the main looper, once the sensors were asked for. */
    void onSensorsAsked() {
    }

    /** One event of the replay, on the main looper. */
    abstract void deliver(NaoReplay.Step step);

    /** Tells the listener, if any, why the replay did not start. */
    abstract void tellError(NAOERRORCODE code, String message);

    private void postError(final NAOERRORCODE code, final String message) {
        Log.w(mTag, code + ": " + message);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                tellError(code, message);
            }
        });
    }
}
