/*
 * Started service that runs NAO SDK geofencing and location tracking from two intent actions and
 * passes results to the app as local broadcasts with action SMARTPARK_EVENTS. The start action
 * creates each handle once and starts both; the stop action first broadcasts the last saved fix,
 * then stops both. Location callbacks keep only the newest fix, in a static field. Alerts whose
 * lowercased name contains "enter_park" or "enter_mall" become broadcasts told apart by their
 * extra key, and any SDK error stops both handles.
 */
package com.telmeno.smartparksample.smartpark;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOGeofencingHandle;
import com.telmeno.naosdk.api.external.NAOGeofencingListener;
import com.telmeno.naosdk.api.external.NAOLocationHandle;
import com.telmeno.naosdk.api.external.NAOLocationListener;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.NaoAlert;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;
import com.telmeno.naosdk.api.external.TPOWERMODE;
import com.telmeno.smartparksample.MyNaoService;
import com.pritalia.helper.Logger;

/**
 * Service for SmartPark that can start tracking and geofencing services<br>
 */
public class SPService extends Service implements NAOGeofencingListener, NAOLocationListener, NAOSensorsListener {
    private static final String TAG = "SPService";
    private static final Logger LOGGER = Logger.getLogger(SPService.class);
    private NAOGeofencingHandle geofencingHandle;
    public static final String ACTION_START_GEOFENCING = "start_geofencing";
    public static final String ACTION_STOP_TRACKING = "stop_tracking";
    public static final String EVENT_CAR_PARKED_LOCATION = "car_park_location";
    public static final String SMARTPARK_EVENTS = "smartpark_events";
    public static final String EVENT_ENTER_PARKING = "enter_parking";
    public static final String EVENT_ENTER_MALL = "enter_mall";
    /**
     * Static, so it outlives a service instance within the process; null until the first fix, and
     * only onLocationChanged writes it.
     */
    public static Location lastLocationReceived = null;
    private NAOLocationHandle locationHandle;
    /**
     * Read once in onCreate; it is an empty string if no key was stored.
     */
    private String apiKey;

    @Override
    public void onCreate() {
        super.onCreate();
        apiKey = SPSettings.getSmartParkKey(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.writeToLog(getClass().getSimpleName(), "onStartCommand");
        // An intent with any other action starts and stops nothing.
        if (ACTION_START_GEOFENCING.equals(intent.getAction())) {
            startGeofencing();
            startLocation();
        }
        else if (ACTION_STOP_TRACKING.equals(intent.getAction())) {
            // Sent before the handles stop, so receivers get the last fix received while tracking
            // was running.
            sendLastLocationSaved();
            stopServices();
        }
        // If the process is killed, the system restarts the service and delivers the last intent
        // again, so its action runs again.
        return START_REDELIVER_INTENT;
    }

    private void sendLastLocationSaved(){
        Intent intent = new Intent(SMARTPARK_EVENTS);
        // We can also include some extra data.
        intent.putExtra(EVENT_CAR_PARKED_LOCATION, lastLocationReceived);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void stopServices() {
        Log.writeToLog(TAG, "Stop all");
        if (locationHandle != null) locationHandle.stop();
        if (geofencingHandle != null) geofencingHandle.stop();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service is only driven by start intents.
        return null;
    }

    /**
     * Send enter_parking event to app
     *
     * @param parkingName Name of parking detected by SDK
     */
    private void handleEnterPark(String parkingName) {
        LOGGER.papertrail(this, "handle enterPark", getClass().getSimpleName());
        Intent intent = new Intent(SMARTPARK_EVENTS);
        // We can also include some extra data.
        intent.putExtra(EVENT_ENTER_PARKING, parkingName);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Send enter_mall event to app
     */
    private void handleEnterMall() {
        LOGGER.papertrail(this, "handle enterMall", getClass().getSimpleName());
        Intent intent = new Intent(SMARTPARK_EVENTS);
        // We can also include some extra data.
        intent.putExtra(EVENT_ENTER_MALL, true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void startLocation() {
        Log.writeToLog(TAG, "Start tracking");
        // Register if it is not already registered
        LOGGER.papertrail(this, "start location", getClass().getSimpleName());
        if (locationHandle == null) {
            // Created on the first start only; later starts reuse the handle but set power mode
            // and call start again.
            locationHandle = new NAOLocationHandle(this, MyNaoService.class, apiKey, this, null);
        }
        locationHandle.setPowerMode(TPOWERMODE.HIGH);
        locationHandle.start();
    }

    private void startGeofencing() {
        Log.writeToLog(TAG, "Start geofencing");
        // Register if it is not already registered
        LOGGER.papertrail(this, "start geofencing", getClass().getSimpleName());
        if (geofencingHandle == null) {
            geofencingHandle = new NAOGeofencingHandle(this, MyNaoService.class, apiKey, this, null);
        }
        geofencingHandle.setPowerMode(TPOWERMODE.HIGH);
        geofencingHandle.start();
    }

    @Override
    public void onFireNaoAlert(NaoAlert naoAlert) {
        // Lowercasing makes the "enter_park" and "enter_mall" checks ignore case in the alert
        // name.
        String alertname = naoAlert.getName().toLowerCase();
        LOGGER.papertrail(this, "Nao Alert : " + alertname, "SmartPark");

        // Tested before "enter_mall", so a name containing both counts as entering a park.
        if (alertname.contains("enter_park")) {
            Log.writeToLog(TAG, "enter park detected");
            String parkingName = "";
            try {
                // Takes the text after the first "enter_park": "enter_park_north" splits into ""
                // and "_north", giving "_north". If nothing follows, split drops the trailing
                // empty part, index 1 throws, and the name stays "".
                parkingName = alertname.split("enter_park")[1];
            } catch (IndexOutOfBoundsException e) {
                LOGGER.w("No parking name available");
            }

            handleEnterPark(parkingName);
        }
        else if(alertname.contains("enter_mall")){
            Log.writeToLog(TAG, "enter mall detected");
            handleEnterMall();
        }

    }

    // Keep the last location received
    @Override
    public void onLocationChanged(Location location) {
        // No filtering by fix status; each callback overwrites the previous fix.
        lastLocationReceived = location;
    }

    @Override
    public void onLocationStatusChanged(TNAOFIXSTATUS param) {

    }

    @Override
    public void onEnterSite(String s) {

    }

    @Override
    public void onExitSite(String s) {

    }

    @Override
    public void onError(NAOERRORCODE naoerrorcode, String s) {
        // Any SDK error stops both tracking and geofencing.
        stopServices();
    }

    /**
     * The sensor requests below are received but produce no action.
     */
    @Override
    public void requiresCompassCalibration() {

    }

    @Override
    public void requiresWifiOn() {

    }

    @Override
    public void requiresBLEOn() {

    }

    @Override
    public void requiresLocationOn() {

    }
}
