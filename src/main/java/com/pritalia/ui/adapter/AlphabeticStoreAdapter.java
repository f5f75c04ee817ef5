/*
 * Shows stores in an alphabetic list and narrows it to names that contain the filter text,
 * ignoring case. The full list is kept in baseList, and filter rebuilds the shown list from it on
 * each call. updateDatas replaces the full list and then reapplies the last filter, so new data
 * stays filtered.
 */
package com.pritalia.ui.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.pritalia.datas.bean.Store;
import com.pritalia.ui.common.genericlistadapter.AlphabeticListAdapter;
import com.pritalia.ui.component.StoreItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlphabeticStoreAdapter extends AlphabeticListAdapter<StoreItemView, Store> {

    private List<Store> baseList;
    /**
     * Last filter text, lowercased when non-empty; null or empty means no filtering.
     */
    private String mFilter;

    public AlphabeticStoreAdapter(Context ctx, List<Store> objects) {
        super(ctx, objects);
        baseList = objects;
    }

    @Override
    protected String getText(Store obj) {
        return obj.getName();
    }

    @Override
    public StoreItemView buildElementView(Context ctx) {
        return new StoreItemView(ctx);
    }

    @Override
    public void updateDatas(List<Store> objects) {
        baseList = objects;
        filter(mFilter);
    }

    public void filter(String filter) {
        mFilter = filter;

        // A null or empty filter passes the whole base list through unchanged.
        if (!TextUtils.isEmpty(mFilter)) {
            mFilter = mFilter.toLowerCase();

            List<Store> itemsFiltered  = new ArrayList<>();

            if (baseList != null) {
                for (final Store store : baseList) {
                    // Null stores and stores without a name are skipped, which also keeps the
                    // comparator below from meeting a null name.
                    if (store != null
                            && store.getName() != null
                            && store.getName().toLowerCase().contains(mFilter)) {
                        itemsFiltered.add(store);
                    }
                }
            }

            // Stores whose name matches earlier come first
            Collections.sort(itemsFiltered,
                    new Comparator<Store>() {
                        @Override
                        public int compare(final Store obj1, final Store obj2) {
                            // For the filter "ar", "Mart" (match at index 1) sorts before "Bazaar"
                            // (match at index 4). Equal indices keep their list order because
                            // Collections.sort is stable.
                            return Integer.valueOf(obj1.getName().toLowerCase().indexOf(mFilter))
                                    .compareTo(Integer.valueOf(obj2.getName().toLowerCase().indexOf(mFilter)));
                        }
                    }
            );

            super.updateDatas(itemsFiltered, false);
        } else {
            super.updateDatas(baseList);
        }
    }

}
