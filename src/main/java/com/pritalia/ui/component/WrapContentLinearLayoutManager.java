/*
 * Lays out a RecyclerView like a plain LinearLayoutManager, except that a layout pass that fails
 * with an index error is logged and dropped instead of crashing the app.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.pritalia.helper.Logger;

/**
 * LinearLayoutManager that survives a layout pass run while the adapter's count and the
 * notified changes disagree (RecyclerView then throws IndexOutOfBoundsException "Inconsistency
 * detected"). The news list is wrapped in animation adapters that are notified separately, so
 * such a pass can happen; the next layout puts the rows right.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    private static final Logger LOGGER = Logger.getLogger(WrapContentLinearLayoutManager.class);

    /**
     * The arguments go straight to LinearLayoutManager, for example VERTICAL and false for a
     * top-to-bottom list.
     */
    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only IndexOutOfBoundsException is caught; any other exception thrown by the parent
        // layout still propagates to RecyclerView.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LOGGER.e("Layout skipped: adapter and notifications out of step", e);
        }
    }
}
