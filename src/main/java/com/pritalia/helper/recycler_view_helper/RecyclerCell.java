package com.pritalia.helper.recycler_view_helper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * One entry of a CellList: tells its view type, which CellAdapter subclasses map to a holder,
 * and binds itself to the holder made for that type.
 */
public abstract class RecyclerCell {

    public abstract int getViewType();

    public abstract void onBindViewHolder(RecyclerCell.BaseHolder holder);

    /**
     * Holder whose whole item view is clickable; a click goes back to the adapter that made it.
     */
    public static class BaseHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected CellAdapter mAdapter;

        public BaseHolder(View v) {
            super(v);
            v.setOnClickListener(this);
        }

        public void setAdapter(CellAdapter adapter) {
            mAdapter = adapter;
        }

        public Context getContext() {
            return itemView.getContext();
        }

        /**
         * Reports the click without extras; holders with something to hand over override this.
         */
        @Override
        public void onClick(View v) {
            if (mAdapter != null) {
                mAdapter.onItemHolderClick(this, getItemViewType(), null);
            }
        }
    }
}
