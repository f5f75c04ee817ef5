/*
 * Checks the parking screen. It is reached through the "haschildren" sub-menu, and each zone's row
 * is compared with the zone name and the free-place count the back end serves. The expected rows
 * come from fetching the parking endpoint directly and formatting each count with the same plurals
 * resource. A pull-to-refresh is then simulated through the layout's private listener, and the
 * test checks that the spinner shows, clears, and leaves as many rows as before.
 */
package com.pritalia.ui.fragment.infosPratiques;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ParkingFragmentTest {

    @Test
    public void theParkingSubMenuListsTheFreePlacesOfEachZoneAndPullToRefreshEnds() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            ContainerActivity activity = AppHost.launch();
            // Opens the sub-menu list, then clicks whichever entry is named "Parkings".
            AppHost.openMenu(activity, "haschildren");
            ViewGroup subMenu = (ViewGroup) activity.findViewById(R.id.your_mall_list);
            for (int i = 0; i < subMenu.getChildCount(); i++) {
                TextView name = (TextView) subMenu.getChildAt(i).findViewById(R.id.menu_name);
                if ("Parkings".equals(name.getText().toString())) {
                    name.performClick();
                }
            }
            // Runs the fragment transaction the click posted, so the current fragment is the
            // parking screen.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(ParkingFragment.class, activity.getCurrentFragment().getClass());

            ListView list = (ListView) activity.findViewById(R.id.parking_listView);
            // The rows come in only after the back end answers.
            AppHost.waitFor(() -> list.getCount() > 0);
            List<String> served = new ArrayList<>();
            JsonArray zones = new JsonParser().parse(new InputStreamReader(
                    new URL(backend.getBaseUrl() + "/rest/v1/center/carrousel/parking?v=1").openStream(), StandardCharsets.UTF_8)).getAsJsonArray();
            for (JsonElement zone : zones) {
                JsonObject parking = zone.getAsJsonObject();
                int places = parking.get("places").getAsInt();
                served.add(parking.get("zone").getAsString() + "|"
                        + activity.getResources().getQuantityString(R.plurals.parking_free_places, places, places));
            }
            assertEquals(served, rows(list));

            // The user pulls the list down: the spinner shows until the list is loaded again
            SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.refresh_layout);
            pull(refresh);
            // True at once, because pull sets the spinner itself before calling the listener.
            assertTrue(refresh.isRefreshing());
            AppHost.waitFor(() -> !refresh.isRefreshing());
            // Only the row count is compared after the refresh, not the text of the rows.
            assertEquals(served.size(), rows(list).size());
        } finally {
            AppHost.stop(backend);
        }
    }

    /** What a pull past the threshold does: the spinner shows and the screen's listener runs. */
    private static void pull(SwipeRefreshLayout refresh) throws Exception {
        // Reads a private field of the support library by name. If that field is renamed, this
        // throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // A real pull shows the spinner before calling the listener, so the same order is kept
        // here.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    private static List<String> rows(ListView list) {
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.parking_zone)).getText() + "|"
                    + ((TextView) list.getChildAt(i).findViewById(R.id.parking_place)).getText());
        }
        return rows;
    }
}
