// Stand-in for recyclerview-animators' ScaleInAnimationAdapter (jp.wasabeef.recyclerview): rows
// grow to full size the first time they are shown.
package jp.wasabeef.recyclerview.adapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ScaleInAnimationAdapter extends AnimationAdapter {

    private static final float FROM = 0.5f;

    public ScaleInAnimationAdapter(RecyclerView.Adapter adapter) {
        super(adapter);
    }

    @Override
    protected Animator[] getAnimators(View view) {
        return new Animator[]{
                ObjectAnimator.ofFloat(view, "scaleX", FROM, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", FROM, 1f)
        };
    }
}
