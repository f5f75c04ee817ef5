/*
 * Checks the store, restaurant and establishment lists served by the back end. Each test starts
 * the back end, opens a menu and reads rows through shownList(), which waits for a filled adapter.
 * rowTexts() then turns every row into a store name or a section letter. The refresh test copies
 * the default data into a temporary folder and edits it while the list is shown. It then draws a
 * pull-down gesture so the list loads again. The back end is stopped in finally.
 */
package com.pritalia.ui.fragment.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pritalia.AppHost;
import com.pritalia.R;
import com.pritalia.standin.MallBackend;
import com.pritalia.ui.activity.ContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class StoreListFragmentTest {

    @Test
    public void storesAreListedAToZUnderTheirLettersAndTheFilterNarrowsThem() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            ContainerActivity activity = AppHost.launch();
            AppHost.openMenu(activity, "stores");
            ListView list = shownList(activity);
            // Each letter header comes right before its names, and the name with an accented first
            // letter sorts and groups under its plain letter E.
            assertEquals(Arrays.asList("B", "Bellerive", "E", "Élan Sport", "L", "L'Atelier de Jeanne", "Librairie Les Pages",
                    "M", "Maison Lin", "P", "Parfumerie Lumière", "Pharmacie du Carrousel", "S", "Sonora Musique"), rowTexts(list));

            // Names holding the text, whatever its case, earliest match first, with no letters
            EditText filter = (EditText) activity.findViewById(R.id.list_filter);
            // The first name kept holds "an" from its third character, and the second only in its
            // last word, so that order follows. Every other name lacks it in any case.
            filter.setText("AN");
            assertEquals(Arrays.asList("Élan Sport", "L'Atelier de Jeanne"), rowTexts(list));
            filter.setText("");
            // Clearing the filter brings back all 14 rows: 6 letter headers and 8 names.
            assertEquals(14, list.getAdapter().getCount());
        } finally {
            AppHost.stop(backend);
        }
    }

    @Test
    public void categoriesTabListsTheCategoriesInUseWithTheirCountsAndOpensOnesStores() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            ContainerActivity activity = AppHost.launch();
            AppHost.openMenu(activity, "stores");
            // The indicator's first child holds one view per tab; the second one, index 1, is the
            // categories tab.
            ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.boutiques_list_pager_indicator)).getChildAt(0);
            assertEquals(activity.getString(R.string.stores_menu_categories), ((TextView) tabs.getChildAt(1)).getText().toString());
            tabs.getChildAt(1).performClick();
            ListView categories = (ListView) activity.findViewById(R.id.boutiques_list_cat_lv);
            AppHost.waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 0);

            // "Enfants" holds no store and is left out
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < categories.getAdapter().getCount(); i++) {
                // A null convertView makes the adapter build a fresh row each time, so no row view
                // is reused between positions.
                View row = categories.getAdapter().getView(i, null, categories);
                rows.add(((TextView) row.findViewById(R.id.boutique_item_cat_txtTitle)).getText() + " "
                        + ((TextView) row.findViewById(R.id.boutique_item_txtNbr)).getText());
            }
            // Only categories holding stores are listed. "Culture et loisirs 3" matches the three
            // names shown after clicking it below.
            assertEquals(Arrays.asList("Mode 2", "Beauté et santé 2", "Maison et déco 2", "Culture et loisirs 3", "Sport 1"), rows);

            // Position 3 is "Culture et loisirs" in the list just checked. idle lets the fragment
            // switch run before the current fragment is read.
            shadowOf(categories).performItemClick(3);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(AlphabeticalListFragment.class, activity.getCurrentFragment().getClass());
            assertEquals(Arrays.asList("E", "Élan Sport", "L", "Librairie Les Pages", "S", "Sonora Musique"), rowTexts(shownList(activity)));
            assertEquals("Culture et loisirs", activity.getMallTitle().getText().toString());
        } finally {
            AppHost.stop(backend);
        }
    }

    @Test
    public void restaurantsShowClickAndEatAndEstablishmentsHaveNoCategoriesTab() throws Exception {
        MallBackend backend = AppHost.startBackend();
        try {
            ContainerActivity activity = AppHost.launch();
            AppHost.openMenu(activity, "restaurants");
            ListView list = shownList(activity);
            assertEquals(Arrays.asList("L", "Le Comptoir Burger", "P", "Pizzeria Vesuvio", "S", "Salon de thé Margaux"), rowTexts(list));
            // Position 0 is the L header, so 1 is the first restaurant and 3 the second, the one
            // offering click and eat.
            assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.resto_click_and_eat).getVisibility());
            assertEquals(View.VISIBLE, list.getAdapter().getView(3, null, list).findViewById(R.id.resto_click_and_eat).getVisibility());

            AppHost.openMenu(activity, "establishments");
            assertEquals(Arrays.asList("B", "Bowling du Parc", "Bureau de poste", "C", "Ciné Carrousel"), rowTexts(shownList(activity)));
            ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.boutiques_list_pager_indicator)).getChildAt(0);
            // Establishments get a single tab, so no categories tab is added.
            assertEquals(1, tabs.getChildCount());
        } finally {
            AppHost.stop(backend);
        }
    }

    @Test
    public void pullToRefreshLoadsTheListAfresh() throws Exception {
        // The data is copied so the edit below changes only this test's folder and not the default
        // data other tests start from.
        File data = Files.createTempDirectory("mall").toFile();
        copy(new File(MallBackend.DEFAULT_DATA_DIR).toPath(), data.toPath());
        MallBackend backend = AppHost.startBackend(data);
        try {
            ContainerActivity activity = AppHost.launch();
            AppHost.openMenu(activity, "establishments");
            ListView list = shownList(activity);
            assertEquals(5, list.getAdapter().getCount());

            // The centre opens a new establishment while the list is shown
            Path establishments = data.toPath().resolve("carrousel/establishments.json");
            String json = new String(Files.readAllBytes(establishments), StandardCharsets.UTF_8);
            // The regex finds the opening of the "items" array, allowing any spaces around the
            // colon, and puts the new entry first. The list still shows it sorted under C.
            json = json.replaceFirst("\"items\"\\s*:\\s*\\[", "\"items\": [{\"id\": \"e-creche\", \"name\": \"Crèche des Lutins\", \"categories\": []},");
            Files.write(establishments, json.getBytes(StandardCharsets.UTF_8));

            SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.getCurrentFragment().getView().findViewById(R.id.refresh_layout);
            pullDown(refresh);
            // Refreshing is on right after the gesture and must be off again once the new row
            // shows.
            assertTrue(refresh.isRefreshing());
            AppHost.waitFor(() -> rowTexts(list).contains("Crèche des Lutins"));
            assertEquals(Arrays.asList("B", "Bowling du Parc", "Bureau de poste", "C", "Ciné Carrousel", "Crèche des Lutins"), rowTexts(list));
            assertTrue(!refresh.isRefreshing());
        } finally {
            AppHost.stop(backend);
        }
    }

    /** A finger drawn down the list from its top. */
    private static void pullDown(SwipeRefreshLayout layout) {
        // DOWN at y 10, then twenty moves of 40 px each, every 10 ms, ending at y 810 after 200
        // ms, then UP at 810 after 220 ms: a long enough pull to start a refresh.
        long start = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 20; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 40, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(start, start + 220, MotionEvent.ACTION_UP, x, 810, 0));
        // The layout calls its listener when its spinner's view animation ends, which a drawn
        // frame tells the spinner view; Robolectric draws no frames, so tell it here.
        try {
            // The method is looked up on View and invoked on each child whose class is named
            // CircleImageView. invoke dispatches to that class's override, if it has one.
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            for (int i = 0; i < layout.getChildCount(); i++) {
                if (layout.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                    end.invoke(layout.getChildAt(i));
                }
            }
        } catch (ReflectiveOperationException e) {
            // A failed reflective call fails the test instead of leaving it waiting for a refresh
            // that never ends.
            throw new AssertionError(e);
        }
    }

    /**
     * Files.walk lists a directory before its contents, so each directory exists before files are
     * copied into it. Files.copy throws if a target file already exists, so the destination must
     * not hold those files yet.
     */
    static void copy(Path from, Path to) throws Exception {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target);
                }
            }
        }
    }

    private static ListView shownList(ContainerActivity activity) throws Exception {
        ListView[] list = new ListView[1];
        // Assigning inside the condition keeps the last list found; a missing list, a null adapter
        // or an empty adapter keeps the wait going.
        AppHost.waitFor(() -> (list[0] = (ListView) activity.getCurrentFragment().getView().findViewById(R.id.boutiques_list_lv)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 0);
        return list[0];
    }

    /** What each row shows: a section's letter or a store's name. */
    static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Name rows carry boutique_item_txtTitle, and header rows fall back to their letter
            // view.
            TextView text = (TextView) row.findViewById(R.id.boutique_item_txtTitle);
            if (text == null) {
                text = (TextView) row.findViewById(R.id.alphabetic_header_letter);
            }
            texts.add(text.getText().toString());
        }
        return texts;
    }
}
