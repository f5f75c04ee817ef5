/*
 * Stand-in for the NAO indoor positioning core (a native, device-backed SDK no registry serves):
 * the location service handle. start() replays the positions, fix status and site changes of the
 * replay file (see NaoReplay) to the listener on the main looper, at the file's delays, until
 * stop(); the service class given is started while a handle runs.
 */
package com.telmeno.naosdk.api.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.List;

public class NAOLocationHandle {

    private static final String TAG = "NAOLocationHandle";

    private final Context mContext;
    private final Class<?> mServiceClass;
    private final String mApiKey;
    private final NAOLocationListener mListener;
    private final NAOSensorsListener mSensorsListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TPOWERMODE mPowerMode = TPOWERMODE.HIGH;
    private TNAOFIXSTATUS mStatus;
    private boolean mRunning;

    public NAOLocationHandle(Context context, Class<?> serviceClass, String apiKey,
                             NAOLocationListener listener, NAOSensorsListener sensorsListener) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mServiceClass = serviceClass;
        mApiKey = apiKey;
        mListener = listener;
        mSensorsListener = sensorsListener;
    }

    /**
     * The real core downloads the site data here; this stand-in checks that its replay file reads.
     */
    public void synchronizeData(final NAOSyncListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (NaoReplay.isEmpty(mApiKey)) {
                    listener.onSynchronizationFailure(NAOERRORCODE.INVALID_API_KEY, "No API key");
                    return;
                }
                try {
                    NaoReplay.load(mContext, mApiKey);
                    listener.onSynchronizationSuccess();
                } catch (IOException e) {
                    listener.onSynchronizationFailure(NAOERRORCODE.GENERIC_ERROR, e.getMessage());
                }
            }
        });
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
        mStatus = null;
        NaoReplay.onHandleStarted(mContext, mServiceClass, this);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                NaoReplay.askForSensors(mContext, mSensorsListener);
                // Searching until the first position comes.
                setStatus(TNAOFIXSTATUS.NAO_TEMPORARY_UNAVAILABLE);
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

    private void deliver(NaoReplay.Step step) {
        if (mListener == null) {
            return;
        }
        if (step.status != null) {
            setStatus(step.status);
        }
        if (step.siteEnter != null) {
            mListener.onEnterSite(step.siteEnter);
        }
        if (step.hasPosition) {
            setStatus(TNAOFIXSTATUS.NAO_FIX_AVAILABLE);
            mListener.onLocationChanged(NaoReplay.toLocation(step));
        }
        if (step.siteExit != null) {
            mListener.onExitSite(step.siteExit);
        }
    }

    private void setStatus(TNAOFIXSTATUS status) {
        if (status != mStatus) {
            mStatus = status;
            if (mListener != null) {
                mListener.onLocationStatusChanged(status);
            }
        }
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
