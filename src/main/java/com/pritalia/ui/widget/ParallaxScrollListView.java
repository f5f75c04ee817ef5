/*
 * Hooks three ListView callbacks around one image. overScrollBy grows the image when a touch drags
 * the list down past its top, and onScrollChanged shifts the image by half the header's offset.
 * onTouchEvent animates the image back to its resting height on release. The resting height is
 * recorded lazily from the image's first laid-out height. Until setParallaxImageView is called,
 * every override falls through to ListView.
 */
package com.pritalia.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * ListView with a parallax header image: while the header scrolls away the image moves at half
 * the list's speed, and pulling the list down at its top stretches the image, which springs back
 * on release. The image (inside a header view added by the caller) is given with
 * setParallaxImageView.
 */
public class ParallaxScrollListView extends ListView {

    private static final int SPRING_BACK_MS = 300;

    private ImageView mImageView;
    /**
     * -1 means not yet known; restingHeight fills it from the image's first positive height and
     * keeps it from then on.
     */
    private int mImageHeight = -1;

    public ParallaxScrollListView(Context context) {
        super(context);
        init();
    }

    public ParallaxScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ParallaxScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The stretch replaces the overscroll glow.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setParallaxImageView(ImageView imageView) {
        mImageView = imageView;
        // Cleared so that the new image's own laid-out height becomes the height it springs back
        // to.
        mImageHeight = -1;
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only touch-driven pulls toward the top (negative deltaY) stretch the image, not flings,
        // and only once a resting height is known.
        if (mImageView != null && isTouchEvent && deltaY < 0 && restingHeight() > 0) {
            // Pulled down past the top: half of the pull goes into the image height.
            setImageHeight(mImageView.getHeight() - deltaY / 2);
            // Returning without calling super leaves the list where it is, so the pull changes
            // only the image.
            return true;
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mImageView == null) {
            return;
        }
        View header = (View) mImageView.getParent();
        // The translation is updated only while position 0 is the first visible item; after that
        // it keeps its last value.
        if (header != null && getFirstVisiblePosition() == 0) {
            // The header's top goes negative as it leaves; the image lags behind by half.
            mImageView.setTranslationY(-header.getTop() / 2f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // The spring-back starts only on release or cancel, and only when the image is taller than
        // its resting height; super still gets the event in every case.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mImageView != null
                && mImageHeight > 0 && mImageView.getHeight() > mImageHeight) {
            springBack();
        }
        return super.onTouchEvent(ev);
    }

    private int restingHeight() {
        // Before layout, the height is 0, so -1 is returned and overScrollBy does not stretch yet.
        if (mImageHeight < 0 && mImageView.getHeight() > 0) {
            mImageHeight = mImageView.getHeight();
        }
        return mImageHeight;
    }

    private void setImageHeight(int height) {
        ViewGroup.LayoutParams params = mImageView.getLayoutParams();
        params.height = height;
        mImageView.setLayoutParams(params);
    }

    private void springBack() {
        // Each frame goes through setImageHeight, so the image is laid out again at every step
        // from the stretched height down to the resting one.
        ValueAnimator animator = ValueAnimator.ofInt(mImageView.getHeight(), mImageHeight);
        animator.setDuration(SPRING_BACK_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setImageHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
