/*
 * Delegates per-position work to the cell at that position in the CellList: its view type and its
 * binding. Subclasses only create holders by view type. Holders report clicks through
 * onItemHolderClick, which forwards them to the one registered listener.
 */
package com.pritalia.helper.recycler_view_helper;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Recycler adapter over a CellList: the cells decide view types and bind themselves, subclasses
 * only build the holders.
 */
public abstract class CellAdapter extends RecyclerView.Adapter<RecyclerCell.BaseHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, int viewType, Bundle bundle);
    }

    private CellList mCellList;
    private OnItemClickListener mOnItemClickListener;

    @Override
    public abstract RecyclerCell.BaseHolder onCreateViewHolder(ViewGroup parent, int viewType);

    /**
     * The list is kept by reference: callers change it and then call notifyDataSetChanged.
     */
    public void setData(CellList cellList) {
        mCellList = cellList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerCell.BaseHolder holder, int position) {
        // Relies on setData having been called; before that, getItemCount returns 0, so nothing is
        // bound.
        mCellList.get(position).onBindViewHolder(holder);
    }

    @Override
    public int getItemCount() {
        return mCellList != null ? mCellList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return mCellList.get(position).getViewType();
    }

    /**
     * Called by the holders on a click; passes the holder's current position on to the listener.
     */
    public void onItemHolderClick(RecyclerCell.BaseHolder holder, int viewType, Bundle args) {
        if (mOnItemClickListener != null) {
            // The position is read at click time, so it reflects moves since binding. During a
            // layout change it can be RecyclerView.NO_POSITION (-1), which is passed on as is.
            mOnItemClickListener.onItemClick(holder.getAdapterPosition(), viewType, args);
        }
    }
}
