/*
 * Runs each geofencing intent on the IntentService worker thread. It turns the intent into a Play
 * Services event, and logs then drops a missing or failed one. Only enter and exit transitions go
 * on to NAOServicesConfig.notifyGPSAreaTransition, with true for enter and false for exit.
 */
package com.telmeno.models;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.external.NAOServicesConfig;

/**
 * Receives the Play Services events of the GPS wake-up geofences that AndroidGeofenceManager
 * registers, and hands enter and exit over to the SDK's wake-up notifier.
 */
public class GeofenceTransition extends IntentService {

    private static final String TAG = "GeofenceTransition";

    public GeofenceTransition() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is handled like one that carries no event, so both take the same warning
        // path.
        GeofencingEvent event = intent == null ? null : GeofencingEvent.fromIntent(intent);
        if (event == null) {
            Log.alwaysWarn(TAG, "No geofencing event in " + intent);
            return;
        }
        if (event.hasError()) {
            Log.alwaysError(TAG, "Geofencing error: " + event.getErrorCode());
            return;
        }
        int transition = event.getGeofenceTransition();
        Log.writeToLog(TAG, "GPS geofence transition " + transition);
        // Any other transition value, such as dwell, is logged above and otherwise ignored.
        if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            NAOServicesConfig.notifyGPSAreaTransition(getApplicationContext(), true);
        } else if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            NAOServicesConfig.notifyGPSAreaTransition(getApplicationContext(), false);
        }
    }
}
