// Stand-in for the StickyHeaders library's StickyHeaderLayoutManager (org.zakariya.stickyheaders),
// which no registry serves for the support libraries: a vertical list whose current section header
// stays pinned at the top until the next section's header pushes it away. Written from the
// project's calls; each layout or scroll lays the visible rows out again from the first one.
package org.zakariya.stickyheaders;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class StickyHeaderLayoutManager extends RecyclerView.LayoutManager {

    public enum HeaderPosition {
        NONE,
        NATURAL,
        STICKY,
        TRAILING
    }

    public interface HeaderPositionChangedCallback {
        void onHeaderPositionChanged(int sectionIndex, View header, HeaderPosition oldPosition, HeaderPosition newPosition);
    }

    private SectioningAdapter mAdapter;
    private HeaderPositionChangedCallback mHeaderPositionChangedCallback;
    private final SparseArray<HeaderPosition> mHeaderPositions = new SparseArray<>();

    /**
     * Adapter position of the top row, and the top of that row (zero or above the list's top).
     */
    private int mFirstPosition = 0;
    private int mFirstOffset = 0;
    private int mPendingScrollPosition = RecyclerView.NO_POSITION;

    public void setHeaderPositionChangedCallback(HeaderPositionChangedCallback callback) {
        mHeaderPositionChangedCallback = callback;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        setAdapter(view.getAdapter());
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        setAdapter(newAdapter);
        mFirstPosition = 0;
        mFirstOffset = 0;
        removeAllViews();
    }

    private void setAdapter(RecyclerView.Adapter adapter) {
        mAdapter = adapter instanceof SectioningAdapter ? (SectioningAdapter) adapter : null;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void scrollToPosition(int position) {
        mPendingScrollPosition = position;
        requestLayout();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        if (count == 0) {
            removeAndRecycleAllViews(recycler);
            mFirstPosition = 0;
            mFirstOffset = 0;
            updateHeaderPositions(null, -1, HeaderPosition.NONE, 0);
            return;
        }
        if (mPendingScrollPosition != RecyclerView.NO_POSITION) {
            mFirstPosition = mPendingScrollPosition;
            mFirstOffset = 0;
            mPendingScrollPosition = RecyclerView.NO_POSITION;
        }
        if (mFirstPosition >= count) {
            mFirstPosition = count - 1;
            mFirstOffset = 0;
        }
        detachAndScrapAttachedViews(recycler);
        // A shorter list than before may leave a gap at the bottom: close it.
        closeBottomGap(recycler, state);
        fill(recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dy == 0) {
            return 0;
        }
        detachAndScrapAttachedViews(recycler);
        int consumed = dy;
        mFirstOffset -= dy;
        if (dy > 0) {
            // Drop the rows that left at the top.
            int count = state.getItemCount();
            while (mFirstPosition < count - 1) {
                int height = measureRow(recycler, mFirstPosition);
                if (mFirstOffset + height > 0) {
                    break;
                }
                mFirstOffset += height;
                mFirstPosition++;
            }
            consumed -= closeBottomGap(recycler, state);
        } else {
            // Bring in the rows above.
            while (mFirstOffset > 0 && mFirstPosition > 0) {
                mFirstPosition--;
                mFirstOffset -= measureRow(recycler, mFirstPosition);
            }
            if (mFirstOffset > 0) {
                consumed += mFirstOffset;
                mFirstOffset = 0;
            }
        }
        fill(recycler, state);
        return consumed;
    }

    /**
     * Moves the rows down while the last one ends above the bottom, never past the first row's
     * top. Returns the distance moved.
     */
    private int closeBottomGap(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        int bottom = mFirstOffset;
        int position = mFirstPosition;
        while (position < count && bottom < getContentHeight()) {
            bottom += measureRow(recycler, position);
            position++;
        }
        int gap = getContentHeight() - bottom;
        if (position < count || gap <= 0) {
            return 0;
        }
        int moved = 0;
        while (gap > 0) {
            int room = -mFirstOffset;
            if (room >= gap) {
                mFirstOffset += gap;
                moved += gap;
                break;
            }
            mFirstOffset = 0;
            moved += room;
            gap -= room;
            if (mFirstPosition == 0) {
                break;
            }
            mFirstPosition--;
            mFirstOffset = -measureRow(recycler, mFirstPosition);
        }
        return moved;
    }

    private int getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int measureRow(RecyclerView.Recycler recycler, int position) {
        View view = recycler.getViewForPosition(position);
        addView(view);
        measureChildWithMargins(view, 0, 0);
        int height = rowHeight(view);
        detachAndScrapView(view, recycler);
        return height;
    }

    private int rowHeight(View view) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin;
    }

    /**
     * Lays the rows out from the first one down to the bottom, then pins the header of the top
     * row's section, and recycles what is left in the scrap.
     */
    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int top = getPaddingTop() + mFirstOffset;
        int position = mFirstPosition;
        SparseArray<View> laidOut = new SparseArray<>();
        while (position < count && top < getHeight() - getPaddingBottom()) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int height = rowHeight(view);
            layoutDecoratedWithMargins(view, left, top, right, top + height);
            laidOut.put(position, view);
            top += height;
            position++;
        }

        View pinned = null;
        int pinnedSection = -1;
        HeaderPosition pinnedPosition = HeaderPosition.NONE;
        if (mAdapter != null && count > 0) {
            int section = mAdapter.getSectionForAdapterPosition(mFirstPosition);
            int headerPosition = mAdapter.getAdapterPositionForSectionHeader(section);
            if (headerPosition >= 0 && (headerPosition < mFirstPosition || mFirstOffset < 0)) {
                pinned = laidOut.get(headerPosition);
                if (pinned != null) {
                    // Re-attached last so it is drawn over the rows.
                    detachView(pinned);
                    attachView(pinned);
                } else {
                    pinned = recycler.getViewForPosition(headerPosition);
                    addView(pinned);
                    measureChildWithMargins(pinned, 0, 0);
                }
                int height = rowHeight(pinned);
                int pinnedTop = getPaddingTop();
                pinnedPosition = HeaderPosition.STICKY;
                View next = laidOut.get(mAdapter.getAdapterPositionForSectionHeader(section + 1));
                if (next != null && getDecoratedTop(next) < pinnedTop + height) {
                    pinnedTop = getDecoratedTop(next) - height;
                    pinnedPosition = HeaderPosition.TRAILING;
                }
                layoutDecoratedWithMargins(pinned, left, pinnedTop, right, pinnedTop + height);
                pinnedSection = section;
            }
        }

        List<RecyclerView.ViewHolder> scrap = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) {
            recycler.recycleView(holder.itemView);
        }
        updateHeaderPositions(pinned, pinnedSection, pinnedPosition, count);
    }

    /**
     * Reports each section header whose place changed: the pinned one, the others on screen
     * (natural place) and those gone (none).
     */
    private void updateHeaderPositions(View pinned, int pinnedSection, HeaderPosition pinnedPosition, int count) {
        SparseArray<HeaderPosition> current = new SparseArray<>();
        SparseArray<View> views = new SparseArray<>();
        if (pinned != null) {
            current.put(pinnedSection, pinnedPosition);
            views.put(pinnedSection, pinned);
        }
        if (mAdapter != null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int position = getPosition(child);
                if (child == pinned || position == RecyclerView.NO_POSITION
                        || position >= count
                        || mAdapter.getItemViewType(position) != SectioningAdapter.TYPE_HEADER) {
                    continue;
                }
                int section = mAdapter.getSectionForAdapterPosition(position);
                current.put(section, HeaderPosition.NATURAL);
                views.put(section, child);
            }
        }
        for (int i = 0; i < mHeaderPositions.size(); i++) {
            int section = mHeaderPositions.keyAt(i);
            if (current.get(section) == null) {
                notifyHeaderPosition(section, null, mHeaderPositions.valueAt(i), HeaderPosition.NONE);
            }
        }
        for (int i = 0; i < current.size(); i++) {
            int section = current.keyAt(i);
            HeaderPosition old = mHeaderPositions.get(section, HeaderPosition.NONE);
            if (old != current.valueAt(i)) {
                notifyHeaderPosition(section, views.get(section), old, current.valueAt(i));
            }
        }
        mHeaderPositions.clear();
        for (int i = 0; i < current.size(); i++) {
            mHeaderPositions.put(current.keyAt(i), current.valueAt(i));
        }
    }

    private void notifyHeaderPosition(int section, View header, HeaderPosition oldPosition, HeaderPosition newPosition) {
        // Without a view there is nothing for the callback to change.
        if (mHeaderPositionChangedCallback != null && header != null) {
            mHeaderPositionChangedCallback.onHeaderPositionChanged(section, header, oldPosition, newPosition);
        }
    }
}
