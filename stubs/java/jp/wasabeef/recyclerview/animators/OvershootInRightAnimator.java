// Stand-in for recyclerview-animators' OvershootInRightAnimator (jp.wasabeef.recyclerview), which
// the registries serve only for AndroidX: added rows slide in from the right and overshoot a
// little before settling; moves, changes and removals keep the default animations.
package jp.wasabeef.recyclerview.animators;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import java.util.ArrayList;
import java.util.List;

public class OvershootInRightAnimator extends DefaultItemAnimator {

    private final List<RecyclerView.ViewHolder> mPendingAdds = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> mRunningAdds = new ArrayList<>();

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        View view = holder.itemView;
        // Starts one row width to the right (the parent's width before the row is measured).
        View parent = (View) view.getParent();
        view.setTranslationX(parent != null ? parent.getWidth() : view.getWidth());
        mPendingAdds.add(holder);
        return true;
    }

    @Override
    public void runPendingAnimations() {
        super.runPendingAnimations();
        List<RecyclerView.ViewHolder> adds = new ArrayList<>(mPendingAdds);
        mPendingAdds.clear();
        for (final RecyclerView.ViewHolder holder : adds) {
            final View view = holder.itemView;
            mRunningAdds.add(holder);
            view.animate()
                    .translationX(0)
                    .setDuration(getAddDuration())
                    .setInterpolator(new OvershootInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            dispatchAddStarting(holder);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            view.setTranslationX(0);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            view.animate().setListener(null);
                            if (mRunningAdds.remove(holder)) {
                                dispatchAddFinished(holder);
                                dispatchFinishedWhenDone();
                            }
                        }
                    })
                    .start();
        }
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        if (mPendingAdds.remove(holder)) {
            holder.itemView.setTranslationX(0);
            dispatchAddFinished(holder);
        }
        if (mRunningAdds.contains(holder)) {
            holder.itemView.animate().cancel();
            // Dispatched here unless the cancel already ran the end listener.
            if (mRunningAdds.remove(holder)) {
                holder.itemView.setTranslationX(0);
                dispatchAddFinished(holder);
            }
        }
        super.endAnimation(holder);
    }

    @Override
    public void endAnimations() {
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mPendingAdds)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mRunningAdds)) {
            endAnimation(holder);
        }
        super.endAnimations();
    }

    @Override
    public boolean isRunning() {
        return !mPendingAdds.isEmpty() || !mRunningAdds.isEmpty() || super.isRunning();
    }

    private void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }
}
