package com.pritalia.helper.recycler_view_helper;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Picks the layout manager for a cell list.
 */
public class RecyclerViewHelper {

    public static final int HORIZONTAL = LinearLayoutManager.HORIZONTAL;
    public static final int VERTICAL = LinearLayoutManager.VERTICAL;

    /**
     * A single span gives a plain list; more spans give a grid in which only the adapter's
     * type 0 cells share a row, so a loader cell spans the whole row.
     */
    public static RecyclerView.LayoutManager getLayoutManager(Context ctx, int spanCount, int orientation, final CellAdapter adapter) {
        if (spanCount <= 1) {
            return new LinearLayoutManager(ctx, orientation, false);
        }
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(ctx, spanCount, orientation, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter == null || adapter.getItemViewType(position) == 0 ? 1 : gridLayoutManager.getSpanCount();
            }
        });
        return gridLayoutManager;
    }
}
