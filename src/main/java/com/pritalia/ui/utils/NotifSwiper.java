/*
 * Touch listener that lets a notification banner placed in a FrameLayout be dragged sideways and
 * dismissed. The constructor sizes and positions the view, then schedules the notif_gone animation
 * after 4 seconds; when that animation ends, it hides the view. Touching the banner cancels the
 * pending fade. Dragging moves the left margin and lowers the alpha. On release, a fast or long
 * swipe slides the banner off screen and hides it; otherwise it springs back and the delayed fade
 * is started again. The animationFinished flag blocks new gestures while an animation runs, and it
 * decides whether the delayed fade may hide the view.
 */
package com.pritalia.ui.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.pritalia.R;

public class NotifSwiper implements View.OnTouchListener {

    private float downX;
    private float currentX;
    /**
     * Finger offset in pixels since the view was last repositioned, because getX is measured in
     * the view's own coordinates. A positive value means the finger moved left.
     */
    private int deltaX;
    private int marginX;
    private int downMarginX;
    /**
     * Pixels per nanosecond, measured over the interval between the last two move events only.
     */
    private float speed;
    private long startTime;
    private int id;
    private FrameLayout.LayoutParams params;
    /**
     * True when no drag or swipe animation is in progress. While it is false, ACTION_DOWN is
     * refused and the delayed fade does not hide the view.
     */
    private boolean animationFinished;
    private Animation disappear;

    /**
     * Compared against speed in pixels per nanosecond; a release above this value counts as a
     * fling.
     */
    private static final double MAX_SPEED = 0.00000075;

