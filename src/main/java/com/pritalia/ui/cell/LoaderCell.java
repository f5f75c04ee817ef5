/*
 * Loading row placed at the end of a product cell list: it reports the adapter's LOADER view type,
 * binds nothing, and its holder ignores clicks.
 */
package com.pritalia.ui.cell;

import android.view.View;

import com.pritalia.helper.recycler_view_helper.RecyclerCell;
import com.pritalia.ui.adapter.ProductCellAdapter;

/**
 * Spinner cell shown at the end of a cell list while more cells load. It has no data to bind.
 */
public class LoaderCell extends RecyclerCell {

    @Override
    public int getViewType() {
        return ProductCellAdapter.LOADER;
    }

    @Override
    public void onBindViewHolder(RecyclerCell.BaseHolder holder) {
        // Nothing to show but the spinner in the layout.
    }

    /**
     * Only wraps the inflated view; it keeps no view references.
     */
    public static class LoaderViewHolder extends RecyclerCell.BaseHolder {

        public LoaderViewHolder(View v) {
            super(v);
        }

        @Override
        public void onClick(View v) {
            // A loader is not an item: clicks on it are not reported.
        }
    }
}
