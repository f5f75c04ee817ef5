/*
 * Holds the element list and the selected position, and turns each position into a row. getView
 * reuses the recycled view or asks the subclass's buildElementView for a new one, then binds the
 * element with the current selection. Changing the data or the selection calls
 * notifyDataSetChanged so the list rebinds its visible rows.
 */
package com.pritalia.ui.common.genericlistadapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementViewFactory;

import java.util.List;

/**
 * Adapter filling a list view with one kind of row, built by the subclass's buildElementView.
 * The list given is kept as is (not copied), so callers may keep appending to it and call
 * setDatas again.
 *
 * @param <T> row view, which binds one element
 * @param <M> element type
 */
public abstract class ListBaseAdapter<T extends View & GenericListElementView<M>, M> extends BaseAdapter
        implements GenericListElementViewFactory<T> {

    /**
     * -1 means no selection.
     */
    protected int mSelectedPosition = -1;
    /**
     * May be null, which getCount reports as an empty list.
     */
    protected List<M> mObjects;

    public ListBaseAdapter(List<M> objects) {
        mObjects = objects;
    }

    public void setDatas(List<M> objects) {
        mObjects = objects;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mObjects != null ? mObjects.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A null list or an out-of-range position gives null instead of throwing.
        return mObjects != null && position >= 0 && position < mObjects.size() ? mObjects.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an element's id changes when elements before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        @SuppressWarnings("unchecked")
        T view = convertView != null ? (T) convertView : buildElementView(parent.getContext());
        @SuppressWarnings("unchecked")
        M element = (M) getItem(position);
        view.bind(element, position, mSelectedPosition);
        // The element rides on the row, so a caller can find the row showing a given element
        // among the list's children (ServicesFragment does).
        view.setTag(element);
        return view;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        setSelectedPosition(selectedPosition, true);
    }

    /**
     * @param notify false to only record the position, leaving the rows as drawn
     */
    public void setSelectedPosition(int selectedPosition, boolean notify) {
        // The position is not checked against getCount.
        mSelectedPosition = selectedPosition;
        if (notify) {
            notifyDataSetChanged();
        }
    }
}
