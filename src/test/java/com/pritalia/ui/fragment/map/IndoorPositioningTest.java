/*
 * Plays the positioning core's replay of a visit by car against the map and the rest of the app.
 * start() brings up the back end, launches the app, turns Bluetooth on and grants fine location
 * before any test opens the map. stop() shuts the back end. Each test opens the map through a deep
 * link, then walk() advances the replay until a condition holds. Alerts are collected both from a
 * GeolocationService listener and from the app's broadcast. Power-mode changes are read back from
 * the log under the tag NAOLocationHandle.
 */
package com.pritalia.ui.fragment.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Looper;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.service.GeolocationService;
import com.pritalia.service.telmeno.NaoServiceProvider;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The positioning core (its stand-in replays a visit by car) feeding the map and the app. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class IndoorPositioningTest {

    private MallBackend mBackend;
    private ContainerActivity mActivity;

    @Before
    public void start() throws Exception {
        mBackend = MapScreens.start();
        mActivity = AppHost.launch();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stop() throws Exception {
        MapScreens.stop(mBackend);
    }

    @Test
    public void positionsAndAlertsReachTheMapAndTheAppAndThePowerFollowsTheScreen() throws Exception {
        // heard is filled by the in-process listener and broadcast by the intent receiver, so
        // comparing both shows that each alert reached both paths.
        final List<String> heard = new ArrayList<>();
        final List<String> broadcast = new ArrayList<>();
        mActivity.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Other intents on the same action without an ALERT extra are ignored.
                if (intent.hasExtra(GeolocationService.ALERT)) {
                    broadcast.add(intent.getStringExtra(GeolocationService.ALERT));
                }
            }
        }, new IntentFilter(GeolocationService.BROADCAST + "." + mActivity.getString(R.string.app_scheme)));
        GeolocationService.getInstance().registerListener(new GeolocationListener() {
            @Override
            public void onStatusChanged(TNAOFIXSTATUS status) {
            }

            @Override
            public void onAlertChanged(String alert) {
                heard.add(alert);
            }

            @Override
            public void onLocationChanged(Location location) {
            }
        });

        mActivity.goToURL("carrousel://menu?target=map", true);
        // The map counts as ready only once it is loaded and its floors are listed, so the first
        // fix has something to be drawn on.
        PrescriptorsMapFragment map = MapScreens.shown(mActivity, PrescriptorsMapFragment.class,
                shown -> shown.isMapLoaded && MapScreens.floorsListed(shown));

        // The first fix, in the car park: the user's marker, no error shown
        walk(() -> map.userCurrentLocation != null);
        // Altitude -4 is the car-park level of the first fix; the delta of 0 asks for an exact
        // match.
        assertEquals(-4, map.userCurrentLocation.getAltitude(), 0);
        assertEquals(TNAOFIXSTATUS.NAO_FIX_AVAILABLE, GeolocationService.getInstance().getLastStatus());
        // mAvatarPoints is private, so it is read by reflection. The walk goes on until its map
        // holds the notConnected key.
        walk(() -> ((Map<?, ?>) field(map, "mAvatarPoints")).containsKey("notConnected"));
        assertEquals(View.GONE, map.redPicto.getVisibility());

        // Screen off in the car park, then on again
        walk(() -> heard.contains("ENTER_PARK"));
        // The log is cleared so powerModes sees only the modes set by this pause and resume.
        ShadowLog.clear();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(mActivity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(mActivity);
        // Idling runs the work posted by pause and resume, so both mode changes are logged before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> modes = powerModes();
        // Only the ends are checked: LOW first, from the pause, and HIGH last, from the resume.
        // Entries in between are allowed.
        assertEquals("power mode LOW", modes.get(0));
        assertEquals("power mode HIGH", modes.get(modes.size() - 1));

        // Leaving the site: every alert was heard and broadcast, and the map tells the fix is lost
        walk(() -> heard.contains("EXIT_SITE"));
        List<String> alerts = Arrays.asList("ENTER_SITE", "ENTER_PARK", "enter_mall", "ENTER_ART_FONTAINE", "EXIT_SITE");
        // LinkedHashSet drops repeats but keeps first-heard order. For example, ENTER_SITE,
        // ENTER_SITE, ENTER_PARK becomes ENTER_SITE, ENTER_PARK, so an alert fired several times
        // still matches the list once.
        assertEquals(alerts, new ArrayList<>(new LinkedHashSet<>(heard)));
        assertEquals(alerts, new ArrayList<>(new LinkedHashSet<>(broadcast)));
        // Once EXIT_SITE is heard, the user's location is cleared and the red pictogram shows.
        assertEquals(null, map.userCurrentLocation);
        assertEquals(View.VISIBLE, map.redPicto.getVisibility());
    }

    @Test
    public void anArtPieceAlertPostsItsNotificationOnceADay() throws Exception {
        mActivity.goToURL("carrousel://menu?target=map", true);
        MapScreens.shown(mActivity, PrescriptorsMapFragment.class, shown -> shown.isMapLoaded);

        // The replay passes by the fountain
        walk(() -> GeolocationService.getInstance().getLastAlert().startsWith("ENTER_ART"));
        AppHost.waitFor(() -> artNotification() != null);
        assertEquals("La Fontaine aux oiseaux", artNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Another piece the same day is not pushed; once that day is over it is (a day ends at 6:00)
        notifications().cancelAll();
        NaoServiceProvider.getInstance().sendAlert("ENTER_ART_VITRAIL");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(artNotification());
        // Moving the stored push time two days back puts it before the current day whatever the
        // hour, so the same alert is now pushed.
        mActivity.getSharedPreferences("smartartPreferences", Context.MODE_MULTI_PROCESS).edit()
                .putLong("smartArtPushTimestamp", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2)).commit();
        NaoServiceProvider.getInstance().sendAlert("ENTER_ART_VITRAIL");
        AppHost.waitFor(() -> artNotification() != null);
        assertEquals("Vitrail des saisons", artNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    private NotificationManager notifications() {
        return (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The smart-art push, null while none is posted. */
    private Notification artNotification() {
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        // The last posted notification is the newest one; an empty list gives null.
        return posted.isEmpty() ? null : posted.get(posted.size() - 1);
    }

    /** The power modes the location handle was given, in order. */
    private static List<String> powerModes() {
        List<String> modes = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NAOLocationHandle")) {
            // Other messages under the same tag are skipped.
            if (item.msg.startsWith("power mode")) {
                modes.add(item.msg);
            }
        }
        return modes;
    }

    /** Plays the replay on until the condition holds. */
    private static void walk(Callable<Boolean> condition) throws Exception {
        // Passes MapScreens.walk the number 400 and an action that does nothing.
        MapScreens.walk(400, condition, () -> { });
    }

    private static Object field(PlanFragment map, String name) throws Exception {
        // getDeclaredField finds only fields declared on PlanFragment itself. The lookup works for
        // the PrescriptorsMapFragment passed in because the field is read through its PlanFragment
        // type.
        Field field = PlanFragment.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(map);
    }
}
