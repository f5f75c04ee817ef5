/*
 * Robolectric tests of the offers list. They cover its sections by operation, the store-category
 * filter with its spinner text, the empty state when no offer is in force, and bookmarks toggled
 * from the home tiles, the list rows and the detail. Bookmarks are read straight from the
 * "offersPreferences" shared preferences, where "myOffers" holds the bookmarked offer ids joined
 * by ";". rows() flattens the recycler view into strings, marking section headers with "# ", so
 * one list assertion covers grouping and order. Each test starts its own backend and launches the
 * app after it; tearDown only stops the backend, since no test here signs in.
 */
package com.pritalia.ui.fragment.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// The app starts when the test first asks for it, after the back end is up
@LazyApplication(LazyLoad.ON)
// A screen tall enough for the whole list
@Config(qualifiers = "w360dp-h2400dp")
public class OffersListFragmentTest {

    private MallBackend mBackend;

    @After
    public void tearDown() throws Exception {
        AppHost.stop(mBackend);
    }

    @Test
    public void offersComeByOperationAndFilterByStoreCategory() throws Exception {
        mBackend = AppHost.startBackend();
        // offers() opens the list from the menu and returns once it has rows.
        ContainerActivity activity = offers(AppHost.launch());

        // A signed-out visitor gets the offers for all and the loyalty ones, not the pro lunch
        assertEquals(Arrays.asList(
                "# Les soldes d'hiver", "Bellerive", "Élan Sport", "Maison Lin",
                "# Le mois de la lecture", "Librairie Les Pages", "Sonora Musique",
                "# Avantages fidélité", "Parfumerie Lumière",
                "# Offres web", "Le Comptoir Burger", "L'Atelier de Jeanne"), rows(activity));

        // "All" first, then the categories of the offering stores by name
        AlertDialog filter = openFilter(activity);
        // The categories come from the stores that have offers, so they change with the backend
        // data.
        assertEquals(Arrays.asList("Tout", "Beauté et santé", "Culture et loisirs", "Maison et déco", "Mode",
                "Restauration rapide", "Sport"), AppHost.choices(filter));
        // One category: its offers; an operation left empty goes
        AppHost.tick(filter, "Sport");
        validate(activity, filter);
        assertEquals(Arrays.asList("# Les soldes d'hiver", "Élan Sport"), rows(activity));
        // The spinner text shows the single ticked category as "SPORT".
        assertEquals("SPORT", spinnerText(activity));

        // Several: the offers of any of them, each once (Élan Sport is in both)
        filter = openFilter(activity);
        // Sport is still ticked from the previous dialog, so the filter now holds two categories.
        AppHost.tick(filter, "Culture et loisirs");
        validate(activity, filter);
        assertEquals(Arrays.asList("# Les soldes d'hiver", "Élan Sport",
                "# Le mois de la lecture", "Librairie Les Pages", "Sonora Musique"), rows(activity));

        // "All" unticks the others and brings every offer back
        filter = openFilter(activity);
        AppHost.tick(filter, "Tout");
        validate(activity, filter);
        // Twelve rows are the four operation headers plus the eight offers.
        assertEquals(12, rows(activity).size());
        // Back to all, the spinner text reads "TOUT".
        assertEquals("TOUT", spinnerText(activity));
    }

