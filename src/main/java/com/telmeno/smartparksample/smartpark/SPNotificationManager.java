/*
 * Builds and posts SmartPark notifications, and saves the suggested car position for the map. One
 * builder is shared by both notify methods: each sets title, text, big-text style and tap intent,
 * then posts under the same fixed id, so a new notification replaces the one shown before. Both
 * methods write to the "smartparkPreferences" file, and parking lots are read from there to find
 * the nearest place to a parked car. Tapping a notification opens SplashActivity with the
 * "openFromNotification" extra set to true.
 */
package com.telmeno.smartparksample.smartpark;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.support.v4.app.NotificationCompat;

import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.SplashActivity;
import com.pritalia.ui.utils.MapUtils;

/**
 * Notification manager used by SmartPark Nao Service
 */
public class SPNotificationManager {

    private static final Logger LOGGER = Logger.getLogger(SPNotificationManager.class);

    /**
     * Every notify call uses this same id, so the notification currently shown is replaced rather
     * than a second one added.
     */
    private static final int NOTIF_ID = 8084;

    /**
     * Reused across calls; any field a notify method does not set again keeps the value from the
     * previous call.
     */
    private NotificationCompat.Builder mBuilder;
    private Context mContext;
    private SharedPreferences smartparkPreferences;
    /**
     * Loaded from preferences on the first nearest-location lookup with a non-null location, then
     * kept for the life of this instance.
     */
    private String parkingLots; // list of parking locations
    private PendingIntent smartParkIntent;

    public SPNotificationManager(Context context){
        mContext = context.getApplicationContext();

        // Set once for all notifications: icons, high priority, default sound, vibration and
        // lights, and auto-cancel so a tap dismisses it.
        mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.menu_ico_smartpark_off)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.icon))
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true);

        // Same preferences file the notify methods write the suggested position to and the parking
        // lot list is read from.
        smartparkPreferences = mContext.getSharedPreferences("smartparkPreferences",
                Context.MODE_MULTI_PROCESS);

        // intent with parameter to open notification popup
        Intent notifyIntent = new Intent(mContext, SplashActivity.class);
        notifyIntent.putExtra("openFromNotification", true);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 with FLAG_UPDATE_CURRENT: if a matching PendingIntent already exists, its
        // extras are replaced instead of a new one being made.
        smartParkIntent =
                PendingIntent.getActivity(mContext, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Display a notification when user enters a parking place
     * @param pkName
     */
    public void notifyEnterParking(String pkName){

        mBuilder.setContentTitle(mContext.getString(R.string.android_label_welcome))
                .setContentText(mContext.getString(R.string.notifications_your_car_may_be_located))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(mContext.getString(R.string.notifications_your_car_may_be_located))
                        .setBigContentTitle(mContext.getString(R.string.android_label_welcome)))
                .setContentIntent(smartParkIntent);

        // Replaces any earlier suggested position with the literal "unknown"; "parkingName" and
        // "parkingSpot1" keep their previous values.
        smartparkPreferences.edit()
                .putString("smartparkSuggestedPosition", "unknown")
                .apply();

        showNotification(mBuilder.build());
        LOGGER.papertrail(mContext, "Notified EnterPark", "SmartPark");
        Analytics.getInstance(mContext).smartParkPushReceived("Push Welcome");
    }

    /**
     * Display a notification when user records his parking location
     * @param loc
     */
    public void notifyOnCarParked(Location loc){

        // calculate distance between car position and points of interest
        String[] placeInfo = calculateNearestLocation(loc);

        // Index 2 is the spot and index 1 the lot name, in the order calculateNearestLocation
        // returns them.
        String displayedText = MapUtils.getParkingPlaceName(mContext.getApplicationContext(), placeInfo[2], placeInfo[1]);

        // The expanded text adds the place name on a second line after the fixed message; the
        // collapsed text shows only the fixed message.
        mBuilder.setContentTitle(mContext.getString(R.string.android_label_welcome))
                .setContentText(mContext.getString(R.string.notifications_your_car_is_located_with_param))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(mContext.getString(R.string.notifications_your_car_is_located_with_param)
                        + "\n" +
                        displayedText)
                        .setBigContentTitle(mContext.getString(R.string.android_label_welcome)))
                .setContentIntent(smartParkIntent);

        // Save data in preference so it can be used in map
        smartparkPreferences.edit()
                .putString("smartparkSuggestedPosition", placeInfo[0])
                .putString("parkingName", placeInfo[1])
                .putString("parkingSpot1", placeInfo[2])
                .apply();

        showNotification(mBuilder.build());
       LOGGER.papertrail(mContext, "Notified Car Parked", "SmartPark");
        Analytics.getInstance(mContext).smartParkPushReceived("Push Position confirmed");
    }


    private void showNotification(Notification notification){

        NotificationManager notificationManager
                = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(NOTIF_ID, notification);
    }

    /**
     * Calculate nearest point of interest from location
     * @param location
     * @return String[3] : First item is name of point of interest
     *          second item is the parking lot name
     *          third item is the parking spot number (if exists)
     *
     */
   private String[] calculateNearestLocation(Location location){
       // Stays null when no location is given.
       String[] returnArray = null;

       if(location != null){
           if(parkingLots == null){
               parkingLots = smartparkPreferences.getString("parkingLots", null);
           }
           // The nearest point is chosen by MapUtils from the stored lot list string and the given
           // location.
           returnArray = MapUtils.calculateNearestLocation(mContext, parkingLots, location);
       }
       return returnArray;
   }
}
