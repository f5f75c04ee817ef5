/*
 * Builds a loading placeholder whose layout depends on a type string, then starts a sliding
 * animation on its gradient view and shows that view.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.pritalia.R;

public class AnimatedPlaceholder extends RelativeLayout {

    public static final String OFFER="offer";
    public static final String NEWS="news";

    /**
     * Any type other than NEWS, including an unknown string, gets the offer layout; a null type
     * throws NullPointerException at the equals call.
     */
    public AnimatedPlaceholder(Context context,String type) {
        super(context);

        if(type.equals(NEWS)) {
            inflate(context, R.layout.placeholder_news, this);
        } else {
            inflate(context, R.layout.placeholder_offer, this);
        }

        View gradientView = findViewById(R.id.gradient);

        Animation animationSlide = AnimationUtils.loadAnimation(context,
                R.anim.left_right);
        gradientView.startAnimation(animationSlide);
        gradientView.setVisibility(VISIBLE);



    }
}
