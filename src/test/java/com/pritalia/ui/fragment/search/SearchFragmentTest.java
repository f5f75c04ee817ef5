/*
 * Robolectric tests of the search screen, opened from the action bar's search item. They check
 * that results follow the typed text, match the start of any word in either case, and come
 * shortest name first. They also check the no-result page with the served menu links and its
 * reset, that back returns to the home screen with the search closed, and that typed chunks with
 * other signs are refused. Each test stops its backend in a finally block, so it is stopped even
 * when an assertion fails. results() builds every row through the adapter, so it counts all
 * results whatever the screen height.
 */
package com.pritalia.ui.fragment.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.homepage.HomePageFragment;
import com.pritalia.ui.fragment.stores.StoreDetailFragment;
import com.pritalia.ui.fragment.stores.StoreListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SearchFragmentTest {

    @Test
    public void resultsFollowTheLettersTypedAndOneOpensItsPage() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            ContainerActivity activity = AppHost.launch();
            EditText field = openSearch(activity);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.hint).getVisibility());

            // Places with a word starting with the text, shortest name first
            field.append("p");
            assertEquals(Arrays.asList("Bowling du Parc", "Bureau de poste", "Pizzeria Vesuvio", "Parfumerie Lumière",
                    "Librairie Les Pages", "Pharmacie du Carrousel"), results(activity));
            // With "pi" only one name has a word starting that way.
            field.append("i");
            assertEquals(Arrays.asList("Pizzeria Vesuvio"), results(activity));

            // Taps the first, and only, result row.
            shadowOf((ListView) activity.findViewById(R.id.list_stores)).performItemClick(0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(StoreDetailFragment.class, activity.getCurrentFragment().getClass());
            // The store page receives the place's id under STORE_ID.
            assertEquals("r-vesuvio", activity.getCurrentFragment().getArguments().getString("STORE_ID"));
            AppHost.waitFor(() -> "Pizzeria Vesuvio".equals(activity.getMallTitle().getText().toString()));
            // Opened from a search, the page offers no search of its own
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(false, activity.getToolbar().getMenu().findItem(R.id.actionbar_search).isVisible());
        } finally {
            AppHost.stop(backend);
        }
    }

    @Test
    public void noResultPageOffersTheServedLinksAndResetStartsAgain() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            ContainerActivity activity = AppHost.launch();
            EditText field = openSearch(activity);
            // No place has a word starting with "zz".
            field.append("zz");
            assertEquals(View.VISIBLE, activity.findViewById(R.id.no_results).getVisibility());
            ViewGroup majors = (ViewGroup) activity.findViewById(R.id.search_menu_line1);
            ViewGroup minors = (ViewGroup) activity.findViewById(R.id.search_minor_menus);
            assertTrue(majors.isShown() && minors.isShown());
            List<String> links = new ArrayList<>();
            for (ViewGroup line : new ViewGroup[]{majors, minors}) {
                for (int i = 0; i < line.getChildCount(); i++) {
                    View link = line.getChildAt(i);
                    // A link is either a TextView itself or a view whose menu_title holds the
                    // label.
                    links.add(((TextView) (link instanceof TextView ? link : link.findViewById(R.id.menu_title))).getText().toString());
                }
            }
            // The preview-only link is not served to the app
            assertEquals(Arrays.asList("Boutiques", "Restaurants", "Bons plans", "Infos pratiques", "Services", "Plan du centre"), links);

            // Reset empties the field and brings back the hint shown before any typing.
            activity.findViewById(R.id.menu_ivSearchReset).performClick();
            assertEquals("", field.getText().toString());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.hint).getVisibility());

            field.append("zz");
            // Index 1 is "Restaurants", which opens the store list with the "restaurants" target.
            majors.getChildAt(1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(StoreListFragment.class, activity.getCurrentFragment().getClass());
            assertEquals("restaurants", activity.getCurrentFragment().getArguments().getString(StoreListFragment.TARGET));
        } finally {
            AppHost.stop(backend);
        }
    }

    @Test
    public void backLeavesTheSearchForThePreviousScreen() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            ContainerActivity activity = AppHost.launch();
            EditText field = openSearch(activity);
            field.append("bo");
            // Back from the search restores the home screen, empties the field, hides the search
            // view in the action bar and shows the mall title again.
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(HomePageFragment.class, activity.getCurrentFragment().getClass());
            assertEquals("", field.getText().toString());
            assertEquals(View.GONE, ((View) activity.getSupportActionBar().getCustomView()).getVisibility());
            assertEquals(View.VISIBLE, activity.getMallTitle().getVisibility());
        } finally {
            AppHost.stop(backend);
        }
    }

    @Test
    public void searchMatchesWordStartsInAnyCaseAndTakesOnlyLettersDigitsAndNamePunctuation() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            ContainerActivity activity = AppHost.launch();
            EditText field = openSearch(activity);
            // Upper-case letters match a word written in lower case with an accent after them.
            field.append("LU");
            assertEquals(Arrays.asList("Parfumerie Lumière"), results(activity));
            field.setText("");
            // Inside a word is no match
            field.append("umi");
            assertEquals(View.VISIBLE, activity.findViewById(R.id.no_results).getVisibility());
            field.setText("");
            // The apostrophe is among the name punctuation that is kept.
            field.append("l'a");
            assertEquals(Arrays.asList("L'Atelier de Jeanne"), results(activity));
            // A chunk holding another sign is refused whole
            field.append(".*");
            assertEquals("l'a", field.getText().toString());
            field.setText("");
            // The trailing space is accepted; the three names holding the word "de" come by
            // length: 15, 19 and 20 characters.
            field.append("de ");
            assertEquals(Arrays.asList("Bureau de poste", "L'Atelier de Jeanne", "Salon de thé Margaux"), results(activity));
        } finally {
            AppHost.stop(backend);
        }
    }

    /** Taps the action bar's search and waits for the places to load; returns the search field. */
    private static EditText openSearch(ContainerActivity activity) throws Exception {
        // Taps the search menu item; the idle commits the fragment change before the class is
        // checked.
        shadowOf(activity).clickMenuItem(R.id.actionbar_search);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SearchFragment.class, activity.getCurrentFragment().getClass());
        ListView list = (ListView) activity.findViewById(R.id.list_stores);
        // The adapter is set only once the places have loaded, so the results can be read after
        // this.
        AppHost.waitFor(() -> list.getAdapter() != null);
        return (EditText) activity.findViewById(R.id.menu_etSearch);
    }

    private static List<String> results(ContainerActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.list_stores);
        // Fails when the list is hidden, as on the no-result page, so results() is only called
        // when something matches.
        assertEquals(View.VISIBLE, list.getVisibility());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.boutique_item_txtTitle)).getText().toString());
        }
        return names;
    }
}
