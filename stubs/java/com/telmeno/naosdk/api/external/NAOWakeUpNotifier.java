/*
 * Stand-in for the NAO indoor positioning core (a native, device-backed SDK no registry serves):
 * the app's on-site wake-up callbacks. The core makes an instance of the class registered with
 * NAOServicesConfig.enableOnSiteWakeUp (public no-argument constructor) for each event.
 */
package com.telmeno.naosdk.api.external;

import android.content.Context;

public abstract class NAOWakeUpNotifier {

    private Context mContext;

    /** The application context, set before any callback. */
    public Context getContext() {
        return mContext;
    }

    void setContext(Context context) {
        mContext = context;
    }

    public abstract void onEnterBeaconArea();

    public abstract void onExitBeaconArea();

    public abstract void onEnterGPSArea();

    public abstract void onExitGPSArea();

    public abstract void onExitCoverage();
}
