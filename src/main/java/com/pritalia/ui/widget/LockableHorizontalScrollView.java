/*
 * A single flag, true by default and changed by setScrollable, gates both touch entry points of
 * the HorizontalScrollView. Scrolling works again as soon as the flag is set back to true, with no
 * other state to restore.
 */
package com.pritalia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView (the home page carousels) that can be locked: while locked, touches do
 * not scroll it and reach the items instead.
 */
public class LockableHorizontalScrollView extends HorizontalScrollView {

    private boolean mScrollable = true;

    public LockableHorizontalScrollView(Context context) {
        super(context);
    }

    public LockableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false while locked means this view never takes a gesture away from its
        // children.
        return mScrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While locked, the event is reported as not handled and the super class performs no
        // scroll or fling.
        return mScrollable && super.onTouchEvent(ev);
    }
}
