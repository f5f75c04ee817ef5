package com.pritalia.ui.fragment.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pritalia.AppHost;
import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.stores.StoreDetailFragment;
import com.renlevex.VisioSample.VgMyConfigPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PrescriptorsMapFragmentTest {

    private MallBackend mBackend;
    private ContainerActivity mActivity;

    @Before
    public void start() throws Exception {
        // The map is installed on the device's shared storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mBackend = AppHost.startBackend();
        mActivity = AppHost.launch();
    }

    @After
    public void stop() {
        mBackend.stop();
    }

    @Test
    public void menuMapInstallsTheBundledMapAndListsItsFloors() throws Exception {
        PrescriptorsMapFragment map = open("carrousel://menu?target=map");
        String config = mActivity.getSharedPreferences("preferenceFile", Context.MODE_PRIVATE).getString("vg_config_xml", "");
        assertTrue(config, config.endsWith("EmbeddedMaps/carrousel_20240101/vg_config.xml"));
        assertEquals(Arrays.asList("1", "0", "-1"), floorButtons(map));
        // The centre's initial floor, the ground floor
        assertEquals(1, map.currentFloor);
    }

    @Test
    public void storeDirectionsAndServiceGoOpenTheMapOnTheirPlace() throws Exception {
        mActivity.goToURL("carrousel://detail?target=store&storeId=s-pages", true);
        AppHost.waitFor(() -> mActivity.getCurrentFragment() instanceof StoreDetailFragment
                && mActivity.findViewById(R.id.footer_map_button) != null);
        AppHost.waitFor(() -> mActivity.findViewById(R.id.footer_map_button).performClick());
        PrescriptorsMapFragment map = loaded();
        AppHost.waitFor(() -> map.getSelectedEmplacementsIds() != null && map.getSelectedEmplacementsIds().size() == 1);
        assertEquals("B101", map.getSelectedEmplacementsIds().get(0));
        assertEquals(2, map.currentFloor);

        mActivity.goToURL("carrousel://detail?target=service&serviceid=sv-consigne", true);
        AppHost.waitFor(() -> mActivity.getCurrentFragment() != map && mActivity.findViewById(R.id.goButton) != null);
        AppHost.waitFor(() -> mActivity.findViewById(R.id.goButton).performClick());
        PrescriptorsMapFragment serviceMap = loaded();
        AppHost.waitFor(() -> serviceMap.getSelectedEmplacementsIds() != null && serviceMap.getSelectedEmplacementsIds().size() == 1);
        assertEquals("S003", serviceMap.getSelectedEmplacementsIds().get(0));
        assertEquals(0, serviceMap.currentFloor);
    }

    @Test
    public void aNewerMapListedByTheBackEndIsDownloadedCheckedAndOffered() throws Exception {
        PrescriptorsMapFragment map = open("carrousel://menu?target=map");
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mActivity.getString(R.string.map_requestDownloadMapConfirmation), shadowOf(offer).getMessage().toString());
        assertEquals("20240601", mActivity.getSharedPreferences("RenleVex", Context.MODE_PRIVATE).getString("current_map", null));

        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> mActivity.getSharedPreferences("appPreferences", Context.MODE_PRIVATE).getBoolean("isMapUpdated", true) == false);
        VgMyConfigPreferences saved = VgMyConfigPreferences.getFromPreferences(mActivity);
        assertEquals("20240601", saved.mVersion);
        assertTrue(saved.mConfigurationFile, saved.mConfigurationFile.endsWith("RemoteMaps/carrousel_20240601/carrousel_20240601/vg_config.xml"));
        assertEquals(Arrays.asList("1", "0", "-1"), floorButtons(map));
    }

    @Test
    public void tappingAPlaceShowsItsStoreAndItsDetails() throws Exception {
        PrescriptorsMapFragment map = open("carrousel://menu?target=map&placeId=B001");
        AppHost.waitFor(() -> map.getSelectedEmplacementsIds() != null && map.getSelectedEmplacementsIds().size() == 1);
        tapCentre(map);
        // A store's dialog shows its logo and its opening hours
        AppHost.waitFor(() -> map.getView().findViewById(R.id.dialog_details) != null
                && map.getView().findViewById(R.id.dialog_details).isShown());
        assertTrue(map.getView().findViewById(R.id.dialog_logo).isShown());
        String schedule = ((TextView) map.getView().findViewById(R.id.dialog_schedule)).getText().toString();
        assertTrue(schedule, schedule.startsWith(map.retrieveStoreByLocation("B001").getSchedules().get(0)));

        map.getView().findViewById(R.id.dialog_details).performClick();
        AppHost.waitFor(() -> mActivity.getCurrentFragment() instanceof StoreDetailFragment);
        assertEquals("s-bellerive", mActivity.getCurrentFragment().getArguments().getString(Const.STORE_ID_KEY));
    }

    @Test
    public void filteringByACategoryColoursItsStoresPlaces() throws Exception {
        PrescriptorsMapFragment map = open("carrousel://menu?target=map");
        assertTrue(shadowOf(mActivity).clickMenuItem(R.id.actionbar_filter));
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup categories = (ViewGroup) map.getView().findViewById(R.id.categories_list);
        for (int i = 0; i < categories.getChildCount(); i++) {
            View row = categories.getChildAt(i);
            if ("Sport".equals(((TextView) row.findViewById(R.id.category_name)).getText().toString())) {
                row.performClick();
            }
        }
        map.getView().findViewById(R.id.filter_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Élan Sport's place
        assertEquals("B005", map.getArguments().getString("MAP_PLACE_KEY"));
        assertEquals("B005", map.getSelectedEmplacementsIds().get(0));
        assertEquals(1, map.currentFloor);
    }

    // region helpers

    private PrescriptorsMapFragment open(String url) throws Exception {
        mActivity.goToURL(url, true);
        return loaded();
    }

    /** The map screen once its map is loaded and its floor panel filled. */
    private PrescriptorsMapFragment loaded() throws Exception {
        AppHost.waitFor(() -> mActivity.getCurrentFragment() instanceof PrescriptorsMapFragment
                && ((PrescriptorsMapFragment) mActivity.getCurrentFragment()).isMapLoaded
                && ((ViewGroup) mActivity.getCurrentFragment().getView().findViewById(R.id.map_footer_floors)).getChildCount() > 0);
        return (PrescriptorsMapFragment) mActivity.getCurrentFragment();
    }

    private static List<String> floorButtons(PlanFragment map) {
        ViewGroup floors = (ViewGroup) map.getView().findViewById(R.id.map_footer_floors);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < floors.getChildCount(); i++) {
            names.add(((Button) floors.getChildAt(i).findViewById(R.id.floor_button)).getText().toString());
        }
        return names;
    }

    private static void tapCentre(PlanFragment map) {
        View surface = map.getView().findViewById(R.id.visio_mapview);
        float x = surface.getWidth() / 2f;
        float y = surface.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // endregion
}
