/*
 * Stores display and prompt state in the "userPreferences" file shared with
 * RelaunchPreferencesHelper, so clear() here also removes that helper's keys. Several reads have
 * side effects. The interstitial checks advance or reset counters, and firstLaunchSmartmap and
 * getRatingFirstRun mark themselves as seen, so a second call gives a different answer. The
 * geolocated-event keys form a small state machine: an event id, a visit count that -1 disables,
 * and flags cleared when the event changes. incrementEventCount moves it forward and
 * shouldDisplayEventInterstitial consumes it.
 */
package com.pritalia.datas.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.pritalia.helper.Logger;
import com.pritalia.injection.ApplicationContext;

import javax.inject.Inject;

public class UserPreferencesHelper {

    private static final Logger LOGGER = Logger.getLogger(UserPreferencesHelper.class);

    private static final String PREF_FILE_NAME = "userPreferences";

    private static final String BARCODE_ORIENTATION = "barcodeOrientation";
    public static final int BARCODE_ORIENTATION_VERTICAL = 0;
    public static final int BARCODE_ORIENTATION_HORIZONTAL = 1;

    private static final String SMART_PARK_LAUNCH_COUNT = "SmartParkLaunchCount";
    private static final String SMART_PARK_INTERSTITIAL_DISPLAYED = "SmartParkInterstitialDisplayed";
    private static final String SMART_PARK_LAUNCHED = "SmartParkLaunched";

    private static final String SMART_MAP_LAUNCH_COUNT = "SmartMapLaunchCount";
    private static final String SMART_MAP_INTERSTITIAL_DISPLAYED = "SmartMapInterstitialDisplayed";
    private static final String SMART_MAP_LAUNCHED = "SmartMapLaunched";

    private static final String GEOLOCATED_EVENT_ID = "GeolocatedEventId";
    private static final String GEOLOCATED_EVENT_COUNT = "GeolocatedEventCount";
    private static final String FIRST_LAUNCH_SMART_MAP = "SmartMapFirstLaunch";
    private static final String GEOLOCATED_EVENT_PARTICIPATE = "GeolocatedEventParticipate";

    private static final String RATING_FIRST_LAUNCH = "RatingFirstLaunch";
    private static final String RATING_DONE = "RatingDone";
    private static final String RATING_VERSION_NUMBER = "RatingVersionNumber";
    private static final String RATING_COUNTER = "RatingCounter";
    private static final String HAS_ENABLED_LOCATION = "HasEnabledLocation";

    private final SharedPreferences mPref;