    public NotifSwiper(View v) {
        id = v.getId();
        // This params object must exist before initSizeAndPosition writes to it. It is later
        // mutated in place by onTouch.
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        initSizeAndPosition(v);
        v.setAlpha(1);
        animationFinished=true;

        disappear = AnimationUtils.loadAnimation(v.getContext(),
                R.anim.notif_gone);
        disappear.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // While a drag is running, the fade's end must not hide the view; the check here
                // is what prevents that.
                if(animationFinished){
                    v.clearAnimation();
                    v.setVisibility(View.GONE);
                }
            }
        });
        // Keeps the faded end state drawn until the listener above hides the view.
        disappear.setFillAfter(true);
        // Waits 4000 ms after each start before the fade begins.
        disappear.setStartOffset(4000);
        v.startAnimation(disappear);
    }

    /**
     * For example, a screen 1080 px wide at density 3 gives a 15 px margin and a width of 1050.
     * The top margin places the banner below the status bar height.
     */
    public void initSizeAndPosition(View v){
        Resources resources = v.getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int margin = (int) (5 * metrics.density);
        params.leftMargin = margin;
        params.width = screenWidth - margin * 2;
        params.topMargin = resources.getDimensionPixelOffset(R.dimen.status_bar_height);
        v.setLayoutParams(params);
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {

        // Views that already have a click listener are left alone; returning false lets those
        // events reach other handlers.
        if (v.getId() == id && !v.hasOnClickListeners()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch during an animation returns false, so this listener does not
                    // take over that gesture.
                    if(!animationFinished) return false;
                    // Get the points and margins
                    animationFinished = false;
                    startTime = System.nanoTime();
                    // Cancels the pending delayed fade so the banner stays while it is held.
                    v.clearAnimation();
                    downX = event.getX();
                    marginX = params.leftMargin;
                    // The starting margin is kept for the spring-back translation and for the
                    // reset after a dismiss.
                    downMarginX = marginX;
                    break;
                case MotionEvent.ACTION_MOVE:
                    currentX = event.getX();
                    deltaX = (int) (downX - currentX);
                    marginX -= deltaX;
                    params.leftMargin = marginX;
                    v.setLayoutParams(params);
                    // The view fades out over four fifths of its width. With a width of 1050 the
                    // fade distance is 840, so a margin of 420 gives alpha 0.5 and any margin of
                    // 840 or more gives 0.
                    float alpha = Math.max(0, 1 - Math.abs(params.leftMargin)
                            / (1f * params.width * 4f / 5f));
                    v.setAlpha(alpha);
                    long elapseTime = System.nanoTime() - startTime;
                    speed = Math.abs((downX - currentX))/ elapseTime;
                    // Resetting the start time means the next speed covers only the gap since this
                    // event.
                    startTime = System.nanoTime();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    AnimationSet animSet = new AnimationSet(true);

                    Animation anim;

                    // Dismiss on a fling, or when the banner was dragged past half its width. With
                    // a width of 1050 that means a margin beyond 525.
                    if((speed > MAX_SPEED) || Math.abs(params.leftMargin) > params.width / 2){
                        // The direction comes from the last move. RELATIVE_TO_SELF -1 slides the
                        // view one full width to the left, and 1 slides it one width to the right.
                        if (deltaX > 0) {
                            anim = new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF, 0,
                                    Animation.RELATIVE_TO_SELF, -1,
                                    Animation.RELATIVE_TO_SELF, 0,
                                    Animation.RELATIVE_TO_SELF, 0);
                        } else if (deltaX < 0) {
                            anim = new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF, 0,
                                    Animation.RELATIVE_TO_SELF, 1,
                                    Animation.RELATIVE_TO_SELF, 0,
                                    Animation.RELATIVE_TO_SELF, 0);
                        } else {
                            // When deltaX truncated to 0, meaning less than one pixel, the
                            // unrounded difference decides the direction; zero or negative goes
                            // right.
                            if (downX - currentX > 0) {
                                anim = new TranslateAnimation(
                                        Animation.RELATIVE_TO_SELF, 0,
                                        Animation.RELATIVE_TO_SELF, -1,
                                        Animation.RELATIVE_TO_SELF, 0,
                                        Animation.RELATIVE_TO_SELF, 0);
                            } else {
                                anim = new TranslateAnimation(
                                        Animation.RELATIVE_TO_SELF, 0,
                                        Animation.RELATIVE_TO_SELF, 1,
                                        Animation.RELATIVE_TO_SELF, 0,
                                        Animation.RELATIVE_TO_SELF, 0);
                            }
                        }
                        animSet.addAnimation(anim);

                        // A fling only slides, over 200 ms. A slow long drag also fades to 0, over
                        // 600 ms.
                        if(speed > MAX_SPEED){
                            animSet.setDuration(200);
                        }else{
                            Animation alphaAnim = new AlphaAnimation(1, 0);
                            animSet.addAnimation(alphaAnim);
                            animSet.setDuration(600);
                        }

                        animSet.setFillAfter(true);

                        animSet.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                                v.clearAnimation();
                                v.setVisibility(View.GONE);
                                // Puts the margin value and the alpha back to their values before
                                // the drag. The delayed fade is not restarted in this branch.
                                params.leftMargin = downMarginX;
                                v.setAlpha(1);

                                animationFinished = true;
                            }
                        });
                    }else{

                        // Springs back by an absolute pixel offset. For example, starting at 15
                        // and dragged to 215 gives a translation of -200.
                        anim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
                                downMarginX - params.leftMargin, Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0);
                        animSet.addAnimation(anim);

                        Animation alphaAnim = new AlphaAnimation(v.getAlpha(), 1);
                        animSet.addAnimation(alphaAnim);

                        animSet.setDuration(250);
                        animSet.setFillAfter(true);
                        animSet.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                                // Setting the view alpha to 1 stops the view's dragged alpha from
                                // multiplying with the animated alpha, which runs from that value
                                // up to 1.
                                v.setAlpha(1);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                v.clearAnimation();
                                // Reapplies the original margin and size before the next 4-second
                                // delayed fade starts.
                                initSizeAndPosition(v);
                                v.startAnimation(disappear);
                                animationFinished = true;
                            }
                        });
                    }

                    v.startAnimation(animSet);
                    break;
            }
            // Returning true consumes every event of the gesture on this banner.
            return true;
        } else
            return false;

    }

}
