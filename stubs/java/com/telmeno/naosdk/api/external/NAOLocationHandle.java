/*
 * Stand-in for the NAO indoor positioning core (a native, device-backed SDK no registry serves):
 * the location service handle. start() replays the positions, fix status and site changes of the
 * replay file (see NaoReplay) to the listener on the main looper, at the file's delays, until
 * stop(); the service class given is started while a handle runs (see NaoReplayHandle).
 */
package com.telmeno.naosdk.api.external;

import android.content.Context;

import java.io.IOException;
import java.util.List;

public class NAOLocationHandle extends NaoReplayHandle {

    private final NAOLocationListener mListener;
    private TNAOFIXSTATUS mStatus;

    public NAOLocationHandle(Context context, Class<?> serviceClass, String apiKey,
                             NAOLocationListener listener, NAOSensorsListener sensorsListener) {
        super("NAOLocationHandle", context, serviceClass, apiKey, sensorsListener);
        mListener = listener;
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

    @Override
    void onReplayStarting() {
        mStatus = null;
    }

    @Override
    void onSensorsAsked() {
        // Searching until the first position comes.
        setStatus(TNAOFIXSTATUS.NAO_TEMPORARY_UNAVAILABLE);
    }

    @Override
    void deliver(NaoReplay.Step step) {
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

    @Override
    void tellError(NAOERRORCODE code, String message) {
        if (mListener != null) {
            mListener.onError(code, message);
        }
    }
}
