package com.pritalia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.Homepage;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.fragment.assistant.AssistantFragment;
import com.pritalia.ui.fragment.cartecadeau.CarteAccueilFragment;
import com.pritalia.ui.fragment.cinemas.MovieListFragment;
import com.pritalia.ui.fragment.common.ErrorFragment;
import com.pritalia.ui.fragment.goldenTicket.GoldenTicketFragment;
import com.pritalia.ui.fragment.homepage.HomePageFragment;
import com.pritalia.ui.fragment.infosPratiques.CenterInfosFragment;
import com.pritalia.ui.fragment.infosPratiques.ParkingFragment;
import com.pritalia.ui.fragment.instaply.InstaplyFragment;
import com.pritalia.ui.fragment.loyalty.DiscoverLoyaltyFragment;
import com.pritalia.ui.fragment.map.PrescriptorsMapFragment;
import com.pritalia.ui.fragment.news.NewsFragment;
import com.pritalia.ui.fragment.offers.OffersListFragment;
import com.pritalia.ui.fragment.services.ServicesFragment;
import com.pritalia.ui.fragment.smartart.SmartArtFragment;
import com.pritalia.ui.fragment.smartpark.SmartParkFragment;
import com.pritalia.ui.fragment.stores.StoreListFragment;
import com.pritalia.ui.fragment.webview.WebViewFragment;
import com.pritalia.ui.fragment.yourMall.YourMallFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
// The app starts when the test first asks for it, after the back end is up
@LazyApplication(LazyLoad.ON)
public class ContainerActivityTest {

    /** The screen each menu id opens for a signed-out user ("account" asks to sign in first). */
    private static final Map<String, Class<?>> SCREENS = new HashMap<>();

    static {
        SCREENS.put("homepage", HomePageFragment.class);
        SCREENS.put("timeline", NewsFragment.class);
        SCREENS.put("movies", MovieListFragment.class);
        SCREENS.put("stores", StoreListFragment.class);
        // Several ids share one screen class, so the test checks only which class opens, not which
        // list or page it shows.
        SCREENS.put("restaurants", StoreListFragment.class);
        SCREENS.put("establishments", StoreListFragment.class);
        SCREENS.put("clickAndEat", StoreListFragment.class);
        SCREENS.put("offers", OffersListFragment.class);
        SCREENS.put("couponing", OffersListFragment.class);
        SCREENS.put("discover", DiscoverLoyaltyFragment.class);
        SCREENS.put("loyaltyCard", DiscoverLoyaltyFragment.class);
        // This entry is an activity class, not a fragment, so the test reads it from the started
        // intent instead of the current fragment.
        SCREENS.put("account", LoyaltyActivity.class);
        SCREENS.put("services", ServicesFragment.class);
        SCREENS.put("servicesArea", ServicesFragment.class);
        SCREENS.put("practicalInformation", CenterInfosFragment.class);
        SCREENS.put("infoTraffic", WebViewFragment.class);
        SCREENS.put("parking", ParkingFragment.class);
        SCREENS.put("map", PrescriptorsMapFragment.class);
        SCREENS.put("meetMe", PrescriptorsMapFragment.class);
        SCREENS.put("haschildren", YourMallFragment.class);
        SCREENS.put("goldenTicket", GoldenTicketFragment.class);
        SCREENS.put("saleCalculator", AssistantFragment.class);
        SCREENS.put("giftCard", CarteAccueilFragment.class);
        SCREENS.put("instaply", InstaplyFragment.class);
        SCREENS.put("smartArt", SmartArtFragment.class);
        SCREENS.put("smartPark", SmartParkFragment.class);
        SCREENS.put("webview", WebViewFragment.class);
        SCREENS.put("privacyPolicy", WebViewFragment.class);
        SCREENS.put("termsOfUse", WebViewFragment.class);
    }

