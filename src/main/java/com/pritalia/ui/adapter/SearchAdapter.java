/*
 * Lists stores in the sectioned alphabetic adapter and narrows them by a regular expression
 * matched against each store name. baseList holds the full list last given through the constructor
 * or updateDatas, so each filter call starts from that full list rather than from an earlier
 * result. A non-empty pattern shows the matching stores sorted by name length. An empty pattern
 * restores the full list through the one-argument updateDatas path.
 */
package com.pritalia.ui.adapter;

import android.content.Context;

import com.pritalia.datas.bean.Store;
import com.pritalia.ui.common.genericlistadapter.AlphabeticListAdapter;
import com.pritalia.ui.component.StoreSearchItemView;
import com.pritalia.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class SearchAdapter extends AlphabeticListAdapter<StoreSearchItemView, Store> {
    private Pattern      mRegex;
    private List<Store> baseList;

    public SearchAdapter( Context ctx, List<Store> objects) {
        super(ctx, objects);
        baseList = objects;
        // An empty pattern means no filter until filter is first called.
        mRegex = Pattern.compile("");
    }

    @Override
    protected String getText(Store obj) {
        return obj.getName();
    }

    @Override
    public StoreSearchItemView buildElementView(Context ctx) {
        return new StoreSearchItemView(ctx);
    }

    @Override
    public void updateDatas(List<Store> objects) {
        this.baseList = objects;
        super.updateDatas(objects);
    }

    /**
     * Returns the number of stores now shown; null stores and stores with a null name are skipped.
     */
    public int filter(Pattern regex) {
        mRegex = regex;

        if (StringUtils.isNotEmpty(mRegex.toString())) {
            List<Store> itemsFiltered = new ArrayList<Store>();
            if(baseList != null) {
                for (final Store b : baseList) {
                    if (b != null && b.getName() != null && StringUtils.matchesRegex(b.getName(), mRegex)) {
                        itemsFiltered.add(b);
                    }
                }
            }
            // Shorter names first, then natural order
            Collections.sort(itemsFiltered, new Comparator<Store>() {
                @Override
                public int compare(Store store1, Store store2) {
                    // "Zara" (4 chars) sorts before "Apple Store" (11 chars) because 4 - 11 is
                    // negative; only names of equal length fall back to Store.compareTo.
                    return store1.getName().length()==store2.getName().length()?store1.compareTo(store2):store1.getName().length()-store2.getName().length();
                }
            });
            super.updateDatas(itemsFiltered, false);
            return itemsFiltered.size();
        } else {
            super.updateDatas(baseList);
            return baseList != null ? baseList.size() : 0;
        }
    }
}
