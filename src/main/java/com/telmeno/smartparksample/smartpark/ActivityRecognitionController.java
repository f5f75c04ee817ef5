package com.telmeno.smartparksample.smartpark;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.DetectedActivity;
import com.pritalia.BuildConfig;
import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.helper.Logger;
import com.pritalia.service.ActivityRecognitionService;

/**
 * Controller for activity recognition services used by SmartPark
 */
public class ActivityRecognitionController implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{
    /**
     * Logger used for local error output and for the papertrail remote log lines below.
     */
    private static final Logger LOGGER = Logger.getLogger(ActivityRecognitionController.class);

    private final Context context;

    private GoogleApiClient client;
    private PendingIntent pIntent;
    private BroadcastReceiver receiver;

    private boolean inDrivingSession = false;

    public ActivityRecognitionController(Context ctxt)
    {
        // Keeps the application context, so the controller never holds on to an activity that
        // created it.
        context = ctxt.getApplicationContext();
    }

    /**
     * Start activity recognition services
     */
    public void start()
    {
        LOGGER.papertrail(context, "Activity recognition started", getClass().getSimpleName());

        // A new client is built on every call, so calling start twice replaces the reference and
        // the earlier client is no longer reachable from stop.
        client = new GoogleApiClient.Builder(context)
                .addApi(ActivityRecognition.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        final int resp = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);

        // Connection is attempted only when Play Services reports SUCCESS; otherwise onConnected
        // never runs and no activity updates are requested.
        if (resp == ConnectionResult.SUCCESS && !client.isConnected())
        {
            client.connect();
            LOGGER.papertrail(context, "Connect to activity recognition service", getClass().getSimpleName());
        }

        if (receiver != null)
            context.unregisterReceiver(receiver);
        receiver = new SmartParkReceiver();
        final IntentFilter filter = new IntentFilter();
        // Action names carry the app scheme suffix, so only broadcasts built with the same scheme
        // string reach this receiver.
        filter.addAction("com.pritalia.service.ACTIVITY_RECOGNITION_DATA." + context.getString(R.string.app_scheme));
        filter.addAction("com.pritalia.service.GEOLOCATION_SERVICE_DATA." + context.getString(R.string.app_scheme));
        // Registered on the application context and unregistered in stop or on the next start call.
        // From Android 13 (TIRAMISU) it is not exported, so only broadcasts from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            context.registerReceiver(receiver, filter);
    }

    /**
     * Stop activity recognition services
     */
    public void stop()
    {
        LOGGER.papertrail(context, "Activity recognition stopped", getClass().getSimpleName());

        if (receiver != null)
        {
            context.unregisterReceiver(receiver);
            receiver = null;
        }

        // pIntent is set only in onConnected, so removal is attempted only while the client is
        // still connected.
        if (client != null && client.isConnected())
        {
            ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(client, pIntent);
            client.disconnect();
        }
    }

    /**
     * Check if a driving session is going on
     * @return <b>true</b> if a driving session is detected
     */
    public boolean isAutomotive()
    {
        // MODE_MULTI_PROCESS lets this read values written by another process of the app.
        final SharedPreferences prefs = context.getSharedPreferences("appPreferences", Context.MODE_MULTI_PROCESS);
        final boolean emulation = prefs.getBoolean("smartParkEmulation", false);
        // Emulation mode, or the build type check, short-circuits the result to true whatever
        // activity was detected.
        if (emulation || BuildConfig.BUILD_TYPE.equals(Const.BuildType.DEV.toString()))
            return true;

        return inDrivingSession;
    }

    // Activity recognition service connection callbacks

    @Override
    public void onConnected(@Nullable Bundle bundle)
    {
        final Intent intent = new Intent(context, ActivityRecognitionService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so repeated
        // connections update it rather than creating another.
        pIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // An interval of 0 asks for updates as fast as the service can deliver them.
        ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(client, 0, pIntent);
        LOGGER.papertrail(context, "SmartPark: Activity recognition service: connection success", getClass().getSimpleName());
    }

    @Override
    public void onConnectionSuspended(int i)
    {
        LOGGER.papertrail(context, "SmartPark: Activity recognition service: connection suspended", getClass().getSimpleName());
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
    {
        LOGGER.e("SmartPark: Activity recognition service: connection failed");
        LOGGER.papertrail(context, "SmartPark: Activity recognition service: connection failed", getClass().getSimpleName());
    }

    /**
     * Detects if the activity is in vehicle or on foot
     * @param activityType Activity type
     * @param confidence Confidence of activity
     */
    private void detectActivitySession(int activityType, int confidence)
    {
        // In driving activity recognized
        if (activityType == DetectedActivity.IN_VEHICLE && confidence > 40)
        {
            // Thresholds differ: IN_VEHICLE needs confidence above 40, ON_FOOT only above 20;
            // values at or below these leave the session state unchanged.
            inDrivingSession = true;
            LOGGER.papertrail(context, "In Vehicle, confidence : " + confidence, getClass().getSimpleName());
        }
        // Walking activity recognized
        else if (activityType == DetectedActivity.ON_FOOT && confidence > 20)
        {
            final boolean wasDriving = inDrivingSession;
            inDrivingSession = false;
            LOGGER.papertrail(context, "On Foot, confidence : " + confidence, getClass().getSimpleName());
            // A qualifying ON_FOOT detection reports a parked car only when a driving
            // session was seen before it.
            if (wasDriving)
                SmartPark.getInstance(context).onCarParked();
        }
    }

    /**
     * Local and private receiver
     */
    private class SmartParkReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Extract activity recognition type and confidence
            if (intent.hasExtra("mostProbableActivity"))
            {
                // A missing type gives -1 and matches neither branch.
                final int activityType = intent.getIntExtra("mostProbableActivity", -1);
                final int confidence = intent.getIntExtra("mostProbableActivityConfidence", 0);
                detectActivitySession(activityType, confidence);
            }
        }
    }

}
