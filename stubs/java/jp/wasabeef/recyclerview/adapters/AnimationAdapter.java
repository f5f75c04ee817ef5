// Stand-in for recyclerview-animators' AnimationAdapter (jp.wasabeef.recyclerview), which the
// registries serve only for AndroidX: wraps an adapter and animates each row the first time it
// is shown. Written from the project's calls. The wrapper does not relay the wrapped adapter's
// notifications: the project notifies the wrapper itself (NewsAdapter notifies both), and a relay
// would report every change to the RecyclerView twice.
package jp.wasabeef.recyclerview.adapters;

import android.animation.Animator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

public abstract class AnimationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int DURATION_MS = 300;

    private final RecyclerView.Adapter mAdapter;
    /**
     * Rows up to this position have been shown once and are not animated again.
     */
    private int mLastPosition = -1;

    public AnimationAdapter(RecyclerView.Adapter adapter) {
        mAdapter = adapter;
    }

    protected abstract Animator[] getAnimators(View view);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        mAdapter.onBindViewHolder(holder, position);
        int adapterPosition = holder.getAdapterPosition();
        if (adapterPosition > mLastPosition) {
            for (Animator animator : getAnimators(holder.itemView)) {
                animator.setDuration(DURATION_MS);
                animator.setInterpolator(new LinearInterpolator());
                animator.start();
            }
            mLastPosition = adapterPosition;
        } else {
            clear(holder.itemView);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        mAdapter.onViewRecycled(holder);
        clear(holder.itemView);
    }

    @Override
    public int getItemCount() {
        return mAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    /**
     * Puts a recycled row back to its resting state, whatever animation it was in.
     */
    private static void clear(View view) {
        view.setAlpha(1);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.animate().cancel();
    }
}
