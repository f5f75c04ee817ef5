package com.pritalia.service;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;

import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;
import com.pritalia.helper.Logger;
import com.pritalia.listener.GeolocationListener;

/**
 * Keeps the last indoor position and alert so screen analytics can report where the user was.
 */
public class AnalyticsLocationProvider implements GeolocationListener {

    private static final Logger LOGGER = Logger.getLogger(AnalyticsLocationProvider.class);

    private static AnalyticsLocationProvider sInstance;

    private boolean mRegistered;
    private Location mLastLocation;
    private String mLastAlert;

    private AnalyticsLocationProvider() {
    }

    public static synchronized AnalyticsLocationProvider getInstance() {
        if (sInstance == null) {
            sInstance = new AnalyticsLocationProvider();
        }
        return sInstance;
    }

    /**
     * Starts listening to GeolocationService; later calls do nothing, so the listener is never
     * registered twice.
     */
    public void init(Activity activity) {
        if (!mRegistered) {
            GeolocationService.getInstance().registerListener(this);
            mRegistered = true;
            LOGGER.d("listening to indoor positions");
        }
    }

    /**
     * A new bundle on each call (callers add their own extras to it), holding the last known
     * position and alert when there are any.
     */
    public Bundle getGeolocBundle() {
        Bundle bundle = new Bundle();
        if (mLastLocation != null) {
            bundle.putString("latitude", String.valueOf(mLastLocation.getLatitude()));
            bundle.putString("longitude", String.valueOf(mLastLocation.getLongitude()));
            bundle.putString("altitude", String.valueOf(mLastLocation.getAltitude()));
        }
        if (mLastAlert != null) {
            bundle.putString("alert", mLastAlert);
        }
        return bundle;
    }

    @Override
    public void onStatusChanged(TNAOFIXSTATUS status) {
        // Losing the fix makes the last position stale.
        if (status != TNAOFIXSTATUS.NAO_FIX_AVAILABLE) {
            mLastLocation = null;
        }
    }

    @Override
    public void onAlertChanged(String alert) {
        mLastAlert = alert;
    }

    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
    }
}
