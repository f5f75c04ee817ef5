package com.pritalia.ui.fragment.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.map.PrescriptorsMapFragment;
import com.pritalia.ui.fragment.webview.WebViewFragment;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class StoreDetailFragmentTest {

    @Test
    public void storePageShowsTheStoreAndItsOffersCallsItAndShowsItOnTheMap() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            // Declares the telephony feature before the app is launched, so the page is built for
            // a device that reports it.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
            ContainerActivity activity = AppHost.launch();
            openStore(activity, "stores", "Librairie Les Pages");

            assertEquals("Librairie Les Pages", activity.getMallTitle().getText().toString());
            // The location text shows the store's level as stored in the data.
            assertEquals("1", text(activity, R.id.fragment_store_detail_location_text_view));
            assertEquals("Lundi - Samedi : 10h - 20h", text(activity, R.id.fragment_store_detail_schedules_text_view));
            assertEquals("Romans, BD, jeunesse et papeterie. Rencontres d'auteurs chaque mois.",
                    text(activity, R.id.fragment_store_detail_description_text_view).trim());
            RecyclerView offers = (RecyclerView) activity.findViewById(R.id.fragment_store_detail_offer_recycler_view);
            // Offers arrive separately from the store's details, so the test waits for the
            // recycler to have items before checking their layout.
            AppHost.waitFor(() -> offers.getAdapter().getItemCount() > 0);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_store_detail_offer_layout).getVisibility());

            activity.findViewById(R.id.footer_phone_button).performClick();
            // The dial intent is read without idling the looper, so the click starts the activity
            // directly.
            Intent dial = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:04 72 00 01 03", dial.getData().toString());

            activity.findViewById(R.id.footer_map_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(PrescriptorsMapFragment.class, activity.getCurrentFragment().getClass());
            // The map opens on the store's place key.
            assertEquals("B101", activity.getCurrentFragment().getArguments().getString("MAP_PLACE_KEY"));
        } finally {
            AppHost.stop(backend);
        }
    }

    @Test
    public void restaurantPageOpensItsClickAndEatOrderPage() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            ContainerActivity activity = AppHost.launch();
            openStore(activity, "restaurants", "Pizzeria Vesuvio");

            View clickAndEat = activity.findViewById(R.id.fragment_store_detail_click_and_eat_layout);
            assertEquals(View.VISIBLE, clickAndEat.getVisibility());
            // The restaurant page shows click-and-eat in place of the product section.
            assertEquals(View.GONE, activity.findViewById(R.id.fragment_store_detail_product_layout).getVisibility());
            clickAndEat.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(WebViewFragment.class, activity.getCurrentFragment().getClass());
            WebView page = (WebView) activity.findViewById(R.id.webview);
            // The order page address is built from the backend's base URL.
            assertEquals(backend.getBaseUrl() + "/pages/clickandeat-vesuvio", shadowOf(page).getLastLoadedUrl());
            // The title bar switches to the click-and-eat order label.
            assertEquals(activity.getString(R.string.click_and_eat_order), activity.getMallTitle().getText().toString());
        } finally {
            AppHost.stop(backend);
        }
    }

    @Test
    public void productsCarouselShowsNineAndSeeAllGridsTheWholeCatalogue() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            ContainerActivity activity = AppHost.launch();
            openStore(activity, "stores", "Librairie Les Pages");

            RecyclerView carousel = (RecyclerView) activity.findViewById(R.id.fragment_store_detail_product_recycler_view);
            AppHost.waitFor(() -> carousel.getVisibility() == View.VISIBLE);
            // The carousel shows 9 of the store's products; the rest are reached through see-all.
            assertEquals(9, carousel.getAdapter().getItemCount());
            TextView seeAll = (TextView) activity.findViewById(R.id.fragment_store_detail_product_list_view);
            assertEquals(View.VISIBLE, seeAll.getVisibility());

            seeAll.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(ProductGridFragment.class, activity.getCurrentFragment().getClass());
            GridViewWithHeaderAndFooter grid = (GridViewWithHeaderAndFooter) activity.findViewById(R.id.search_product_all_grid);
            // Two pages of 20 are asked for at once: the store's 25 products
            AppHost.waitFor(() -> gridNames(grid).size() == 25);
            // The grid keeps the catalogue's order, from its first product to its 25th.
            assertEquals("Le Silence des marées", gridNames(grid).get(0));
            assertEquals("Coffret calligraphie", gridNames(grid).get(24));
            // The grid keeps the store's name in the title bar.
            assertEquals("Librairie Les Pages", activity.getMallTitle().getText().toString());
        } finally {
            AppHost.stop(backend);
        }
    }

    /** Opens a menu list and the page of one of its places, as a user's taps do. */
    public static void openStore(ContainerActivity activity, String menu, String name) throws Exception {
        AppHost.openMenu(activity, menu);
        // A one-element array lets the lambda store the list it found, so the code after the wait
        // can use it.
        ListView[] list = new ListView[1];
        // Each poll looks the list up again, because the fragment's view may not exist yet. The
        // wait ends only when the list has an adapter with rows.
        AppHost.waitFor(() -> (list[0] = (ListView) activity.getCurrentFragment().getView().findViewById(R.id.boutiques_list_lv)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 0);
        List<String> rows = StoreListFragmentTest.rowTexts(list[0]);
        // If the name is not among the rows, indexOf gives -1 and the click goes to that position.
        shadowOf(list[0]).performItemClick(rows.indexOf(name));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getCurrentFragment() instanceof StoreDetailFragment);
        // The store page is current at once, but its title fills in later, so the test waits for
        // the name.
        AppHost.waitFor(() -> name.equals(activity.getMallTitle().getText().toString()));
    }

    /** The names the grid's cells show. */
    static List<String> gridNames(GridViewWithHeaderAndFooter grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            TextView name = cell != null ? (TextView) cell.findViewById(R.id.search_product_name) : null;
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /**
     * Throws if the id is missing or is not a TextView.
     */
    private static String text(ContainerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
