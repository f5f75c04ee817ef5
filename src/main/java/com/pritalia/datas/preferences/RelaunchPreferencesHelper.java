/*
 * Decides when to re-prompt for notifications and counts smartpark openings. It uses the
 * "userPreferences" file that UserPreferencesHelper also opens, so clear() in either helper wipes
 * both helpers' keys. checkNotificationPermission drives the notification keys: it consumes a
 * first-run flag and sets a welcome flag for that run only. It counts openings while no opening
 * prompt is pending and re-arms the prompt on every sixth. Because apply() updates the in-memory
 * values at once, each step reads what the previous step wrote.
 */
package com.pritalia.datas.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.pritalia.injection.ApplicationContext;

import javax.inject.Inject;

public class RelaunchPreferencesHelper {

    private static final String PREF_FILE_NAME = "userPreferences";

    // Notification value

    private static final String NOTIFICATION_FIRST_RUN = "NotifFirstRun";
    private static final String NOTIFICATION_NB_OPENING = "NotifNbOpenings";
    private static final String NOTIFICATION_DISPLAY_OPENING = "NotifDisplayOpening";
    private static final String NOTIFICATION_DISPLAY_WELCOME = "NotifDisplayWelcome";

    private static final String SMARTPARK_FIRST_RUN = "SmartparkFirstRun";
    private static final String SMARTPARK_NB_OPENING = "SmartparkNbOpenings";
    private static final String SMARTPARK_ITINERARY_STARTED = "SmartparkItineraryStarted";

    private final SharedPreferences mPref;

    @Inject
    public RelaunchPreferencesHelper(@ApplicationContext Context context) {
        mPref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    // Notification

    public void setNotificationFirstRun(boolean notificationFirstRun) {
        mPref.edit()
                .putBoolean(NOTIFICATION_FIRST_RUN, notificationFirstRun)
                .apply();
    }

    public boolean getNotificationFirstRun() {
        // Defaults to true, so a missing key means first run; resetNotificationPreferences returns
        // to that state.
        return mPref.getBoolean(NOTIFICATION_FIRST_RUN, true);
    }

    public void incrementNotificationNbOpening() {
        int nb = mPref.getInt(NOTIFICATION_NB_OPENING, 0);
        nb++;
        mPref.edit()
                .putInt(NOTIFICATION_NB_OPENING, nb)
                .apply();
    }

    public void resetNotificationNbOpening() {
        mPref.edit()
                .putInt(NOTIFICATION_NB_OPENING, 0)
                .apply();
    }

    public int getNotificationNbOpening() {
        return mPref.getInt(NOTIFICATION_NB_OPENING, 0);
    }

    public void setNotificationDisplayOpening(boolean notificationDisplayOpening) {
        mPref.edit()
                .putBoolean(NOTIFICATION_DISPLAY_OPENING, notificationDisplayOpening)
                .apply();
    }

    public boolean getNotificationDisplayOpening() {
        return mPref.getBoolean(NOTIFICATION_DISPLAY_OPENING, false);
    }

    public void setNotificationDisplayWelcome(boolean notificationDisplayWelcome) {
        mPref.edit()
                .putBoolean(NOTIFICATION_DISPLAY_WELCOME, notificationDisplayWelcome)
                .apply();
    }

    public boolean getNotificationDisplayWelcome() {
        return mPref.getBoolean(NOTIFICATION_DISPLAY_WELCOME, false);
    }

    /**
     * Removing the keys rather than writing values lets each getter fall back to its default:
     * first run true, count 0, both display flags false.
     */
    public void resetNotificationPreferences() {
        remove(NOTIFICATION_FIRST_RUN);
        remove(NOTIFICATION_NB_OPENING);
        remove(NOTIFICATION_DISPLAY_OPENING);
        remove(NOTIFICATION_DISPLAY_WELCOME);
    }

    /**
     * Meant to run once per opening. On the first call, first run is true, so it is cleared and
     * both display flags are set. Display opening is now true, so nothing is counted. The count is
     * 0 and 0 % 6 == 0, which sets display opening again.
     */
    public void checkNotificationPermission() {
        if (getNotificationFirstRun()) {
            setNotificationFirstRun(false);
            setNotificationDisplayOpening(true);
            setNotificationDisplayWelcome(true);
        } else {
            // Welcome stays true only for the run that consumed the first-run flag.
            setNotificationDisplayWelcome(false);
        }

        // Openings are counted only while display opening is false, that is, after some caller has
        // cleared it. Starting from a count of 0, the sixth such call brings it to 6 and re-arms
        // display opening.
        if (!getNotificationDisplayOpening()) {
            incrementNotificationNbOpening();
        }

        // A count of 0 also passes, so display opening is set whenever the counter sits at 0.
        if ((getNotificationNbOpening() % 6) == 0) {
            setNotificationDisplayOpening(true);
        }
    }

    // Smartpark
    public void setSmartparkFirstRun(boolean smartparkFirstRun) {
        mPref.edit()
                .putBoolean(SMARTPARK_FIRST_RUN, smartparkFirstRun)
                .apply();
    }

    public boolean getSmartparkFirstRun() {
        // Unlike the notification first-run flag, this one defaults to false.
        return mPref.getBoolean(SMARTPARK_FIRST_RUN, false);
    }

    public void incrementSmartparkNbOpening() {
        int nb = mPref.getInt(SMARTPARK_NB_OPENING, 0);
        nb++;
        mPref.edit()
                .putInt(SMARTPARK_NB_OPENING, nb)
                .apply();
    }

    public void resetSmartparkNbOpening() {
        mPref.edit()
                .putInt(SMARTPARK_NB_OPENING, 0)
                .apply();
    }

    public int getSmartparkNbOpening() {
        return mPref.getInt(SMARTPARK_NB_OPENING, 0);
    }

    public void setSmartparkItineraryStarted(int smartparkItineraryStarted) {
        mPref.edit()
                .putInt(SMARTPARK_ITINERARY_STARTED, smartparkItineraryStarted)
                .apply();
    }

    public void resetSmartparkItineraryStarted() {
        mPref.edit()
                .putInt(SMARTPARK_ITINERARY_STARTED, 0)
                .apply();
    }

    public int getSmartparkItineraryStarted() {
        // Returns -1 when never written, while reset writes 0, so callers can tell "never set"
        // from "reset".
        return mPref.getInt(SMARTPARK_ITINERARY_STARTED, -1);
    }

    public void clear() {
        mPref.edit()
                .clear()
                .apply();
    }

    public void remove(String key) {
        mPref.edit().remove(key).apply();
    }
}
