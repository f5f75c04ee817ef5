/*
 * Creates the view holders for a list of product cells plus a loader cell, choosing layout and
 * holder class by view type: PRODUCT is 0 and LOADER is 1. Each holder receives this adapter
 * through setAdapter.
 */
package com.pritalia.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritalia.R;
import com.pritalia.helper.recycler_view_helper.CellAdapter;
import com.pritalia.helper.recycler_view_helper.RecyclerCell;
import com.pritalia.ui.cell.LoaderCell;
import com.pritalia.ui.cell.ProductCell;

public class ProductCellAdapter extends CellAdapter {
    public static final int PRODUCT     = 0;
    public static final int LOADER      = 1;

    @Override
    public RecyclerCell.BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;
        // Any view type other than the two constants leaves this null, and null is returned.
        RecyclerCell.BaseHolder viewHolder = null;
        switch (viewType) {
            case PRODUCT:
                v = inflater.inflate(R.layout.cell_product, parent, false);
                viewHolder = new ProductCell.ProductViewHolder(v);
                break;
            case LOADER:
                v = inflater.inflate(R.layout.cell_loader, parent, false);
                viewHolder = new LoaderCell.LoaderViewHolder(v);
                break;
        }
        if (viewHolder != null) {
            viewHolder.setAdapter(this);
        }

        return viewHolder;
    }
}
