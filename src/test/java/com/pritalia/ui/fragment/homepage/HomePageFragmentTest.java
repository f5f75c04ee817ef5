package com.pritalia.ui.fragment.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.account.AboutSettingsFragment;
import com.pritalia.ui.fragment.cinemas.MovieListFragment;
import com.pritalia.ui.fragment.loyalty.DiscoverLoyaltyFragment;
import com.pritalia.ui.fragment.news.NewsFragment;
import com.pritalia.ui.fragment.offers.OffersListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.time.LocalDate;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
// The app starts when the test first asks for it, after the back end is up
@LazyApplication(LazyLoad.ON)
public class HomePageFragmentTest {

    /**
     * Set by each test before launch, so tearDown can stop whichever back end the test started.
     */
    private MallBackend mBackend;

    @After
    public void tearDown() throws Exception {
        // Stopping the back end and signing out leaves no server or signed-in user behind for the
        // next test.
        AppHost.stop(mBackend);
        AppHost.signOut();
    }

    @Test
    public void homeShowsTodaysHoursTheServedCarouselsAndOpensTheirScreens() throws Exception {
        mBackend = AppHost.startBackend();
        ContainerActivity activity = home(AppHost.launch());

        assertEquals("Aujourd'hui", text(activity, R.id.homepage_schedule_txt));
        // data: Monday to Thursday 10h - 20h, Friday 10h - 21h, Saturday 9h30 - 20h, closed on Sunday
        String[] week = {"10h - 20h", "10h - 20h", "10h - 20h", "10h - 20h", "10h - 21h", "9h30 - 20h", "Fermé"};
        // getValue() runs from 1 for Monday to 7 for Sunday, so minus one indexes the week array:
        // on a Friday, 5 - 1 = 4 gives "10h - 21h", and on a Sunday, 7 - 1 = 6 gives "Fermé".
        assertEquals(week[LocalDate.now().getDayOfWeek().getValue() - 1], text(activity, R.id.homepage_schedule_hour));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.homepage_fid_banner).getVisibility());
        // The carousel ids in force (the bowling offer is over), five at most
        assertEquals(Arrays.asList("Parfumerie Lumière", "Bellerive", "Librairie Les Pages", "Élan Sport", "Le Comptoir Burger"),
                AppHost.texts(activity.findViewById(R.id.carroussel_offers_container), R.id.offer_title));
        // The first four news in the served order (newest first)
        assertEquals(Arrays.asList("La chasse au trésor du Carrousel", "Nocturne shopping", "Maison Lin ouvre ses portes",
                "Points doublés chez Lumière"), AppHost.texts(activity.findViewById(R.id.carroussel_news_container), R.id.news_title));
        // Three movies of the carousel are still shown, then the "all" tile
        assertEquals(4, ((ViewGroup) activity.findViewById(R.id.carroussel_movies_container)).getChildCount());
        assertEquals("Version 5.6.1", text(activity, R.id.version));

        // Each call clicks, waits for the screen, goes back and waits for the home carousels
        // again, so the next link is always clicked on a fully loaded home.
        assertOpens(activity, R.id.more_offers, OffersListFragment.class);
        assertOpens(activity, R.id.more_news, NewsFragment.class);
        assertOpens(activity, R.id.more_movies, MovieListFragment.class);
        assertOpens(activity, R.id.version, AboutSettingsFragment.class);
        assertOpens(activity, R.id.homepage_fid_banner, DiscoverLoyaltyFragment.class);
    }

    @Test
    public void aSignedInCustomerGetsNoLoyaltyBanner() throws Exception {
        mBackend = AppHost.startBackend();
        ContainerActivity activity = home(AppHost.launchSignedIn(mBackend, "claire.martin@example.com", "Carrousel1"));
        assertEquals(View.GONE, activity.findViewById(R.id.homepage_fid_banner).getVisibility());
    }

    @Test
    public void aCentreWithoutLoyaltyProgrammeShowsNoBannerNorLoyaltyOffers() throws Exception {
        // Serves a config.json with the text "fidCentreId": "1", removed, so the centre has no
        // loyalty id.
        mBackend = AppHost.startBackend(AppHost.dataWith("carrousel/config.json", "\"fidCentreId\": \"1\",", ""));
        ContainerActivity activity = AppHost.launch();
        // Waits until the served config has reached Centre. Only then is home reopened, so it is
        // rebuilt from that config and not from the one that was there first.
        AppHost.waitFor(() -> Centre.getInstance().getConfig().getFidXebiaCentreId() == null);
        AppHost.openMenu(activity, "homepage");
        home(activity);

        assertEquals(View.GONE, activity.findViewById(R.id.homepage_fid_banner).getVisibility());
        // The same carousel as in the first test, without "Parfumerie Lumière", the offer that
        // goes with the loyalty programme.
        assertEquals(Arrays.asList("Bellerive", "Librairie Les Pages", "Élan Sport", "Le Comptoir Burger"),
                AppHost.texts(activity.findViewById(R.id.carroussel_offers_container), R.id.offer_title));
    }

    /** Waits for the home screen's carousels. */
    static ContainerActivity home(ContainerActivity activity) throws Exception {
        // The fragment check alone is not enough: the "more" links are only required to be visible
        // once each carousel has its data.
        AppHost.waitFor(() -> activity.getCurrentFragment() instanceof HomePageFragment
                && activity.findViewById(R.id.more_offers).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.more_news).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.more_movies).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static void assertOpens(ContainerActivity activity, int viewId, Class<?> screen) throws Exception {
        // performClick returns true only when the view has a click listener, so this also checks
        // that the view is wired.
        assertTrue(activity.findViewById(viewId).performClick());
        // Compares exact classes, so a subclass of the expected screen would not match.
        AppHost.waitFor(() -> screen == activity.getCurrentFragment().getClass());
        // Back must pop to home. isFinishing staying false shows that back did not close the shell
        // instead.
        activity.onBackPressed();
        home(activity);
        assertFalse(activity.isFinishing());
    }

    private static String text(ContainerActivity activity, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
