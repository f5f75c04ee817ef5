/*
 * Stand-in for the NAO indoor positioning core (a native, device-backed SDK no registry serves):
 * the geofencing service handle. start() fires the alerts of the replay file (see NaoReplay) to
 * the listener on the main looper, at the file's delays, until stop(); the service class given is
 * started while a handle runs (see NaoReplayHandle).
 */
package com.telmeno.naosdk.api.external;

import android.content.Context;

public class NAOGeofencingHandle extends NaoReplayHandle {

    private final NAOGeofencingListener mListener;

    public NAOGeofencingHandle(Context context, Class<?> serviceClass, String apiKey,
                               NAOGeofencingListener listener, NAOSensorsListener sensorsListener) {
        super("NAOGeofencingHandle", context, serviceClass, apiKey, sensorsListener);
        mListener = listener;
    }

    @Override
    void deliver(NaoReplay.Step step) {
        if (step.alert != null && mListener != null) {
            mListener.onFireNaoAlert(new NaoAlert(step.alert));
        }
    }

    @Override
    void tellError(NAOERRORCODE code, String message) {
        if (mListener != null) {
            mListener.onError(code, message);
        }
    }
}
