/*
 * Keeps per-device offer state in a private SharedPreferences file. It holds two lists of offer
 * ids, bookmarked and burned, each stored as one ';'-joined string, plus a one-shot flag for
 * returning to favorites. The readers split the stored string into a fresh list, and the is...
 * checks run contains() on that list, so every check re-reads and re-splits the whole string. The
 * writers replace the whole string, and addBurnedOfferId does a read-modify-write over the same
 * list.
 */
package com.pritalia.datas.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.pritalia.injection.ApplicationContext;
import com.pritalia.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

public class OfferPreferencesHelper {

    private static final String PREF_FILE_NAME = "offersPreferences";

    private static final String OFFERS_BOOKMARKED = "myOffers";
    private static final String OFFERS_BURNED = "burntOffers";
    private static final String BACK_TO_FAVORITES = "backToFavorites";

    private final SharedPreferences mPref;

    @Inject
    public OfferPreferencesHelper(@ApplicationContext Context context) {
        mPref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    public boolean isOfferBookmarked(String offerId) {
        return getBookmarkedOffersIds().contains(offerId);
    }

    public ArrayList<String> getBookmarkedOffersIds() {
        // With nothing stored, the default "" splits into a one-element list holding an empty
        // string, not an empty list. The ArrayList copy makes the result growable, unlike
        // Arrays.asList, so callers such as addBurnedOfferId can append to it.
        return new ArrayList<>(Arrays.asList(mPref.getString(OFFERS_BOOKMARKED, "").split(";")));
    }

    public void updateBookmarkedOffersIds(List<String> offersIds) {
        mPref.edit()
                .putString(OFFERS_BOOKMARKED, StringUtils.join(";", offersIds))
                .apply();
    }

    public boolean isOfferBurned(String offerId) {
        return getBurnedOffersIds().contains(offerId);
    }

    public ArrayList<String> getBurnedOffersIds() {
        return new ArrayList<>(Arrays.asList(mPref.getString(OFFERS_BURNED, "").split(";")));
    }

    public void addBurnedOfferId(String offerId) {
        List<String> burnedOffersIds = getBurnedOffersIds();
        // No duplicate check is made, so re-adding an id stores it twice; contains() answers the
        // same either way.
        burnedOffersIds.add(offerId);
        updateBurnedOffersIds(burnedOffersIds);
    }

    public void updateBurnedOffersIds(List<String> offersIds) {
        mPref.edit()
                .putString(OFFERS_BURNED, StringUtils.join(";", offersIds))
                .apply();
    }

    public void updateGoBackToFavorite(boolean goBackToFavorite) {
        mPref.edit()
                .putBoolean(BACK_TO_FAVORITES, goBackToFavorite)
                .apply();
    }

    public boolean shouldGoBackToFavorite() {
        return mPref.getBoolean(BACK_TO_FAVORITES, false);
    }

    public void removeShouldGoBackToFavorite() {
        remove(BACK_TO_FAVORITES);
    }

    public void clear() {
        mPref.edit()
                .clear()
                .apply();
    }

    public void remove(String key) {
        mPref.edit().remove(key).apply();
    }
}
