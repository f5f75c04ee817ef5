/*
 * Verifies what Analytics sends to Firebase: the session start, screen views with their previous
 * screen, tracked events, and the user and device fields joined to each of them. Events are read
 * back from the Robolectric log under the tag "FirebaseAnalytics", and each printed message is
 * parsed into a map of its parameters. The first test drives the real shell against a MallBackend.
 * The others reset the Analytics singleton and call it directly, changing the signed-in user and
 * the shadowed device services between calls.
 */
package com.pritalia.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import com.google.android.gms.iid.InstanceID;
import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.datas.bean.User;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.map.PrescriptorsMapFragment;
import com.pritalia.ui.fragment.stores.StoreDetailFragment;
import com.pritalia.webservice.WebserviceUrlBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
// The app starts when the test first asks for it, after the back end is up
@LazyApplication(LazyLoad.ON)
public class AnalyticsTest {

    /**
     * Clears the static user so that a member signed in by one test does not change the login
     * fields of the next.
     */
    @After
    public void signOut() {
        ContainerActivity.setUser(null);
    }

    @Test
    public void sessionScreenViewsAndScreenEventsGoToFirebase() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            ContainerActivity activity = AppHost.launch();
            // The shell's resume starts the session once the splash has set the device id
            AppHost.waitFor(() -> !firebaseEvents("applicationStart").isEmpty());
            Map<String, String> start = firebaseEvents("applicationStart").get(0);
            assertEquals("splashscreen", start.get("screenName"));
            assertEquals("carrousel", start.get("appName"));
            // The session's deviceId must equal the one WebserviceUrlBuilder holds, which the
            // splash sets before the event is sent.
            assertEquals(WebserviceUrlBuilder.getDeviceId(), start.get("deviceId"));
            assertEquals("1", start.get("centerId"));

            AppHost.openMenu(activity, "stores");
            Map<String, String> list = last("screenView");
            assertEquals("stores/all", list.get("screenName"));
            // The previous screen is the session start's screenName, because the stores list is
            // the first screen view after the splash.
            assertEquals("splashscreen", list.get("previousScreen"));
            assertEquals("not logged", list.get("loginStatusConnectOption"));

            // The wait needs both the fragment and its screen view, because until the detail view
            // is logged, last("screenView") still returns the list's view.
            activity.goToURL("carrousel://detail?target=store&storeId=s-bellerive", true);
            AppHost.waitFor(() -> activity.getCurrentFragment() instanceof StoreDetailFragment
                    && "store/details/bellerive".equals(last("screenView").get("screenName")));
            Map<String, String> detail = last("screenView");
            assertEquals("stores/all", detail.get("previousScreen"));
            // shopId keeps the raw id from the link, while the screen name and the event label use
            // "bellerive".
            assertEquals("s-bellerive", detail.get("shopId"));

