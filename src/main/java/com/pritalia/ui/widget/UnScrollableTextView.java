/*
 * Overrides scrollTo with an empty body, so any request to move the text content is dropped,
 * whether it comes from the movement method or from elsewhere. The view's scroll offset stays
 * where it was.
 */
package com.pritalia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that never scrolls its own text. A link movement method makes a TextView with a
 * line limit scroll inside itself when touched; the store description is cut at a few lines and
 * opened by a click instead, so its text stays at the top.
 */
public class UnScrollableTextView extends TextView {

    public UnScrollableTextView(Context context) {
        super(context);
    }

    public UnScrollableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnScrollableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * View.scrollBy goes through scrollTo, so relative scrolls are blocked too; the text and the
     * layout are not affected.
     */
    @Override
    public void scrollTo(int x, int y) {
        // Keep the first line at the top whatever the movement method asks.
    }
}