    @Test
    public void homeShowsTheServedMenuAndEachMenuIdOpensItsScreen() throws Exception {
        // Started before launch so the lazily loaded app finds it, and stopped in finally so a
        // failed assertion does not leave it serving the next test.
        MallBackend backend = AppHost.startBackend();
        try {
            ContainerActivity activity = AppHost.launch();
            // Before any navigation the shell shows the home page.
            assertEquals(HomePageFragment.class, activity.getCurrentFragment().getClass());

            List<String> served = new ArrayList<>();
            for (Homepage.MenuItem item : Centre.getInstance().getHomepage().getListMenuItem()) {
                // Only items without a parent id become home buttons. Child items are left out of
                // the titles here but are still opened in the loop below.
                if (item.getParentId() == null) {
                    served.add(item.getName());
                }
            }
            // The order matters: buttonTitles reads row one and then row two, so the served order
            // must fill the first row before the second.
            assertEquals(served, buttonTitles(activity));

            List<String> opened = new ArrayList<>();
            for (Homepage.MenuItem item : Centre.getInstance().getHomepage().getListMenuItem()) {
                String id = Uri.parse(item.getUrl()).getQueryParameter("target");
                activity.goToURL(item.getUrl(), true);
                // Running the main looper carries out the posted fragment work, so
                // getCurrentFragment reflects the screen just opened.
                shadowOf(Looper.getMainLooper()).idle();
                // A screen may go on to start an activity of its own (the map asks for its needs)
                Intent started = shadowOf(activity).getNextStartedActivity();
                // Cleared so that a later item's check cannot pick up an intent this item started.
                shadowOf(activity).clearNextStartedActivities();
                // An id missing from SCREENS fails here with a NullPointerException rather than an
                // assertion. For activity entries, the class comes from the intent that goToURL
                // started.
                Class<?> screen = Activity.class.isAssignableFrom(SCREENS.get(id))
                        ? Class.forName(started.getComponent().getClassName()) : activity.getCurrentFragment().getClass();
                // The id is the assertion message, so a failure names the menu id that opened the
                // wrong screen.
                assertEquals(id, SCREENS.get(id), screen);
                opened.add(id);
            }
            // Compared as sets, so an id served twice counts once. Every id in SCREENS must be
            // served at least once, or the test fails.
            assertEquals(SCREENS.keySet(), new HashSet<>(opened));
        } finally {
            AppHost.stop(backend);
        }
    }

    @Test
    public void aScreenWhoseLoadFailsShowsTheErrorOverlayUntilTheNextScreenOpens() throws Exception {
        // No back end: the services cannot be loaded
        final ContainerActivity activity = AppHost.launch();
        // The services screen begins its load at once. With nothing to answer it, the load fails
        // and an ErrorFragment is added.
        activity.goToURL("carrousel://menu?target=services", true);
        // The failure arrives asynchronously, so the test polls until the overlay exists instead
        // of idling once.
        AppHost.waitFor(() -> errorOverlay(activity) != null);
        // The overlay sits over the screen: the current fragment is still the services one.
        assertEquals(ServicesFragment.class, activity.getCurrentFragment().getClass());

        activity.goToURL("carrousel://menu?target=saleCalculator", true);
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the next screen removes the overlay as part of the navigation.
        assertNull(errorOverlay(activity));
        assertEquals(AssistantFragment.class, activity.getCurrentFragment().getClass());
    }

    private static Fragment errorOverlay(ContainerActivity activity) {
        // The overlay is found by a tag equal to ErrorFragment's class name; the result is null
        // when no overlay is shown.
        return activity.getSupportFragmentManager().findFragmentByTag(ErrorFragment.class.getName());
    }

    private static List<String> buttonTitles(ContainerActivity activity) {
        List<String> titles = new ArrayList<>();
        // The home menu is laid out in two rows. Each child of a row is one button, whose title
        // sits in its menu_title view.
        for (int line : new int[]{R.id.homepage_menu_line1, R.id.homepage_menu_line2}) {
            ViewGroup row = (ViewGroup) activity.findViewById(line);
            for (int i = 0; i < row.getChildCount(); i++) {
                titles.add(((TextView) row.getChildAt(i).findViewById(R.id.menu_title)).getText().toString());
            }
        }
        return titles;
    }
}
