/*
 * Tests of PrescriptorsMapFragment against the mall back end. Each test launches the container
 * activity, reaches the map by URL or from a store or service page, and waits in loaded until the
 * map, floor panel and stores are ready. It then drives the screen through views, menu items,
 * simulated taps and sensor events. Time-driven work such as the positioning replay, dialogs and
 * routing moves forward on the main looper through AppHost.waitFor, explicit idle calls or walk.
 * Some checks read private fields of PlanFragment and VgMyRoutingHelper by reflection.
 */
package com.pritalia.ui.fragment.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pritalia.AppHost;
import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.stores.StoreDetailFragment;
import com.renlevex.VisioSample.Blocks.VgMyRoutingHelper;
import com.renlevex.VisioSample.VgMyConfigPreferences;
import com.renlevex.libVisioMove.VgPointRefPtr;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgStringVector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The application is created lazily, only when a test first needs it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PrescriptorsMapFragmentTest {

    private MallBackend mBackend;
    private ContainerActivity mActivity;

    @Before
    public void start() throws Exception {
        // The order matters: MapScreens.start has to run before the app is launched.
        mBackend = MapScreens.start();
        mActivity = AppHost.launch();
    }

    @After
    public void stop() throws Exception {
        // Runs after failed tests too, so positioning never leaks into the next test.
        MapScreens.stop(mBackend);
    }

    @Test
    public void menuMapInstallsTheBundledMapAndListsItsFloors() throws Exception {
        PrescriptorsMapFragment map = open("carrousel://menu?target=map");
        // The installed map's configuration path is kept under vg_config_xml; the bundled map's
        // lies under EmbeddedMaps.
        String config = mActivity.getSharedPreferences("preferenceFile", Context.MODE_PRIVATE).getString("vg_config_xml", "");
        assertTrue(config, config.endsWith("EmbeddedMaps/carrousel_20240101/vg_config.xml"));
        // Buttons are listed top floor first, and floor indices run the other way: label -1 is
        // index 0, label 0 is index 1 and label 1 is index 2, as the asserts below show.
        assertEquals(Arrays.asList("1", "0", "-1"), floorButtons(map));
        // The centre's initial floor, the ground floor
        assertEquals(1, map.currentFloor);
    }

    @Test
    public void storeDirectionsAndServiceGoOpenTheMapOnTheirPlace() throws Exception {
        mActivity.goToURL("carrousel://detail?target=store&storeId=s-pages", true);
        AppHost.waitFor(() -> mActivity.getCurrentFragment() instanceof StoreDetailFragment
                && mActivity.findViewById(R.id.footer_map_button) != null);
        // The click is retried until performClick returns true, that is until a click listener has
        // run.
        AppHost.waitFor(() -> mActivity.findViewById(R.id.footer_map_button).performClick());
        PrescriptorsMapFragment map = loaded();
        // The selection arrives after the map has loaded, so the test waits for exactly one
        // selected place before reading it.
        AppHost.waitFor(() -> map.getSelectedEmplacementsIds() != null && map.getSelectedEmplacementsIds().size() == 1);
        assertEquals("B101", map.getSelectedEmplacementsIds().get(0));
        // Index 2 is the floor labelled 1.
        assertEquals(2, map.currentFloor);

        mActivity.goToURL("carrousel://detail?target=service&serviceid=sv-consigne", true);
        // Waiting for a fragment other than the first map keeps the old map's views from being
        // found.
        AppHost.waitFor(() -> mActivity.getCurrentFragment() != map && mActivity.findViewById(R.id.goButton) != null);
        AppHost.waitFor(() -> mActivity.findViewById(R.id.goButton).performClick());
        PrescriptorsMapFragment serviceMap = loaded();
        AppHost.waitFor(() -> serviceMap.getSelectedEmplacementsIds() != null && serviceMap.getSelectedEmplacementsIds().size() == 1);
        assertEquals("S003", serviceMap.getSelectedEmplacementsIds().get(0));
        // Index 0 is the floor labelled -1.
        assertEquals(0, serviceMap.currentFloor);
    }

    @Test
    public void aNewerMapListedByTheBackEndIsDownloadedCheckedAndOffered() throws Exception {
        PrescriptorsMapFragment map = open("carrousel://menu?target=map");
        AppHost.waitFor(() -> {
            AlertDialog shown = AppHost.dialogOver(mActivity, AlertDialog.class);
            return shown != null && shown.isShowing();
        });
        AlertDialog offer = AppHost.dialogOver(mActivity, AlertDialog.class);
        assertEquals(mActivity.getString(R.string.map_requestDownloadMapConfirmation), shadowOf(offer).getMessage().toString());
        // By the time the offer is shown, the newer version is already stored under current_map.
        assertEquals("20240601", mActivity.getSharedPreferences("RenleVex", Context.MODE_PRIVATE).getString("current_map", null));

        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The default is true, so the wait holds only once the flag has actually been written as
        // false.
        AppHost.waitFor(() -> mActivity.getSharedPreferences("appPreferences", Context.MODE_PRIVATE).getBoolean("isMapUpdated", true) == false);
        VgMyConfigPreferences saved = VgMyConfigPreferences.getFromPreferences(mActivity);
        assertEquals("20240601", saved.mVersion);
        // The downloaded map's configuration lies under RemoteMaps, unlike the bundled one.
        assertTrue(saved.mConfigurationFile, saved.mConfigurationFile.endsWith("RemoteMaps/carrousel_20240601/carrousel_20240601/vg_config.xml"));
        // The panel is rebuilt from the new map with the same three floors.
        assertEquals(Arrays.asList("1", "0", "-1"), floorButtons(map));
    }

    @Test
    public void tappingAPlaceShowsItsStoreAndItsDetails() throws Exception {
        PrescriptorsMapFragment map = open("carrousel://menu?target=map&placeId=B001");
        AppHost.waitFor(() -> map.getSelectedEmplacementsIds() != null && map.getSelectedEmplacementsIds().size() == 1);
        // Taps the middle of the map view and relies on the selected place being there.
        tapCentre(map);
        // A store's dialog shows its logo and its opening hours
        AppHost.waitFor(() -> map.getView().findViewById(R.id.dialog_details) != null
                && map.getView().findViewById(R.id.dialog_details).isShown());
        assertTrue(map.getView().findViewById(R.id.dialog_logo).isShown());
        String schedule = ((TextView) map.getView().findViewById(R.id.dialog_schedule)).getText().toString();
        // Only the first schedule entry is compared, as a prefix of the shown text.
        assertTrue(schedule, schedule.startsWith(map.retrieveStoreByLocation("B001").getSchedules().get(0)));

        map.getView().findViewById(R.id.dialog_details).performClick();
        AppHost.waitFor(() -> mActivity.getCurrentFragment() instanceof StoreDetailFragment);
        // Clicking the dialog opens the detail page of the store at B001.
        assertEquals("s-bellerive", mActivity.getCurrentFragment().getArguments().getString(Const.STORE_ID_KEY));
    }

    @Test
    public void filteringByACategoryColoursItsStoresPlaces() throws Exception {
        PrescriptorsMapFragment map = open("carrousel://menu?target=map");
        // clickMenuItem returns true only when the activity handled the item; the idle lets the
        // filter panel build its rows.
        assertTrue(shadowOf(mActivity).clickMenuItem(R.id.actionbar_filter));
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup categories = (ViewGroup) map.getView().findViewById(R.id.categories_list);
        // Every row named Sport is clicked, because the loop does not stop at the first.
        for (int i = 0; i < categories.getChildCount(); i++) {
            View row = categories.getChildAt(i);
            if ("Sport".equals(((TextView) row.findViewById(R.id.category_name)).getText().toString())) {
                row.performClick();
            }
        }
        map.getView().findViewById(R.id.filter_button).performClick();
        // Idles so the filter's result reaches the arguments, the selection and the floor before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // Élan Sport's place
        assertEquals("B005", map.getArguments().getString("MAP_PLACE_KEY"));
        assertEquals("B005", map.getSelectedEmplacementsIds().get(0));
        // Index 1 is the floor labelled 0.
        assertEquals(1, map.currentFloor);
    }

    @Test
    public void aFloorButtonShowsItsFloor() throws Exception {
        PrescriptorsMapFragment map = open("carrousel://menu?target=map");
        // The selector is opened and idled before its buttons are clicked.
        map.getView().findViewById(R.id.btn_floor_selector).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        floorButton(map, "-1").performClick();
        // Label -1 is index 0; the selector's text then shows the chosen label.
        AppHost.waitFor(() -> map.currentFloor == 0);
        assertEquals("-1", ((TextView) map.getView().findViewById(R.id.txt_floor_selector)).getText().toString());
    }

    @Test
    public void theCentreButtonFollowsTheUserAndTheCompassTurnsTheirMarker() throws Exception {
        SensorManager sensors = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Sensors, Bluetooth and the location permission are set before the map opens, so
        // positioning and the compass start with the screen.
        shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PrescriptorsMapFragment map = open("carrousel://menu?target=map");
        // The positioning replay's first fix, in the car park: the map follows the user
        walk(() -> map.userCurrentLocation != null && map.geolocState == 2);
        // Looking at another floor stops following; the centre button follows again
        map.getView().findViewById(R.id.btn_floor_selector).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        floorButton(map, "1").performClick();
        // geolocState 2 is following and 1 is not: picking another floor drops it to 1, and the
        // centre button brings it back to 2.
        AppHost.waitFor(() -> map.currentFloor == 2 && map.geolocState == 1);
        map.getView().findViewById(R.id.btn_position_center).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, map.geolocState);
        // The next fix moves the camera over the user, on the user's floor
        walk(() -> {
            // Each check reads the camera again. Its x and y are compared with the fix's longitude
            // and latitude within 0.0002, and the floor must be the layer of the fix's altitude.
            VgPosition camera = map.mSurfaceView.getApplication().editEngine().editCamera().getPosition();
            return map.currentFloor == map.getLayerPositionForAltitude(map.userCurrentLocation.getAltitude())
                    && Math.abs(camera.getMXOrLongitude() - map.userCurrentLocation.getLongitude()) < 0.0002
                    && Math.abs(camera.getMYOrLatitude() - map.userCurrentLocation.getLatitude()) < 0.0002;
        });

        // Lying flat, the phone's top pointing east
        sensorEvent(sensors, Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
        // Gravity on +z and the field's horizontal part on -x put east along the device's y axis,
        // so the marker's azimuth should settle within 1 degree of 90.
        sensorEvent(sensors, Sensor.TYPE_MAGNETIC_FIELD, -30f, 0f, -40f);
        // Read by reflection from PlanFragment; the wait reads its orientation again until the
        // sensor events take effect.
        VgPointRefPtr oriented = (VgPointRefPtr) field(map, "mOrientedMarker");
        AppHost.waitFor(() -> Math.abs(oriented.getOrientation().getMAzimuth() - 90f) < 1f);
    }

    @Test
    public void theOfferFiltersColourTheStoresWithOffersOrPromotions() throws Exception {
        PrescriptorsMapFragment map = open("carrousel://menu?target=map");
        assertTrue(shadowOf(mActivity).clickMenuItem(R.id.actionbar_filter));
        shadowOf(Looper.getMainLooper()).idle();
        TextView classic = (TextView) map.getView().findViewById(R.id.classic);
        TextView fidelity = (TextView) map.getView().findViewById(R.id.fidelity);
        // The pharmacy's promotion; the stores of the served offers
        assertEquals(mActivity.getString(R.string.loyaltycard_filter_current_offers_with_params, 1), classic.getText().toString());
        // The offer filter can only be chosen while enabled, which needs at least one matching
        // store.
        assertTrue(classic.isEnabled());
        // Choosing it narrows the category list before the filter is applied.
        classic.performClick();
        // Only the categories of the stores with a promotion are left to choose from
        assertEquals(1, ((ViewGroup) map.getView().findViewById(R.id.categories_list)).getChildCount());
        map.getView().findViewById(R.id.filter_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // placeIds sorts the coloured ids, so the comparison ignores their order.
        assertEquals(Arrays.asList("B004"), placeIds(map));

        assertTrue(shadowOf(mActivity).clickMenuItem(R.id.actionbar_filter));
        shadowOf(Looper.getMainLooper()).idle();
        // The same views are clicked again: B004 missing from the result below shows that the
        // second click turns the promotion filter back off before fidelity is chosen.
        classic.performClick();
        fidelity.performClick();
        map.getView().findViewById(R.id.filter_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // with the restaurants' (R102)
        assertEquals(Arrays.asList("B001", "B002", "B003", "B005", "B101", "B102", "B103", "R102"), placeIds(map));
    }

    @Test
    public void aRouteFromAShopFoundByNameGivesStepsAcrossFloorsUntilStopped() throws Exception {
        PrescriptorsMapFragment map = open("carrousel://menu?target=map&placeId=B101");
        AppHost.waitFor(() -> map.getSelectedEmplacementsIds() != null && map.getSelectedEmplacementsIds().size() == 1);
        tapCentre(map);
        AppHost.waitFor(() -> map.getView().findViewById(R.id.dialog_itinary) != null
                && map.getView().findViewById(R.id.dialog_itinary).isShown());
        map.getView().findViewById(R.id.dialog_itinary).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The start: a shop searched by name
        ((TextView) map.getView().findViewById(R.id.list_filter)).setText("bell");
        shadowOf(Looper.getMainLooper()).idle();
        ListView shops = (ListView) map.getView().findViewById(R.id.stores_list_lv);
        assertEquals(1, shops.getAdapter().getCount());
        // The row view is built from the adapter and clicked at position 0 with id 0.
        shops.performItemClick(shops.getAdapter().getView(0, null, shops), 0, 0);
        assertEquals("Bellerive", ((TextView) map.getView().findViewById(R.id.place_start)).getText().toString());
        // The end is the place selected on opening, B101, shown by its store name.
        assertEquals("Les Pages", ((TextView) map.getView().findViewById(R.id.place_end)).getText().toString());
        map.getView().findViewById(R.id.go).performClick();

        // From the ground floor to the first: the map shows the route's floors, then its steps
        AppHost.waitFor(() -> map.getView().findViewById(R.id.navigation_pager) != null
                && map.getView().findViewById(R.id.navigation_pager).isShown());
        ViewPager steps = (ViewPager) map.getView().findViewById(R.id.navigation_pager);
        int count = steps.getAdapter().getCount();
        // The route's floors come before its steps, so more than two pages shows that steps
        // follow.
        assertTrue(String.valueOf(count), count > 2);
        assertEquals(0, steps.getCurrentItem());
        map.getView().findViewById(R.id.next_step).performClick();
        AppHost.waitFor(() -> steps.getCurrentItem() == 1);
        map.getView().findViewById(R.id.previous_step).performClick();
        AppHost.waitFor(() -> steps.getCurrentItem() == 0);

        map.getView().findViewById(R.id.close_navigation_step).performClick();
        // Read by reflection; navigationMode is 0 once navigation is closed.
        AppHost.waitFor(() -> (Integer) field(map, "navigationMode") == 0);
    }

    @Test
    public void aRouteFromTheUsersPositionInTheCarParkFollowsThemUntilStopped() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PrescriptorsMapFragment map = open("carrousel://menu?target=map&placeId=B101");
        AppHost.waitFor(() -> map.getSelectedEmplacementsIds() != null && map.getSelectedEmplacementsIds().size() == 1);
        // The replay's first fix, in the car park (later, leaving the site, the user has no position);
        // the map follows the user there, the user looks at the shop's floor again
        walk(() -> map.userCurrentLocation != null);
        map.getView().findViewById(R.id.btn_floor_selector).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        floorButton(map, "1").performClick();
        // The first fix moved the map to the user's floor, so the shop's floor (label 1, index 2)
        // is picked again before the tap.
        AppHost.waitFor(() -> map.currentFloor == 2);
        tapCentre(map);
        AppHost.waitFor(() -> map.getView().findViewById(R.id.dialog_itinary) != null
                && map.getView().findViewById(R.id.dialog_itinary).isShown());
        map.getView().findViewById(R.id.dialog_itinary).performClick();

        // No start to choose: the route runs from the user's position, its floors shown first,
        // then the user in the car park, the destination's floor in blue
        AppHost.waitFor(() -> map.getView().findViewById(R.id.navigation_pager) != null
                && map.getView().findViewById(R.id.navigation_pager).isShown());
        // Navigation opens on the user's floor, index 0 (label -1).
        assertEquals(0, map.currentFloor);
        // The destination's button, label 1, has white text.
        assertEquals(mActivity.getResources().getColor(R.color.WHITE), floorButton(map, "1").getCurrentTextColor());
        // Following the user: one step, the current one, and no next or previous
        ViewPager steps = (ViewPager) map.getView().findViewById(R.id.navigation_pager);
        // Following the user gives a single page, and its first child is the TextView read below.
        assertEquals(1, steps.getAdapter().getCount());
        TextView step = (TextView) steps.getChildAt(0);
        String first = step.getText().toString();
        assertTrue(first, first.startsWith("Départ"));
        // INVISIBLE rather than GONE, so the buttons keep their space in the layout.
        assertEquals(View.INVISIBLE, map.getView().findViewById(R.id.previous_step).getVisibility());
        assertEquals(View.INVISIBLE, map.getView().findViewById(R.id.next_step).getVisibility());
        assertEquals(View.GONE, map.getView().findViewById(R.id.progressbar).getVisibility());
        // The next fix moves the route's start
        walk(() -> !step.getText().toString().equals(first));

        map.getView().findViewById(R.id.close_navigation_step).performClick();
        AppHost.waitFor(() -> (Integer) field(map, "navigationMode") == 0);
    }

    @Test
    public void theArtWalkRunsFromTheUserThroughEveryPieceInTurn() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PrescriptorsMapFragment map = open("carrousel://menu?target=map");
        walk(() -> map.userCurrentLocation != null);
        // Calls the menu handler directly with a fake item instead of going through the action
        // bar; navigationMode becomes 2 for the art walk.
        map.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_smartart));
        AppHost.waitFor(() -> (Integer) field(map, "navigationMode") == 2);

        Field pointsField = VgMyRoutingHelper.class.getDeclaredField("mRoutePoints");
        pointsField.setAccessible(true);
        // The route creator's private point array: element 0 is the user's position, then the
        // pieces' place ids in route order.
        List<Object> points = Arrays.asList((Object[]) pointsField.get(map.mBasicAppController.getRouteCreator()));
        assertTrue(points.get(0) instanceof VgPosition);
        // Elements 1 to 3 are A001, A002 and a null entry; element 12 is A101.
        assertEquals(Arrays.asList("A001", "A002", null), points.subList(1, 4));
        assertEquals("A101", points.get(12));
    }

    // region helpers

    private PrescriptorsMapFragment open(String url) throws Exception {
        mActivity.goToURL(url, true);
        return loaded();
    }

    /**
     * The map screen once its map is loaded, its floor panel filled and its stores known: the
     * stores, restaurants and services come apart from the map and, when they come, fill the
     * filter's categories and load the map again on its default floor.
     */
    private PrescriptorsMapFragment loaded() throws Exception {
        // The check for store B001 waits for the stores, which load apart from the map; without
        // it, a test could read an empty store list.
        return MapScreens.shown(mActivity, PrescriptorsMapFragment.class,
                map -> map.isMapLoaded && MapScreens.floorsListed(map) && map.retrieveStoreByLocation("B001") != null);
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
        // A view with no size yet gets its tap at 0, 0.
        float x = surface.getWidth() / 2f;
        float y = surface.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A DOWN and an UP at the same point 50 ms apart make a tap, and the idle runs whatever
        // the tap posts.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Button floorButton(PlanFragment map, String name) {
        ViewGroup floors = (ViewGroup) map.getView().findViewById(R.id.map_footer_floors);
        for (int i = 0; i < floors.getChildCount(); i++) {
            Button button = (Button) floors.getChildAt(i).findViewById(R.id.floor_button);
            if (name.equals(button.getText().toString())) {
                return button;
            }
        }
        // Fails the test when no button has that label, for instance before the panel is filled.
        throw new AssertionError("No floor " + name);
    }

    /** Runs the app's clock (the positioning replay's delays) until the condition holds. */
    private static void walk(Callable<Boolean> condition) throws Exception {
        // 300 steps of 100 ms, so at most 30 seconds of app clock, with nothing run between steps.
        MapScreens.walk(300, condition, () -> { });
    }

    private static void sensorEvent(SensorManager sensors, int type, float... values) {
        // getDefaultSensor relies on the sensors the compass test added to the manager.
        SensorEvent event = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(type), values).build();
        shadowOf(sensors).sendSensorEventToListeners(event, event.sensor);
        // Idles so that whatever the listeners post runs before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The colored places, sorted. */
    private static List<String> placeIds(PlanFragment map) throws Exception {
        // The native string vector is copied into a Java list so it can be sorted.
        VgStringVector colored = (VgStringVector) field(map, "colorizedPlaceIds");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < colored.size(); i++) {
            ids.add(colored.get(i));
        }
        Collections.sort(ids);
        return ids;
    }

    private static Object field(PlanFragment map, String name) throws Exception {
        // The lookup is always on PlanFragment, so only fields declared there can be read, not
        // ones declared by a subclass.
        Field field = PlanFragment.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(map);
    }

    // endregion
}
