/*
 * All three constructors end in init. It hides the vertical scroll bar and turns on a vertical
 * fading edge of fixed density-independent length, so the faded edges become the only hint that
 * there is more to scroll.
 */
package com.pritalia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ScrollView;

/**
 * Vertical ScrollView whose content fades out at the top and bottom edges where more of it can
 * be scrolled to (the map's floor buttons), instead of showing a scroll bar.
 */
public class FadeScrollView extends ScrollView {

    private static final int FADING_EDGE_DP = 24;

    public FadeScrollView(Context context) {
        super(context);
        init();
    }

    public FadeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FadeScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setVerticalScrollBarEnabled(false);
        setVerticalFadingEdgeEnabled(true);
        // applyDimension turns dp into pixels for this screen; at density 2.0, 24 dp gives 48 px,
        // and the int cast truncates any fraction.
        setFadingEdgeLength((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FADING_EDGE_DP, getResources().getDisplayMetrics()));
    }
}