    @Test
    public void withNoOfferInForceTheListShowsItsEmptyState() throws Exception {
        // Every offer's operation reference gets "none-" inserted after "op-", so no offer is left
        // in force.
        mBackend = AppHost.startBackend(AppHost.dataWith("carrousel/offers.json", "\"_operation\": \"op-", "\"_operation\": \"op-none-"));
        ContainerActivity activity = AppHost.launch();
        AppHost.openMenu(activity, "offers");
        // The empty view is the signal that loading has finished; the recycler view and the filter
        // spinner are both hidden then.
        AppHost.waitFor(() -> activity.findViewById(R.id.emptyview_all).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.offers_recyclerview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_offers_list_multi_spinner).getVisibility());
    }

    @Test
    public void aBookmarkIsKeptFromScreenToScreenAndShownOnTheNextLoad() throws Exception {
        mBackend = AppHost.startBackend();
        ContainerActivity activity = AppHost.launch();
        // The home screen's more-offers button becomes visible once the offer tiles are loaded.
        AppHost.waitFor(() -> activity.findViewById(R.id.more_offers).getVisibility() == View.VISIBLE);

        // Home tile: bookmark Bellerive, then take it back and bookmark it again
        ViewGroup tiles = (ViewGroup) activity.findViewById(R.id.carroussel_offers_container);
        // Home tiles show the store under offer_title, not offer_store as in the list rows.
        ImageView tileBookmark = (ImageView) AppHost.rowWith(tiles, R.id.offer_title, "Bellerive").findViewById(R.id.offer_bookmark);
        click(tileBookmark);
        assertEquals("o-bellerive-30", bookmarks());
        click(tileBookmark);
        // Removing the last bookmark leaves an empty string stored, not a missing key, so
        // bookmarks() returns "" rather than null.
        assertEquals("", bookmarks());
        // icon() compares the drawable resource the image was created from, so the empty and full
        // bookmark states are told apart by resource id.
        assertEquals(R.drawable.ico_bookmark_bg, icon(tileBookmark));
        click(tileBookmark);
        assertEquals(R.drawable.ico_bookmark_full_bg, icon(tileBookmark));

        // List: Bellerive shows as bookmarked; bookmark Sonora Musique there
        click(activity.findViewById(R.id.more_offers));
        offers(activity);
        assertEquals(R.drawable.ico_bookmark_full_bg, icon(rowBookmark(activity, "Bellerive")));
        click(rowBookmark(activity, "Sonora Musique"));
        // Ids are joined in the order they were bookmarked: the home tile's first, then the row's.
        assertEquals("o-bellerive-30;o-sonora-vinyle", bookmarks());
        assertEquals(R.drawable.ico_bookmark_full_bg, icon(rowBookmark(activity, "Sonora Musique")));
        click(rowBookmark(activity, "Sonora Musique"));
        assertEquals("o-bellerive-30", bookmarks());
        // Bookmarked again here, so after the detail removes the first offer only this one is
        // left.
        click(rowBookmark(activity, "Sonora Musique"));

        // Detail: Bellerive is bookmarked; take it back there
        click(row(activity, "Bellerive").findViewById(R.id.offer));
        ImageView detailBookmark = (ImageView) activity.findViewById(R.id.offer_bookmark);
        AppHost.waitFor(() -> activity.getCurrentFragment() instanceof OffersDetailFragment && detailBookmark.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.ico_bookmark_full_bg, icon(detailBookmark));
        click(detailBookmark);
        assertEquals(R.drawable.ico_bookmark_bg, icon(detailBookmark));
        // Lets the main looper run so the preference write is done before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("o-sonora-vinyle", bookmarks());

        // The next load of the list shows what was kept
        activity.onBackPressed();
        offers(activity);
        // After back, the reloaded list shows the first offer without its bookmark and the other
        // one still bookmarked.
        assertEquals(R.drawable.ico_bookmark_bg, icon(rowBookmark(activity, "Bellerive")));
        assertEquals(R.drawable.ico_bookmark_full_bg, icon(rowBookmark(activity, "Sonora Musique")));
    }

    /** A tap, then the frame goes on (ButterKnife ignores a second tap within one frame). */
    static void click(View view) {
        // performClick returns false when no click listener ran, which fails the test here.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the offers from the menu and waits for the list. */
    private static ContainerActivity offers(ContainerActivity activity) throws Exception {
        // Skips the menu when the list is already current, as after back from a detail, and only
        // waits for rows.
        if (!(activity.getCurrentFragment() instanceof OffersListFragment)) {
            AppHost.openMenu(activity, "offers");
        }
        AppHost.waitFor(() -> activity.getCurrentFragment() instanceof OffersListFragment
                && ((ViewGroup) activity.findViewById(R.id.offers_recyclerview)).getChildCount() > 0);
        return activity;
    }

    /** The list as shown: "# operation" for a section header, else the offer's store. */
    private static List<String> rows(ContainerActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.offers_recyclerview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A child with no header text is taken as an offer row; get(0) would throw on a child
            // that has neither text.
            List<String> header = AppHost.texts(list.getChildAt(i), R.id.header_textview);
            rows.add(header.isEmpty() ? AppHost.texts(list.getChildAt(i), R.id.offer_store).get(0) : "# " + header.get(0));
        }
        return rows;
    }

    private static View row(ContainerActivity activity, String store) {
        return AppHost.rowWith((ViewGroup) activity.findViewById(R.id.offers_recyclerview), R.id.offer_store, store);
    }

    private static ImageView rowBookmark(ContainerActivity activity, String store) {
        return (ImageView) row(activity, store).findViewById(R.id.offer_bookmark);
    }

    private static int icon(ImageView view) {
        // Resource id the drawable was created from, compared against R.drawable values.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String bookmarks() {
        // Null when no bookmark has ever been written.
        return RuntimeEnvironment.getApplication().getSharedPreferences("offersPreferences", Context.MODE_PRIVATE)
                .getString("myOffers", null);
    }

    private static AlertDialog openFilter(ContainerActivity activity) {
        assertTrue(activity.findViewById(R.id.fragment_offers_list_multi_spinner).performClick());
        return AppHost.dialogOver(activity, AlertDialog.class);
    }

    private static void validate(ContainerActivity activity, AlertDialog dialog) {
        // click already idles once; the second idle lets work posted by applying the filter run
        // before the rows are read.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String spinnerText(ContainerActivity activity) {
        // The spinner's selected item is the summary text of the ticked categories.
        return ((Spinner) activity.findViewById(R.id.fragment_offers_list_multi_spinner)).getSelectedItem().toString();
    }
}
