/*
 * One end-to-end test of the meet-me flow. Two customers of the mall back end follow the same
 * geolocated event: one in the signed-in app, and one through direct HTTP calls and a socket.io
 * connection. The app opens the map and waits until it shows followers. The second socket then
 * listens for contact positions while the replay is walked, and sends a position of its own, which
 * must show as a marker and on the floor panel. The finally block closes both sockets and clears
 * positioning, the back end and the sign-in, whatever fails.
 */
package com.pritalia.ui.fragment.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pritalia.AppHost;
import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.service.GeolocationService;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.utils.GigyaManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** The hosts of the geolocated event on the map of a signed-in customer who follows it (meet-me), through the position socket. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PrescriptorsMapMeetMeTest {

    @Test
    public void followersOfTheGeolocatedEventShareTheirPositionsThroughThePositionSocket() throws Exception {
        // The map lies on shared storage, so storage is mounted before the back end and the app
        // start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MallBackend backend = AppHost.startBackend();
        // Stays null until a socket is made, so finally disconnects only a socket that exists.
        Socket hugo = null;
        try {
            AppHost.forgetIndoorLocation();
            ContainerActivity activity = AppHost.launchSignedIn(backend, "claire.martin@example.com", "Carrousel1");
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            // The app customer's authorization and session token come from the app's own storage
            // after sign-in.
            follow(backend, "1001", activity.getSharedPreferences(Const.FID_SHARED_PREF, Context.MODE_PRIVATE)
                    .getString(Const.FID_SHARED_PREF_AUTHORIZATION, null), GigyaManager.getInstance(activity).getSessionToken());
            // Hugo, signed in on his own phone through his social network, follows the same event
            JsonObject hugoSession = post(backend, "/ws/v2/customer/socialConnect/login",
                    "{\"gigyaId\":\"uid-hugo-bernard\",\"origin\":\"facebook\",\"email\":\"hugo.bernard@example.com\",\"centerID\":1}",
                    "gigyaToken", "token", "gigyaSecret", "secret").getAsJsonObject("session");
            // The second customer's credentials come from the session object in the login
            // response.
            follow(backend, "1002", hugoSession.get("authorization").getAsString(), hugoSession.get("gtoken").getAsString());

            activity.goToURL("carrousel://menu?target=map", true);
            AppHost.waitFor(() -> activity.getCurrentFragment() instanceof PrescriptorsMapFragment
                    && ((PrescriptorsMapFragment) activity.getCurrentFragment()).isMapLoaded);
            PrescriptorsMapFragment map = (PrescriptorsMapFragment) activity.getCurrentFragment();
            // showPrescriptors is read by reflection and polled until it is true.
            AppHost.waitFor(() -> (Boolean) field(map, PrescriptorsMapFragment.class, "showPrescriptors"));

            // Hugo's phone on the position socket
            IO.Options options = new IO.Options();
            // Websocket transport only, so the client does not start with HTTP polling.
            options.transports = new String[]{"websocket"};
            hugo = IO.socket(activity.getString(R.string.conf_pritalia_websocket_host) + "?customerId=1002", options);
            // Copy-on-write because socket events arrive on the client's threads while the test
            // thread reads the list.
            List<String> hugoHears = new CopyOnWriteArrayList<>();
            hugo.on("contact-positions", arguments -> hugoHears.add(arguments[0].toString()));
            hugo.connect();

            // Claire walks: each fix her app emits reaches the back end (longitude as x, latitude as y) and Hugo
            walk(() -> hugoHears.stream().anyMatch(positions -> positions.contains("\"userId\":1001")));
            // The first position the back end received is the app customer's; x and y carry
            // longitude and latitude, near 4.832 and 45.757.
            JsonObject sent = backend.getReceived("position").get(0);
            assertEquals("1001", sent.get("customerId").getAsString());
            assertEquals(4.832, sent.getAsJsonObject("position").get("x").getAsDouble(), 0.002);
            assertEquals(45.757, sent.getAsJsonObject("position").get("y").getAsDouble(), 0.001);
            assertTrue(sent.getAsJsonObject("position").get("onSocialMap").getAsBoolean());

            // Hugo's phone sends him on the first floor: his marker shows on Claire's map
            hugo.emit("position", new JSONObject("{\"x\":4.83258,\"y\":45.75729,\"z\":4,\"precision\":3,\"onSocialMap\":true}"));
            // The field is declared on PlanFragment, hence the explicit owner. The map is polled
            // live for the second customer's id.
            Map<?, ?> markers = (Map<?, ?>) field(map, PlanFragment.class, "mAvatarPoints");
            AppHost.waitFor(() -> markers.containsKey("1002"));

            // The floor panel pictures him on his floor only
            map.getView().findViewById(R.id.btn_floor_selector).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup floors = (ViewGroup) map.getView().findViewById(R.id.map_footer_floors);
            for (int i = 0; i < floors.getChildCount(); i++) {
                View floor = floors.getChildAt(i);
                String name = ((Button) floor.findViewById(R.id.floor_button)).getText().toString();
                // Only the floor labelled 1 shows a follower, the floor the emitted position is
                // expected to fall on.
                assertEquals(name, "1".equals(name) ? View.VISIBLE : View.GONE,
                        floor.findViewById(R.id.floor_prescriptor_container).getVisibility());
            }
        } finally {
            if (hugo != null) {
                hugo.disconnect();
            }
            // The app's position socket is closed as well, so it does not outlive the test.
            GeolocationService.getInstance().disconnectWebSocket();
            AppHost.forgetIndoorLocation();
            AppHost.stop(backend);
            AppHost.signOut();
        }
    }

    /** The customer follows the event, as the event's "participate" button asks the back end. */
    private static void follow(MallBackend backend, String customerId, String authorization, String gtoken) throws Exception {
        // Gtoken carries the session token with a Bearer prefix; Authorization carries the raw
        // authorization value.
        post(backend, "/ws/v2/customer/" + customerId + "/geolocatedEvent", "{\"eventId\":\"n-chasse-tresor\"}",
                "Authorization", authorization, "Gtoken", "Bearer " + gtoken);
    }

    /** The response of an orchestrator call (null when it has none); fails unless its status is a success. */
    private static JsonObject post(MallBackend backend, String path, String body, String... headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.getBaseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // Headers alternate name and value; an odd count throws on the last name.
        for (int i = 0; i < headers.length; i += 2) {
            connection.setRequestProperty(headers[i], headers[i + 1]);
        }
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // getInputStream throws on an HTTP error status, so the check below only sees the
        // envelope's own status.
        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            JsonObject envelope = new JsonParser().parse(reader).getAsJsonObject();
            // Any envelope status from 200 to 299 passes, because integer division by 100 gives 2:
            // 201 / 100 = 2, while 302 / 100 = 3 fails.
            assertTrue(envelope.toString(), envelope.get("status").getAsInt() / 100 == 2);
            // A missing or non-object response gives an empty object, never null.
            return envelope.get("response") instanceof JsonObject ? envelope.getAsJsonObject("response") : new JsonObject();
        }
    }

    /** Lets the positioning replay run (its clock is the main looper's) while the sockets work. */
    private static void walk(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // idleFor only runs the main looper, so the short sleep gives the socket threads time
            // between clock steps.
            Thread.sleep(10);
        }
        // Checked once more after the loop, so the step that made it true still passes.
        assertTrue(condition.call());
    }

    private static Object field(Object target, Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
