/*
 * Fades overlay views in or out with an alpha animation that lasts the system's short animation
 * time.
 */
package com.pritalia.ui.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * View helpers of the search and map overlays.
 */
public class SearchUtils {

    /**
     * Fades the view in (made visible first) or out (gone at the end, so it no longer takes
     * touches). A fade still running is ended first, so the last call decides the state.
     */
    public static void fadeView(Context context, final View view, final boolean fadeIn) {
        if (view == null) {
            return;
        }
        // Stops a fade still running so the new one starts from its own first alpha.
        view.clearAnimation();
        AlphaAnimation animation = fadeIn ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        animation.setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime));
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!fadeIn) {
                    // The animation does not keep its last alpha, so without GONE the view would
                    // show again at full alpha once the fade-out ends.
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        if (fadeIn) {
            // Made visible before the animation starts, since a GONE view would not draw the fade.
            view.setVisibility(View.VISIBLE);
        }
        view.startAnimation(animation);
    }
}
