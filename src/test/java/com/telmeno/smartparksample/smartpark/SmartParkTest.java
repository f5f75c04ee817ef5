package com.telmeno.smartparksample.smartpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.pritalia.AppHost;
import com.pritalia.service.ActivityRecognitionService;
import com.pritalia.standin.MallBackend;
import com.telmeno.models.GeofenceTransition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.concurrent.TimeUnit;

/** SmartPark's rules: when it pushes, when a parked car counts, what starts and stops it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SmartParkTest {

    private MallBackend mBackend;
    private Application mApp;
    private SmartPark mSmartPark;

    @Before
    public void start() throws Exception {
        // The same backend instance is handed back to AppHost.stop in stop(), so it is kept in a
        // field.
        mBackend = AppHost.startBackend();
        // The indoor location is cleared both before and after each test, so no test inherits one
        // left by another.
        AppHost.forgetIndoorLocation();
        mApp = AppHost.launch().getApplication();
        mSmartPark = SmartPark.getInstance(mApp);
    }

    @After
    public void stop() throws Exception {
        AppHost.forgetIndoorLocation();
        AppHost.stop(mBackend);
    }

    @Test
    public void theWelcomeIsPushedAtMostOnceInFiveHoursAndNotOnceTheMallWasEnteredToday() {
        event(SPService.EVENT_ENTER_PARKING, "");
        assertTrue(takeNotification());
        // This entry comes within five hours of the first push, so nothing is posted.
        event(SPService.EVENT_ENTER_PARKING, "");
        assertTrue(!takeNotification());

        // Setting the last push six hours back puts it outside the five-hour window, so the next
        // entry is pushed again; commit() writes it before the event is sent.
        prefs().edit().putLong("lastEnterParkPushTime", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(6)).commit();
        event(SPService.EVENT_ENTER_PARKING, "");
        assertTrue(takeNotification());

        // Entering the mall stops SmartPark for the day: a later car park entry is not pushed
        prefs().edit().putLong("lastEnterParkPushTime", 0).commit();
        // With the push time zeroed just above, the five-hour rule alone would allow the next
        // push. The silence at the end can therefore only come from this mall entry.
        event(SPService.EVENT_ENTER_MALL, true);
        assertTrue(prefs().contains("lastEnterMallTime"));
        // getNextStoppedService pops the oldest recorded stop, which must be SmartPark's own
        // service.
        assertEquals(SPService.class.getName(), shadowOf(mApp).getNextStoppedService().getComponent().getClassName());
        event(SPService.EVENT_ENTER_PARKING, "");
        assertTrue(!takeNotification());
    }

    @Test
    public void onlyDrivingThenWalkingAfterEnteringTheParkStopsTheTracking() throws Exception {
        // Tracking has to be started first, so that the activity results below reach it.
        mSmartPark.start();
        // On foot with no car park entered
        activity(DetectedActivity.ON_FOOT, 60);
        assertNull(stopTracking());

        event(SPService.EVENT_ENTER_PARKING, "");
        // Below their thresholds, driving and walking are not seen
        activity(DetectedActivity.IN_VEHICLE, 40);
        // Together with 41 and 21 below, these values show that driving counts only above 40
        // confidence and walking only above 20.
        activity(DetectedActivity.ON_FOOT, 20);
        assertNull(stopTracking());
        // Walking with no driving seen before it is not parking
        activity(DetectedActivity.ON_FOOT, 60);
        assertNull(stopTracking());
        activity(DetectedActivity.IN_VEHICLE, 41);
        activity(DetectedActivity.ON_FOOT, 21);
        // The order matters: enough driving, then enough walking, both after the car park entry.
        assertNotNull(stopTracking());

        // Leaving the beacon area forgets the car park entry
        event(SPService.EVENT_ENTER_PARKING, "");
        // After the beacon exit, walking alone no longer finds a car park entry to pair with.
        mSmartPark.onExitBeaconArea();
        activity(DetectedActivity.ON_FOOT, 60);
        assertNull(stopTracking());
    }

    @Test
    public void theCarsPlaceIsPushedAfterTheParkEntryAndAtMostOnceInFiveHours() {
        // A parkedTime a day old is outside the five-hour window, so the first car location below
        // is pushed and the second, at 150, is not.
        prefs().edit().putLong("parkedTime", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)).commit();
        event(SPService.EVENT_ENTER_PARKING, "");
        // The park entry posts the welcome; taking it here clears it, so the check below sees only
        // the car-place push.
        assertTrue(takeNotification());
        event(SPService.EVENT_CAR_PARKED_LOCATION, new Location("nao"));
        assertTrue(takeNotification());
        event(SPService.EVENT_CAR_PARKED_LOCATION, new Location("nao"));
        assertTrue(!takeNotification());
    }

    @Test
    public void enteringTheGpsAreaStartsSmartParkAndLeavingItDoesNotStopIt() throws Exception {
        mSmartPark.setApiKey("replay");
        mSmartPark.enable();
        // Runs the main-looper tasks that enable() posted before the queue of started services is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Each call pops one started service, so this loop empties the queue and the next read
        // returns only what the geofence starts.
        while (shadowOf(mApp).getNextStartedService() != null) {
            // services of the map and the sync
        }

        geofence(1);
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(SPService.ACTION_START_GEOFENCING, started.getAction());

        // Leaving the GPS area leaves it running (the car may still be parked there)
        geofence(2);
        // Null means no service was stopped by the exit transition.
        assertNull(shadowOf(mApp).getNextStoppedService());
    }

    // region helpers

    private SharedPreferences prefs() {
        // Tests read and edit SmartPark's timestamps here directly, always through commit() so a
        // value is stored before the next synchronous event.
        return mApp.getSharedPreferences("smartparkPreferences", Context.MODE_MULTI_PROCESS);
    }

    private void event(String name, Object value) {
        Intent intent = new Intent(SPService.SMARTPARK_EVENTS);
        // The extra's type follows the value's class; anything other than Boolean, Location or
        // String fails on the String cast.
        if (value instanceof Boolean) {
            intent.putExtra(name, (Boolean) value);
        } else if (value instanceof Location) {
            intent.putExtra(name, (Location) value);
        } else {
            intent.putExtra(name, (String) value);
        }
        // sendBroadcastSync runs the receivers on this thread before it returns, so the assertions
        // right after see their effects.
        LocalBroadcastManager.getInstance(mApp).sendBroadcastSync(intent);
    }

    /** True when SmartPark posted a notification since the last call. */
    private boolean takeNotification() {
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow lists notifications still posted; cancelAll empties it, so the next call
        // reports only newer ones.
        boolean posted = !shadowOf(manager).getAllNotifications().isEmpty();
        manager.cancelAll();
        return posted;
    }

    /** The next stop_tracking the SmartPark service was asked for, null if none. */
    private Intent stopTracking() {
        Intent intent;
        // Each call removes the intent it returns, so any other starts queued before the stop are
        // dropped as well.
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            if (SPService.ACTION_STOP_TRACKING.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    /** Activity recognition's result, as Play Services hands it to the app's service. */
    private void activity(int type, int confidence) {
        Intent intent = new Intent(mApp, ActivityRecognitionService.class).putExtra(
                "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT",
                new ActivityRecognitionResult(new DetectedActivity(type, confidence), System.currentTimeMillis(), SystemClock.elapsedRealtime()));
        // A fresh service instance is built and run for every result.
        handle(Robolectric.buildService(ActivityRecognitionService.class, intent));
    }

    /** Runs an intent service until its worker is done, then what it posted. */
    private static void handle(ServiceController<? extends IntentService> service) {
        // IntentService hands the intent to its worker thread and stops itself once the worker has
        // handled it.
        service.create().startCommand(0, 1);
        // Waits at most 5000 ms; if the worker has not finished by then, the method goes on
        // without failing.
        long end = System.currentTimeMillis() + 5000;
        while (!shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        // Runs whatever the worker posted to the main looper, such as broadcasts or notifications.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GPS wake-up geofence transition from Play Services (1 enter, 2 exit). */
    private void geofence(int transition) {
        // Only the transition extra is set: 1 enter or 2 exit, as the helper's own comment says.
        handle(Robolectric.buildService(GeofenceTransition.class, new Intent(mApp, GeofenceTransition.class)
                .putExtra("com.google.android.location.intent.extra.transition", transition)));
    }

    // endregion
}
