package com.pritalia.ui.fragment.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pritalia.AppHost;
import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.utils.GigyaManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** The hosts of the geolocated event on the map of a signed-in customer who follows it (meet-me). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PrescriptorsMapMeetMeTest {

    @Test
    public void aFollowerOfTheGeolocatedEventSeesWhereItsHostsAre() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MallBackend backend = AppHost.startBackend();
        try {
            ContainerActivity activity = AppHost.launchSignedIn(backend, "claire.martin@example.com", "Carrousel1");
            follow(backend, activity, "1001", "n-chasse-tresor");

            activity.goToURL("carrousel://menu?target=map", true);
            AppHost.waitFor(() -> activity.getCurrentFragment() instanceof PrescriptorsMapFragment
                    && ((PrescriptorsMapFragment) activity.getCurrentFragment()).isMapLoaded);
            PrescriptorsMapFragment map = (PrescriptorsMapFragment) activity.getCurrentFragment();
            AppHost.waitFor(() -> (Boolean) field(map, PrescriptorsMapFragment.class, "showPrescriptors"));

            // What the position socket's "contact-positions" event hands to the map: Hugo on the first floor
            map.onContactsPositionReceived("{\"positions\":[{\"userId\":1002,\"position\":{\"x\":4.83258,\"y\":45.75729,\"z\":4}}]}");
            Map<?, ?> markers = (Map<?, ?>) field(map, PlanFragment.class, "mAvatarPoints");
            AppHost.waitFor(() -> markers.containsKey("1002"));

            // The floor panel pictures him on his floor only
            map.getView().findViewById(R.id.btn_floor_selector).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup floors = (ViewGroup) map.getView().findViewById(R.id.map_footer_floors);
            for (int i = 0; i < floors.getChildCount(); i++) {
                View floor = floors.getChildAt(i);
                String name = ((Button) floor.findViewById(R.id.floor_button)).getText().toString();
                assertEquals(name, "1".equals(name) ? View.VISIBLE : View.GONE,
                        floor.findViewById(R.id.floor_prescriptor_container).getVisibility());
            }
        } finally {
            AppHost.signOut();
            backend.stop();
        }
    }

    /** The customer follows the event, as the event's "participate" button asks the back end. */
    private static void follow(MallBackend backend, ContainerActivity context, String customerId, String eventId) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.getBaseUrl() + "/ws/v2/customer/" + customerId + "/geolocatedEvent").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Authorization", context.getSharedPreferences(Const.FID_SHARED_PREF, Context.MODE_PRIVATE)
                .getString(Const.FID_SHARED_PREF_AUTHORIZATION, null));
        connection.setRequestProperty("Gtoken", "Bearer " + GigyaManager.getInstance(context).getSessionToken());
        connection.getOutputStream().write(("{\"eventId\":\"" + eventId + "\"}").getBytes(StandardCharsets.UTF_8));
        assertTrue(connection.getResponseCode() == 200);
        connection.getInputStream().close();
    }

    private static Object field(Object target, Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
