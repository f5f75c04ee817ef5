/*
 * Checks that OfferPreferencesHelper stores bookmarks as a whole list replaced on each update and
 * matched by exact id, and that burned ids add up across calls.
 */
package com.pritalia.datas.preferences;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class OfferPreferencesHelperTest {

    @Test
    public void bookmarksToggleByWholeIdAndBurnedOffersAddUp() {
        OfferPreferencesHelper prefs = new OfferPreferencesHelper(RuntimeEnvironment.getApplication());
        assertFalse(prefs.isOfferBookmarked("12"));

        // As the offer screens do: read the list, change it, save it back
        ArrayList<String> ids = prefs.getBookmarkedOffersIds();
        ids.add("12");
        ids.add("7");
        prefs.updateBookmarkedOffersIds(ids);
        assertTrue(prefs.isOfferBookmarked("12"));
        // "12" is stored but "1" is not matched, so the check compares whole ids.
        assertFalse(prefs.isOfferBookmarked("1"));

        ids = prefs.getBookmarkedOffersIds();
        ids.remove("12");
        prefs.updateBookmarkedOffersIds(ids);
        assertFalse(prefs.isOfferBookmarked("12"));
        assertTrue(prefs.isOfferBookmarked("7"));

        prefs.addBurnedOfferId("3");
        prefs.addBurnedOfferId("4");
        // The second burned id is added to the first and does not replace it.
        assertTrue(prefs.isOfferBurned("3"));
        assertTrue(prefs.isOfferBurned("4"));
        assertFalse(prefs.isOfferBurned("7"));
    }
}
