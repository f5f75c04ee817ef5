/*
 * Shows 21 fixed rows, 0 to 100 in steps of 5, through its own adapter, and listens to its own
 * scroll state. When scrolling goes idle, it finds the row whose center is nearest the middle and,
 * if that row is off center, smooth-scrolls it there. The idle state after the snap then finds an
 * offset of zero and reports the row's value if it changed. Top and bottom padding, reset on every
 * size change, give the end rows room to reach the middle.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Vertical wheel of percentages (0 %, 5 % ... 100 %). When a scroll stops, the row nearest the
 * middle is pulled to the middle and its value becomes the wheel's value.
 */
public class MagneticListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnValueChangeListener {
        void OnValueChange(int value);
    }

    private static final int STEP = 5;
    private static final int MAX_VALUE = 100;
    private static final int ROW_HEIGHT_DP = 40;
    private static final int SNAP_DURATION_MS = 200;

    private OnValueChangeListener mListener;
    private int mRowHeight;
    /**
     * Last reported value. The listener is called only when a centered row differs from it, so the
     * starting 0 is never reported.
     */
    private int mValue = 0;

    public MagneticListView(Context context) {
        super(context);
        init();
    }

    public MagneticListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mRowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ROW_HEIGHT_DP, getResources().getDisplayMetrics());
        setDivider(null);
        setVerticalScrollBarEnabled(false);
        // Padding lets the first and last rows reach the middle; it is sized in onSizeChanged.
        setClipToPadding(false);
        setAdapter(new ValueAdapter());
        setOnScrollListener(this);
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Half the space left around one row. For example, a 600 px view with 120 px rows gets 240
        // px of padding, which puts row 0's center at 240 + 60 = 300, the middle. Clamped at 0
        // when the view is shorter than a row.
        int padding = Math.max(0, (h - mRowHeight) / 2);
        setPadding(getPaddingLeft(), padding, getPaddingRight(), padding);
        // The list reads its padding when measured, and a request made during layout is dropped
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE || getChildCount() == 0) {
            return;
        }
        int middle = getHeight() / 2;
        View nearest = null;
        int nearestOffset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Positive when the row's center lies below the middle, and scrolling by that distance
            // moves the row up onto the middle. The strict < keeps the upper row on a tie.
            int offset = (child.getTop() + child.getBottom()) / 2 - middle;
            if (nearest == null || Math.abs(offset) < Math.abs(nearestOffset)) {
                nearest = child;
                nearestOffset = offset;
            }
        }
        if (nearestOffset != 0) {
            // The snap ends in another idle state, which then reports the value.
            smoothScrollBy(nearestOffset, SNAP_DURATION_MS);
            return;
        }
        // The centered row's adapter position times the step: first visible position 3 and child
        // index 2 give (3 + 2) * 5 = 25.
        int value = (getFirstVisiblePosition() + indexOfChild(nearest)) * STEP;
        if (value != mValue) {
            mValue = value;
            if (mListener != null) {
                mListener.OnValueChange(value);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private class ValueAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // 100 / 5 + 1 = 21 rows, both ends included.
            return MAX_VALUE / STEP + 1;
        }

        @Override
        public Object getItem(int position) {
            return position * STEP;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) convertView;
            if (row == null) {
                row = new TextView(parent.getContext());
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mRowHeight));
                row.setGravity(Gravity.CENTER);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            }
            row.setText(position * STEP + " %");
            return row;
        }
    }
}
