/*
 * Fits the text to the width by trying sizes from the layout size downwards, one pixel at a time,
 * until the widest line fits or the minimum is reached. It refits when the text changes and when
 * the width changes, and each fit starts again from the layout size.
 */
package com.pritalia.ui.utils;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text until every line fits the view's width (the mall name on the
 * practical information page), down to a minimum size. A text that fits keeps the size set in
 * the layout.
 */
public class ResizeTextView extends TextView {

    /**
     * In sp, converted to pixels on each fit so it follows screen density and font scale.
     */
    private static final float MIN_TEXT_SIZE_SP = 8;
    private static final float STEP_PX = 1;

    /**
     * Size from the layout, the start of every fit, so a shorter text grows back.
     */
    private float mMaxTextSize;

    public ResizeTextView(Context context) {
        super(context);
        // getTextSize here gives the size from the layout attributes; text set while the super
        // constructor runs finds mMaxTextSize still 0 and is not fitted.
        mMaxTextSize = getTextSize();
    }

    public ResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxTextSize = getTextSize();
    }

    public ResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMaxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // getWidth is 0 before layout, so this fit is skipped then and onSizeChanged does it.
        fitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change can change the fit; height changes are ignored.
        if (w != oldw) {
            fitText(w);
        }
    }

    private void fitText(int viewWidth) {
        // Before the first layout the width is unknown; onSizeChanged fits it then.
        if (mMaxTextSize == 0 || viewWidth <= 0) {
            return;
        }
        // Compound padding includes drawables and their padding, so the text is measured against
        // the space actually left for it.
        int available = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0) {
            return;
        }
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
        // A copy of the paint, so trial sizes never touch the view's own paint.
        TextPaint paint = new TextPaint(getPaint());
        // Lines are split only at explicit line breaks, and the widest one decides.
        String[] lines = getText().toString().split("\n");
        float size = mMaxTextSize;
        // Example: layout size 40 px and minimum 16 px: sizes 40, 39, 38 and so on are tried until
        // the widest line fits.
        while (size > minSize && widestLine(paint, lines, size) > available) {
            size -= STEP_PX;
        }
        // The last step can go below the minimum, e.g. from 16.5 to 15.5, so the result is clamped
        // back to 16.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minSize));
    }

    private static float widestLine(TextPaint paint, String[] lines, float size) {
        paint.setTextSize(size);
        float widest = 0;
        for (String line : lines) {
            widest = Math.max(widest, paint.measureText(line));
        }
        return widest;
    }
}
