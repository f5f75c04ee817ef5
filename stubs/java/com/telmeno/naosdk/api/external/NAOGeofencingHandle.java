/*
 * Stand-in for the NAO indoor positioning core (a native, device-backed SDK no registry serves):
 * the geofencing service handle. start() fires the alerts of the replay file (see NaoReplay) to
 * the listener on the main looper, at the file's delays, until stop(); the service class given is
 * started while a handle runs.
 */
package com.telmeno.naosdk.api.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.List;

public class NAOGeofencingHandle {

    private static final String TAG = "NAOGeofencingHandle";

    private final Context mContext;
    private final Class<?> mServiceClass;
    private final String mApiKey;
    private final NAOGeofencingListener mListener;
    private final NAOSensorsListener mSensorsListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TPOWERMODE mPowerMode = TPOWERMODE.HIGH;
    private boolean mRunning;

    public NAOGeofencingHandle(Context context, Class<?> serviceClass, String apiKey,
                               NAOGeofencingListener listener, NAOSensorsListener sensorsListener) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mServiceClass = serviceClass;
        mApiKey = apiKey;
        mListener = listener;
        mSensorsListener = sensorsListener;
    }

    public void setPowerMode(TPOWERMODE powerMode) {
        mPowerMode = powerMode;
        Log.d(TAG, "power mode " + mPowerMode);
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
        NaoReplay.onHandleStarted(mContext, mServiceClass, this);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                NaoReplay.askForSensors(mContext, mSensorsListener);
            }
        });
        NaoReplay.schedule(mHandler, steps, new NaoReplay.Sink() {
            @Override
            public void onStep(NaoReplay.Step step) {
                if (step.alert != null && mListener != null) {
                    mListener.onFireNaoAlert(new NaoAlert(step.alert));
                }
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

    private void postError(final NAOERRORCODE code, final String message) {
        Log.w(TAG, code + ": " + message);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onError(code, message);
                }
            }
        });
    }
}
