/*
 * Robolectric tests of the alphabetic store adapter's rows, built from stores parsed with Gson.
 * The first test checks how names are grouped under section letters. The second checks text
 * filtering and that the filter text survives updateDatas. The rows helper flattens the adapter
 * into section labels and store names, so whole lists can be compared.
 */
package com.pritalia.ui.adapter;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.pritalia.datas.bean.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlphabeticStoreAdapterTest {

    @Test
    public void sectionsGroupNamesByTheirUnaccentedInitialWithOtherSignsFirst() {
        AlphabeticStoreAdapter adapter = new AlphabeticStoreAdapter(RuntimeEnvironment.getApplication(),
                stores("zèbre", "Été Indien", "24 Carats", "Eden", "alpha", "Écrin"));
        // Accents are dropped for grouping and ordering. "Écrin", "Eden" and "Été Indien" all fall
        // under E and sort as ecrin, eden, ete, whatever the case. "24 Carats" starts with a
        // digit, so it goes under "#", which comes before the letters.
        assertEquals(Arrays.asList("#", "24 Carats", "A", "alpha", "E", "Écrin", "Eden", "Été Indien", "Z", "zèbre"), rows(adapter));
    }

    @Test
    public void filterKeepsNamesHoldingTheTextEarliestMatchFirstAndOutlivesANewList() {
        AlphabeticStoreAdapter adapter = new AlphabeticStoreAdapter(RuntimeEnvironment.getApplication(),
                stores("Zara Man", "Maje", "Nike"));
        // Matching ignores case. "MA" occurs at index 0 of "Maje" and index 5 of "Zara Man", so
        // they come in that order; "Nike" is dropped, and filtered rows carry no section headers.
        adapter.filter("MA");
        assertEquals(Arrays.asList("Maje", "Zara Man"), rows(adapter));

        // A refreshed list keeps the text typed
        adapter.updateDatas(stores("Zara Man", "Maje", "Mango", "Nike"));
        assertEquals(Arrays.asList("Maje", "Mango", "Zara Man"), rows(adapter));

        adapter.filter("");
        // Clearing the filter brings the section headers back for the full, refreshed list.
        assertEquals(Arrays.asList("M", "Maje", "Mango", "N", "Nike", "Z", "Zara Man"), rows(adapter));
    }

    private static List<Store> stores(String... names) {
        List<Store> stores = new ArrayList<>();
        for (String name : names) {
            // Each store uses its name as its id and has no categories, so only the name affects
            // the rows.
            stores.add(new Gson().fromJson("{\"id\":\"" + name + "\",\"name\":\"" + name + "\",\"categories\":[]}", Store.class));
        }
        return stores;
    }

    /** Section letters as they are, stores by name. */
    private static List<String> rows(AlphabeticStoreAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Section rows are not Store objects, so their labels are taken with String.valueOf.
            rows.add(item instanceof Store ? ((Store) item).getName() : String.valueOf(item));
        }
        return rows;
    }
}