    @Inject
    public UserPreferencesHelper(@ApplicationContext Context context) {
        mPref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    public int getBarcodeOrientation() {
        // Falls back to horizontal when unset; setBarcodeOrientation stores any int without
        // checking it against the two constants.
        return mPref.getInt(BARCODE_ORIENTATION, BARCODE_ORIENTATION_HORIZONTAL);
    }

    public void setBarcodeOrientation(int barcodeOrientation) {
        mPref.edit()
                .putInt(BARCODE_ORIENTATION, barcodeOrientation)
                .apply();
    }

    /**
     * Shows on one launch in three. The stored counter cycles 0, 1, 2, 0, and the method returns
     * true when it read 0, so from a fresh install the first, fourth and seventh calls return
     * true. Taking the modulo on write keeps the stored value within 0..2.
     */
    public boolean shouldDisplaySmartMapInterstitial() {
        int launchCount = mPref.getInt(SMART_MAP_LAUNCH_COUNT, 0);
        mPref.edit()
                .putInt(SMART_MAP_LAUNCH_COUNT, (launchCount + 1) % 3)
                .apply();
        return launchCount % 3 == 0;
    }

    public boolean wasSmartMapLaunched() {
        return mPref.getBoolean(SMART_MAP_LAUNCHED, false);
    }

    public void setSmartMapLaunched() {
        mPref.edit()
                .putBoolean(SMART_MAP_LAUNCHED, true)
                .apply();
    }

    public void resetSmartMapLaunched() {
        mPref.edit()
                .putBoolean(SMART_MAP_LAUNCHED, false)
                .apply();
    }

    public boolean wasSmartMapInterstitialDisplayed() {
        return mPref.getBoolean(SMART_MAP_INTERSTITIAL_DISPLAYED, false);
    }

    public void setSmartMapInterstitialDisplayed() {
        mPref.edit()
                .putBoolean(SMART_MAP_INTERSTITIAL_DISPLAYED, true)
                .apply();
    }

    public void resetSmartMapInterstitialDisplayed() {
        mPref.edit()
                .putBoolean(SMART_MAP_INTERSTITIAL_DISPLAYED, false)
                .apply();
    }

    /**
     * The same one-in-three rotation as the smart map check, on its own counter.
     */
    public boolean shouldDisplaySmartParkInterstitial() {
        int launchCount = mPref.getInt(SMART_PARK_LAUNCH_COUNT, 0);
        mPref.edit()
                .putInt(SMART_PARK_LAUNCH_COUNT, (launchCount + 1) % 3)
                .apply();
        return launchCount % 3 == 0;
    }

    public boolean wasSmartParkLaunched() {
        return mPref.getBoolean(SMART_PARK_LAUNCHED, false);
    }

    public void setSmartParkLaunched() {
        mPref.edit()
                .putBoolean(SMART_PARK_LAUNCHED, true)
                .apply();
    }

    public void resetSmartParkLaunched() {
        mPref.edit()
                .putBoolean(SMART_PARK_LAUNCHED, false)
                .apply();
    }

    public boolean wasSmartParkInterstitialDisplayed() {
        return mPref.getBoolean(SMART_PARK_INTERSTITIAL_DISPLAYED, false);
    }

    public void setSmartParkInterstitialDisplayed() {
        mPref.edit()
                .putBoolean(SMART_PARK_INTERSTITIAL_DISPLAYED, true)
                .apply();
    }

    public void resetSmartParkInterstitialDisplayed() {
        mPref.edit()
                .putBoolean(SMART_PARK_INTERSTITIAL_DISPLAYED, false)
                .apply();
    }

    public String getGeolocatedEventId() {
        // "EventIdNotFound" marks that no event is stored; incrementEventCount compares against
        // it.
        return mPref.getString(GEOLOCATED_EVENT_ID, "EventIdNotFound");
    }

    public void setGeolocatedEventId(String eventId) {
        // Only a change of event resets the count to 0, so setting the current id again keeps its
        // progress.
        if (!getGeolocatedEventId().equals(eventId)) {
            mPref.edit()
                    .putString(GEOLOCATED_EVENT_ID, eventId)
                    .apply();
            mPref.edit()
                    .putInt(GEOLOCATED_EVENT_COUNT, 0)
                    .apply();
        }
    }

    public boolean shouldDisplayEventInterstitial() {
        boolean displayEvent = false;

        // Reads -1 when the count is unset or disabled, which never reaches 3. Once the count
        // reaches 3, this returns true a single time and restarts counting from 0.
        if (mPref.getInt(GEOLOCATED_EVENT_COUNT, -1) >= 3) {
            displayEvent = true;
            mPref.edit()
                    .putInt(GEOLOCATED_EVENT_COUNT, 0)
                    .apply();
        }

        return displayEvent;
    }

    /**
     * Handles three cases. Same event as stored: the count goes up by one unless it is -1. No
     * event stored yet, or a different event that is in range: an in-range call clears the
     * first-launch and participate keys, then adopts the new id with count 0, while an
     * out-of-range call with nothing stored does nothing. A different event out of range: those
     * keys are cleared and the count set to -1, keeping the old id. Example: stored "A" with count
     * 2, then ("A", false) gives 3, and shouldDisplayEventInterstitial then returns true and
     * resets the count to 0.
     */
    public void incrementEventCount(String eventName, boolean inRangeFromEvent) {
        if (getGeolocatedEventId()
                .equals(eventName)) {
            int eventCount = mPref.getInt(GEOLOCATED_EVENT_COUNT, -1);
            // A count of -1 means counting has stopped; adopting a new id or calling
            // removeFirstLaunchSmartmap lifts it by writing 0.
            if (eventCount > -1) {
                mPref.edit()
                        .putInt(GEOLOCATED_EVENT_COUNT, (eventCount + 1))
                        .apply();
            }
        } else if (getGeolocatedEventId()
                .equals("EventIdNotFound") || inRangeFromEvent) {
            if (inRangeFromEvent) {
                remove(FIRST_LAUNCH_SMART_MAP);
                remove(GEOLOCATED_EVENT_PARTICIPATE);
                setGeolocatedEventId(eventName);
            }
        } else {
            remove(FIRST_LAUNCH_SMART_MAP);
            mPref.edit()
                    .putInt(GEOLOCATED_EVENT_COUNT, -1)
                    .apply();
            remove(GEOLOCATED_EVENT_PARTICIPATE);
        }
    }

    /**
     * Returns true only when the key is absent, then writes it. It is therefore true once, until
     * removeFirstLaunchSmartmap or incrementEventCount removes the key again. Only the key's
     * presence matters; its stored value is never read.
     */
    public boolean firstLaunchSmartmap() {
        boolean firstLaunch = false;
        if (!mPref.contains(FIRST_LAUNCH_SMART_MAP)) {
            firstLaunch = true;
            mPref.edit()
                    .putBoolean(FIRST_LAUNCH_SMART_MAP, true)
                    .apply();
        }
        return firstLaunch;
    }

    /**
     * Also re-enables event counting by writing 0 over a possible -1.
     */
    public void removeFirstLaunchSmartmap() {
        mPref.edit()
                .putInt(GEOLOCATED_EVENT_COUNT, 0)
                .apply();
        remove(FIRST_LAUNCH_SMART_MAP);
    }

    /**
     * Despite the getter name, this writes: it returns true on the first call ever and false after
     * that, until the key is removed or the file cleared.
     */
    public boolean getRatingFirstRun() {
        boolean firstLaunch = false;
        if (!mPref.contains(RATING_FIRST_LAUNCH)) {
            firstLaunch = true;
            mPref.edit()
                    .putBoolean(RATING_FIRST_LAUNCH, true)
                    .apply();
        }
        return firstLaunch;
    }

    public void setRatingDone(boolean ratingDone) {
        mPref.edit()
                .putBoolean(RATING_DONE, ratingDone)
                .apply();
    }

    public boolean getRatingDone() {
        return mPref.getBoolean(RATING_DONE, false);
    }

    public void setAppVersion(int appversionNumber) {
        mPref.edit()
                .putInt(RATING_VERSION_NUMBER, appversionNumber)
                .apply();
    }

    public int getAppVersion() {
        return mPref.getInt(RATING_VERSION_NUMBER, 0);
    }

    public void setRatingCounter(int appCounter) {
        mPref.edit()
                .putInt(RATING_COUNTER, appCounter)
                .apply();
    }

    public int getRatingCounter() {
        return mPref.getInt(RATING_COUNTER, 0);
    }

    public boolean hasEnabledLocation() {
        return mPref.getBoolean(HAS_ENABLED_LOCATION, false);
    }

    public void setEnabledLocation() {
        mPref.edit()
                .putBoolean(HAS_ENABLED_LOCATION, true)
                .apply();
    }

    /**
     * Clears the whole shared file, including RelaunchPreferencesHelper's keys.
     */
    public void clear() {
        mPref.edit()
                .clear()
                .apply();
    }

    public void remove(String key) {
        mPref.edit().remove(key).apply();
    }
}