            // The directions button reports the map use before opening the map
            activity.findViewById(R.id.footer_map_button).performClick();
            Map<String, String> geolocate = last("trackEvent");
            assertEquals("map", geolocate.get("eventCategory"));
            assertEquals("geolocate", geolocate.get("eventAction"));
            assertEquals("store_bellerive", geolocate.get("eventLabel"));
            // The map fragment is checked after the event, so this shows that the click both
            // logged the event and navigated.
            assertEquals(PrescriptorsMapFragment.class, activity.getCurrentFragment().getClass());
        } finally {
            AppHost.stop(backend);
        }
    }

    @Test
    public void theLoyaltyBundleNamesTheSignedInMemberElseTheInstall() throws Exception {
        // Resets the singleton first, so this instance takes the current application's context.
        Analytics analytics = freshAnalytics();
        analytics.productViewed();
        Map<String, String> anonymous = last("trackEvent");
        assertEquals("not logged", anonymous.get("loginStatusConnectOption"));
        // With no user, crmId falls back to the install's InstanceID and the member ids are left
        // out.
        assertEquals(InstanceID.getInstance(RuntimeEnvironment.getApplication()).getId(), anonymous.get("crmId"));
        assertFalse(anonymous.containsKey("fidId") || anonymous.containsKey("gigyaId"));

        User user = new User();
        user.setCustomerId("4521");
        user.setGigyaId("G-77Ab");
        user.setOrigin("Facebook");
        ContainerActivity.setUser(user);
        analytics.productViewed();
        Map<String, String> member = last("trackEvent");
        // Customer id "4521" is left-padded with zeros to eight characters, giving "00004521", for
        // both crmId and fidId. The gigya id is lower-cased, and origin "Facebook" becomes
        // "logged_facebook".
        assertEquals("00004521", member.get("crmId"));
        assertEquals("00004521", member.get("fidId"));
        assertEquals("g-77ab", member.get("gigyaId"));
        assertEquals("logged_facebook", member.get("loginStatusConnectOption"));
    }

    @Test
    public void theNetworkBundleFollowsTheDeviceAndEventFieldsFollowTheCall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Analytics analytics = freshAnalytics();
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The network fields are read from these shadowed GPS and Bluetooth states.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        analytics.mapItinerary("Walk", "Store", "Bellerive");
        Map<String, String> first = last("trackEvent");
        assertEquals("push notification status on", first.get("pushNotificationStatus"));
        assertEquals("geolocation on device on", first.get("geolocationOptInStatusDevice"));
        assertEquals("geolocation in-app on", first.get("geolocationOptInStatusApp"));
        assertEquals("bluetooth on", first.get("bluetoothStatus"));
        // wifiName is whatever SSID the shadowed WifiManager reports, in lower case.
        assertEquals(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID().toLowerCase(),
                first.get("wifiName"));
        assertEquals("out-of-mall", first.get("geolocationStatus"));
        // The arguments are lower-cased and joined with underscores: "Walk" becomes "go_walk", and
        // "Store" and "Bellerive" become "store_bellerive".
        assertEquals("go_walk", first.get("eventAction"));
        assertEquals("store_bellerive", first.get("eventLabel"));
        // No value is passed, so eventValue is left out rather than sent as zero.
        assertFalse(first.containsKey("eventValue"));
        // A usage is counted once per process
        assertEquals("1", first.get("mapEngagedUsageCount"));

        // Turning GPS and Bluetooth off between two calls shows that the status fields are read
        // again on every event.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        analytics.mapGeoLocation("Store", "Bellerive");
        Map<String, String> second = last("trackEvent");
        assertEquals("geolocation on device off", second.get("geolocationOptInStatusDevice"));
        assertEquals("bluetooth off", second.get("bluetoothStatus"));
        assertEquals("geolocate", second.get("eventAction"));
        // A second map event from the same Analytics instance reports 0.
        assertEquals("0", second.get("mapEngagedUsageCount"));

        analytics.screenView("Offers/All", "Offers");
        analytics.screenView("Offers/Filters", "Offers");
        Map<String, String> view = last("screenView");
        // Screen names are lower-cased, and previousScreen is the name of the screen view logged
        // before.
        assertEquals("offers/filters", view.get("screenName"));
        assertEquals("offers/all", view.get("previousScreen"));
        // Screen views carry the same device and login fields as tracked events.
        assertTrue(view.containsKey("bluetoothStatus") && view.containsKey("loginStatusConnectOption"));
    }

    /** A new process's Analytics: the singleton keeps the context of its first caller. */
    private static Analytics freshAnalytics() throws Exception {
        // sInstance is a private static field reached through reflection. Setting it to null makes
        // getInstance build a new instance.
        Field instance = Analytics.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        return Analytics.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Fails the test when no event of this name was logged, so callers can read fields without
     * null checks. Since the list is oldest first, the last entry is the newest.
     */
    private static Map<String, String> last(String name) {
        List<Map<String, String>> events = firebaseEvents(name);
        assertFalse("no " + name + " event", events.isEmpty());
        return events.get(events.size() - 1);
    }

    /**
     * The events of this name the Firebase stand-in has logged in this test, oldest first, each
     * with its parameters as the stand-in printed them ("name Bundle[{key=value, ...}]").
     */
    public static List<Map<String, String>> firebaseEvents(String name) {
        List<Map<String, String>> events = new ArrayList<>();
        String prefix = name + " Bundle[{";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // Only messages in the printed Bundle form are parsed, and the "}]" check makes
            // cutting the last two characters safe.
            if (item.msg.startsWith(prefix) && item.msg.endsWith("}]")) {
                Map<String, String> params = new LinkedHashMap<>();
                String body = item.msg.substring(prefix.length(), item.msg.length() - 2);
                // Splits only at a ", " that is followed by letters and "=", so a value that
                // itself holds ", " stays whole. For example, "a=x, y, b=2" gives a="x, y" and
                // b="2".
                for (String pair : body.split(", (?=[A-Za-z]+=)")) {
                    int equals = pair.indexOf('=');
                    // Pieces with no '=' or with an empty key are skipped. The LinkedHashMap keeps
                    // the printed order.
                    if (equals > 0) {
                        params.put(pair.substring(0, equals), pair.substring(equals + 1));
                    }
                }
                events.add(params);
            }
        }
        return events;
    }
}
