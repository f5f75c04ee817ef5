// Stand-in for recyclerview-animators' AlphaInAnimationAdapter (jp.wasabeef.recyclerview): rows
// fade in the first time they are shown.
package jp.wasabeef.recyclerview.adapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class AlphaInAnimationAdapter extends AnimationAdapter {

    private static final float FROM = 0f;

    public AlphaInAnimationAdapter(RecyclerView.Adapter adapter) {
        super(adapter);
    }

    @Override
    protected Animator[] getAnimators(View view) {
        return new Animator[]{ObjectAnimator.ofFloat(view, "alpha", FROM, 1f)};
    }
}
