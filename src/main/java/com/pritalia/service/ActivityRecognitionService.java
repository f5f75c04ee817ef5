package com.pritalia.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.pritalia.R;
import com.pritalia.helper.Logger;

/**
 * Receives activity recognition results from Google Play services and rebroadcasts the most
 * probable activity within this app.
 */
public class ActivityRecognitionService extends IntentService {
    public static final String BROADCAST = "com.pritalia.service.ACTIVITY_RECOGNITION_DATA";
    public static final String MOST_PROBABLE_ACTIVITY = "mostProbableActivity";
    public static final String MOST_PROBABLE_ACTIVITY_CONFIDENCE = "mostProbableActivityConfidence";


    private static final Logger LOGGER = Logger.getLogger(ActivityRecognitionService.class);


    /**
     * A constructor is required, and must call the super IntentService(String)
     * constructor with a name for the worker thread.
     */
    public ActivityRecognitionService() {
        // The name only labels the IntentService worker thread.
        super("SmartPark Activity Recognition Service");
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // If the intent contains an update
        if (ActivityRecognitionResult.hasResult(intent)) {
            // Get the update
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);

            // extract the most probable activity from the result
            DetectedActivity activity = getMostProbableUsefulActivity(result);

            // Send an Intent with the activity data
            Intent i = new Intent(BROADCAST + "." + getString(R.string.app_scheme));
            // The action is suffixed with app_scheme, so only receivers that register for the same
            // suffixed action get this broadcast.
            i.putExtra(ActivityRecognitionService.MOST_PROBABLE_ACTIVITY, activity.getType());
            i.putExtra(ActivityRecognitionService.MOST_PROBABLE_ACTIVITY_CONFIDENCE, activity.getConfidence());
            i.setPackage(getPackageName());

            sendBroadcast(i);

            // The logged label comes from toString(int), so a type not handled there is logged as
            // "unknown".
            LOGGER.papertrail(this,"Most probable activity: " + toString(activity.getType()), "SmartPark");
        }
    }


    /**
     * Extracts the most probable activity from the list
     */
    private DetectedActivity getMostProbableUsefulActivity(ActivityRecognitionResult result) {
        // The list is built only for logging. With no probable activities the log line is just the
        // prefix.
        String allActivityString = "Detected activities: ";
        for (DetectedActivity activity : result.getProbableActivities()) {
            allActivityString += toString(activity.getType()) + ":" + activity.getConfidence() + " / ";
        }

        LOGGER.papertrail(this, allActivityString, "SmartPark");

        // The loop above does not affect the choice: the result's own most probable activity is
        // returned, whatever its type.
        return result.getMostProbableActivity();
    }


    /**
     * String representation of an activity detected by the Google Play Location Services
     */
    public static String toString(int activity) {
        String txt;
        switch (activity) {
            case DetectedActivity.IN_VEHICLE:
                txt = "in_vehicle";
                break;
            case DetectedActivity.ON_BICYCLE:
                txt = "on_bycicle";
                break;
            case DetectedActivity.ON_FOOT:
                txt = "on_foot";
                break;
            case DetectedActivity.TILTING:
                txt = "tilting";
                break;
            case DetectedActivity.WALKING:
                txt = "walking";
                break;
            case DetectedActivity.RUNNING:
                txt = "running";
                break;
            case DetectedActivity.STILL:
                txt = "still";
                break;
            default:
                txt = "unknown";
        }
        return txt;
    }
}
