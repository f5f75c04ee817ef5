package com.pritalia.ui.fragment.smartpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.pritalia.AppHost;
import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.service.ActivityRecognitionService;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.map.MapScreens;
import com.telmeno.smartparksample.smartpark.SPNotificationManager;
import com.telmeno.smartparksample.smartpark.SPService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * SmartPark from the app's start: the positioning core's stand-in replays a visit by car (wake-up
 * near the mall, the car park entered, a spot, a walk to the mall); the system's part (starting
 * the services the app asks for, activity recognition) is played by the test.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SmartParkFragmentTest {

    /**
     * notification() looks up SmartPark's notification only under this id, so it has to match the
     * id the notification is posted with.
     */
    private static final int NOTIFICATION_ID = 8084;

    private MallBackend mBackend;
    private ContainerActivity mActivity;
    private Application mApp;
    /**
     * Controller of the running SPService, or null while the app has none running. Only
     * runServices sets and clears it.
     */
    private ServiceController<SPService> mSpService;
    /**
     * Start id for each startCommand delivery, incremented before every one, so the deliveries are
     * numbered 1, 2, 3 and so on.
     */
    private int mStartId;

    @Before
    public void start() throws Exception {
        // The map screens' backend, stopped in the @After method whatever the outcome.
        mBackend = MapScreens.start();
        mActivity = AppHost.launch();
        mApp = mActivity.getApplication();
        // The user allowed the location on an earlier run
        mApp.getSharedPreferences("userPreferences", Context.MODE_PRIVATE).edit().putBoolean("HasEnabledLocation", true).commit();
    }

    @After
    public void stop() throws Exception {
        MapScreens.stop(mBackend);
    }

    @Test
    public void arrivingByCarStartsSmartParkAndParkingLocatesTheCar() throws Exception {
        // Opening SmartPark enables the wake-up on the site and saves the map's parking spots
        SmartParkFragment smartPark = open("carrousel://menu?target=smartPark");
        // The assertion message is the whole stored string, so a failure shows what was actually
        // saved. Each spot entry ends with a semicolon.
        assertTrue(prefs().getString(Const.PARKING_LOTS, ""), prefs().getString(Const.PARKING_LOTS, "")
                .contains("P1-002:P1-002:4.8316:45.757:-4.0:-1;"));
        // Only floor -1 has parking here, stored in the same semicolon-terminated form.
        assertEquals("-1;", prefs().getString(Const.FLOORS_WITH_PARKING, null));

        // Near the mall the wake-up starts SmartPark; entering the car park welcomes the driver
        walk(() -> mSpService != null);
        walk(() -> notification() != null);
        assertEquals(mActivity.getString(R.string.notifications_your_car_may_be_located),
                notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Before any position is found, the suggested position reads "unknown", not null.
        assertEquals("unknown", prefs().getString(Const.SMARTPARK_SUGGESTED_POSITION, null));

        // Driving, then on foot once the car stands on its spot
        detect(DetectedActivity.IN_VEHICLE, 80);
        // The longitude is compared for exact equality, so it must match the replayed value to the
        // last digit.
        walk(() -> SPService.lastLocationReceived != null && SPService.lastLocationReceived.getLongitude() == 4.83160);
        // Switching to ON_FOOT after the car stopped lets SmartPark settle on the spot the car
        // last stood on.
        detect(DetectedActivity.ON_FOOT, 60);
        walk(() -> "P1-002".equals(prefs().getString(Const.SMARTPARK_SUGGESTED_POSITION, null)));
        Notification located = notification();
        // The big text is the located-car string followed by a new line, the level, and the spot
        // id.
        assertEquals(mActivity.getString(R.string.notifications_your_car_is_located_with_param) + "\nNiveau -1, P1-002",
                located.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void theCarLocatedNotificationShowsTheSpotToConfirmAndTheWayBackToIt() throws Exception {
        // The map's spots are known once SmartPark was opened; then the car is located on P1-002
        open("carrousel://menu?target=smartPark");
        // Calls the notifier directly with a fix close to P1-002, skipping the replay. This works
        // only because opening SmartPark saved the parking spots first.
        new SPNotificationManager(mApp).notifyOnCarParked(at(4.83161, 45.75702, -4));

        // Launching a new activity with the notification's saved intent stands in for tapping it.
        ContainerActivity shell = AppHost.launch(tap(notification()));
        SmartParkFragment smartPark = loaded(shell);
        // Waits until exactly one spot is selected, then checks it is the one closest to the fix.
        AppHost.waitFor(() -> smartPark.getSelectedEmplacementsIds() != null && smartPark.getSelectedEmplacementsIds().size() == 1);
        assertEquals("P1-002", smartPark.getSelectedEmplacementsIds().get(0));
        assertEquals(View.VISIBLE, button(smartPark, R.id.btn_ok).getVisibility());
        button(smartPark, R.id.btn_ok).performClick();
        // OK turns the suggestion into the saved position and records the parking time.
        assertEquals("P1-002", prefs().getString(Const.SMARTPARK_SAVED_POSITION, null));
        assertTrue(prefs().contains(Const.PARKED_TIME));

        // Home offers the saved car in place of SmartPark
        ContainerActivity home = AppHost.launch();
        List<String> titles = homeMenuTitles(home);
        assertTrue(titles.toString(), titles.contains("Ma voiture") && !titles.contains("SmartPark"));

        // Its menu entry guides back to the car
        home.goToURL("carrousel://menu?target=smartPark", true);
        SmartParkFragment back = loaded(home);
        AppHost.waitFor(() -> button(back, R.id.btn_ok).isShown());
        button(back, R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.label_smartpark_itinerary_parking_spot),
                ((TextView) back.getView().findViewById(R.id.place_end)).getText().toString());
    }

    @Test
    public void cancelDropsTheSuggestedSpotOrForgetsTheSavedOne() throws Exception {
        open("carrousel://menu?target=smartPark");
        new SPNotificationManager(mApp).notifyOnCarParked(at(4.83161, 45.75702, -4));
        // Cancel on a suggestion removes it and leaves no saved position either.
        SmartParkFragment suggested = loaded(AppHost.launch(tap(notification())));
        button(suggested, R.id.btn_cancel).performClick();
        assertFalse(prefs().contains(Const.SMARTPARK_SUGGESTED_POSITION));
        assertFalse(prefs().contains(Const.SMARTPARK_SAVED_POSITION));

        // Seeds a saved car directly; commit writes it before the fragment reads it.
        prefs().edit().putString(Const.SMARTPARK_SAVED_POSITION, "P2-001").putLong(Const.PARKED_TIME, System.currentTimeMillis()).commit();
        SmartParkFragment saved = open("carrousel://menu?target=smartPark");
        button(saved, R.id.btn_cancel).performClick();
        assertFalse(prefs().contains(Const.SMARTPARK_SAVED_POSITION));
        assertFalse(prefs().contains(Const.PARKED_TIME));
        // With the car forgotten, the OK button is hidden.
        assertEquals(View.GONE, button(saved, R.id.btn_ok).getVisibility());
    }

    // region helpers

    private SharedPreferences prefs() {
        // The same preferences file the app and SPService use. Every assertion in the tests reads
        // through here.
        return mApp.getSharedPreferences(Const.SMARTPARK_PREFERENCES, Context.MODE_MULTI_PROCESS);
    }

    private SmartParkFragment open(String url) throws Exception {
        mActivity.goToURL(url, true);
        return loaded(mActivity);
    }

    private static SmartParkFragment loaded(ContainerActivity activity) throws Exception {
        // MapScreens.shown waits until the activity shows a SmartParkFragment and the floors
        // condition holds, then returns the fragment.
        return MapScreens.shown(activity, SmartParkFragment.class, MapScreens::floorsListed);
    }

    private static View button(SmartParkFragment smartPark, int id) {
        return smartPark.getView().findViewById(id);
    }

    private static Location at(double longitude, double latitude, double altitude) {
        // The provider name is only a label on the fix; only longitude, latitude and altitude are
        // set.
        Location location = new Location("nao");
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        location.setAltitude(altitude);
        return location;
    }

    /** SmartPark's notification, null while none is posted. */
    private Notification notification() {
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null while nothing is posted under NOTIFICATION_ID, which is what lets walk()
        // wait on it.
        return shadowOf(manager).getNotification(NOTIFICATION_ID);
    }

    private static Intent tap(Notification notification) {
        // Reads the intent saved in the notification's PendingIntent, so the test can launch it
        // itself.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** Activity recognition's result, as Play Services hands it to the app's service. */
    private void detect(int type, int confidence) throws Exception {
        // Clears earlier logs, so the wait below can only match the line this detection writes.
        ShadowLog.clear();
        // The recognition result travels as a Parcelable extra on the start intent of
        // ActivityRecognitionService.
        Intent intent = new Intent(mApp, ActivityRecognitionService.class).putExtra(
                "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT",
                new ActivityRecognitionResult(new DetectedActivity(type, confidence), System.currentTimeMillis(), SystemClock.elapsedRealtime()));
        // Builds a new service instance on every call and delivers one start command with start id
        // 1.
        Robolectric.buildService(ActivityRecognitionService.class, intent).create().startCommand(0, 1);
        // The expected log ending mirrors the service's wording. Any type other than IN_VEHICLE is
        // expected as "On Foot".
        String seen = (type == DetectedActivity.IN_VEHICLE ? "In Vehicle" : "On Foot") + ", confidence : " + confidence;
        // The log line under the Papertrail tag shows the service has handled this result, which a
        // plain idle would not confirm.
        AppHost.waitFor(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Papertrail")) {
                if (item.msg.endsWith(seen)) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Plays the replay on, running the SmartPark service the app starts and stops as the system would. */
    private void walk(Callable<Boolean> condition) throws Exception {
        // runServices is passed as the per-step callback, so the service starts and stops the app
        // requests are carried out while the replay advances.
        MapScreens.walk(400, condition, this::runServices);
    }

    private void runServices() {
        Intent intent;
        // Drains every start request. Only SPService is run; requests for other services are
        // dropped.
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            if (SPService.class.getName().equals(intent.getComponent().getClassName())) {
                // The service is created only once, so later starts reach the same instance, as
                // they would reach a running service.
                if (mSpService == null) {
                    mSpService = Robolectric.buildService(SPService.class, intent).create();
                }
                mSpService.withIntent(intent).startCommand(0, ++mStartId);
                // Runs the work each start posted before the next request is handled.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // A stop request destroys the service and clears the controller, so the next start builds
        // a new instance.
        while ((intent = shadowOf(mApp).getNextStoppedService()) != null) {
            if (SPService.class.getName().equals(intent.getComponent().getClassName()) && mSpService != null) {
                mSpService.destroy();
                mSpService = null;
            }
        }
    }

    /**
     * Reads the titles of both home menu rows, in row order.
     */
    private static List<String> homeMenuTitles(ContainerActivity activity) {
        List<String> titles = new ArrayList<>();
        for (int line : new int[]{R.id.homepage_menu_line1, R.id.homepage_menu_line2}) {
            ViewGroup row = (ViewGroup) activity.findViewById(line);
            for (int i = 0; i < row.getChildCount(); i++) {
                titles.add(((TextView) row.getChildAt(i).findViewById(R.id.menu_title)).getText().toString());
            }
        }
        return titles;
    }

    // endregion
}
