/*
 * Makes a ViewPager vertical and driven only by code. A page transformer cancels the horizontal
 * slide and replaces it with a vertical one. Both touch handlers refuse events, so only
 * setCurrentItem changes pages. A Scroller subclass, placed into ViewPager's private field by
 * reflection, multiplies each page change's duration by a factor the caller can set.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.pritalia.helper.Logger;

import java.lang.reflect.Field;

/**
 * ViewPager whose pages slide vertically and that only moves when the code says so (the
 * loyalty card's auto-scrolling banner): touches are not taken, and setScrollDurationFactor
 * slows the programmatic page changes down.
 */
public class NonSwipeableVerticalViewPager extends ViewPager {

    private static final Logger LOGGER = Logger.getLogger(NonSwipeableVerticalViewPager.class);

    /**
     * Null when the reflection in installScroller failed; setScrollDurationFactor then does
     * nothing and durations stay at their defaults.
     */
    private FactorScroller mScroller;

    public NonSwipeableVerticalViewPager(Context context) {
        super(context);
        init();
    }

    public NonSwipeableVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Pages are laid out side by side as usual; the transformer moves each one back under the
        // current page and shifts it vertically instead.
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
        installScroller();
    }

    /**
     * ViewPager keeps its Scroller private and gives no duration setting, so the scroller is
     * swapped for one that multiplies the durations.
     */
    private void installScroller() {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            // Built with ViewPager's own interpolator, so only the duration differs from the stock
            // animation. If a field is missing or cannot be accessed, the error is logged and the
            // stock scroller stays.
            mScroller = new FactorScroller(getContext(), (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, mScroller);
        } catch (Exception e) {
            LOGGER.e("Scroll duration cannot be changed", e);
        }
    }

    /**
     * @param factor multiplier of the page change duration, e.g. 3 for three times slower
     */
    public void setScrollDurationFactor(double factor) {
        if (mScroller != null) {
            mScroller.mFactor = factor;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here never takes touches from the pages, and false from onTouchEvent
        // never starts a drag, so the pager cannot be swiped.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    private static class VerticalPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            // Position is measured in pages from the current page, and pages further than one away
            // are hidden. At position 1, the X shift of minus one width puts the page back over
            // the current one and the Y shift of one height places it just below, so it slides up
            // as position goes to 0.
            if (position < -1 || position > 1) {
                page.setAlpha(0);
            } else {
                page.setAlpha(1);
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);
            }
        }
    }

    private static class FactorScroller extends Scroller {

        double mFactor = 1;

        FactorScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Truncates the scaled duration: 600 ms with factor 3 gives 1800 ms.
            super.startScroll(startX, startY, dx, dy, (int) (duration * mFactor));
        }
    }
}
