/*
 * Lists loyalty services in a RecyclerView, or shows a single loader cell while loading. The
 * loading flag decides both the item count and every position's view type. onCreateViewHolder
 * picks the loader or service layout from that type, and onBindViewHolder fills only service
 * holders. addAll replaces the services and refreshes the whole list.
 */
package com.pritalia.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.LoyaltyService;
import com.pritalia.ui.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class DiscoverLoyaltyAdapter extends RecyclerView.Adapter<DiscoverLoyaltyAdapter.ViewHolder> {

    /**
     * Created on the first addAll and null until then, which getItemCount treats as empty.
     */
    private ArrayList<LoyaltyService> mServices;

    private boolean mIsLoading = false;

    @Override
    public DiscoverLoyaltyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DiscoverLoyaltyAdapter.ViewHolder viewHolder;

        switch (viewType) {
            // Any view type other than the two constants falls through to the service layout.
            case DiscoveryViewType.LOADING:
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_loader_wide, parent, false);
                viewHolder = new DiscoverLoyaltyAdapter.LoaderViewHolder(v);
                break;

            case DiscoveryViewType.DATA:
            default:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_loyalty_service, parent, false);

                viewHolder = new DiscoverLoyaltyAdapter.LoyaltyServiceViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (holder instanceof LoyaltyServiceViewHolder) {
            LoyaltyServiceViewHolder loyaltyServiceViewHolder = (LoyaltyServiceViewHolder) holder;

            ImageUtils.loadImageIntoView(holder.getContext(),
                    loyaltyServiceViewHolder.mLogoImageView, mServices.get(position).getLogoUrl());
            loyaltyServiceViewHolder.mTitleImageView.setText(mServices.get(position).getTitle());
            loyaltyServiceViewHolder.mContentTextView.setText(mServices.get(position).getContent());

            // The divider is hidden only on the last cell; with three services, position 2 has
            // none.
            loyaltyServiceViewHolder.mDividerView.setVisibility((position == getItemCount() - 1) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // While loading, a single loader cell is shown
        return this.mIsLoading ? 1 : (mServices != null) ? mServices.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type, so the list shows either only the loader or only
        // service cells.
        return this.mIsLoading ? DiscoveryViewType.LOADING : DiscoveryViewType.DATA;
    }

    public void addAll(List<LoyaltyService> services) {
        if (mServices == null) {
            mServices = new ArrayList<>();
        }

        mServices.clear();
        mServices.addAll(services);
        notifyDataSetChanged();
    }

    /**
     * Changes only the flag; the list reflects it once the adapter is next notified, for example
     * by addAll.
     */
    public void setIsLoading(boolean isLoading) {
        mIsLoading = isLoading;
    }

    public static class LoaderViewHolder extends DiscoverLoyaltyAdapter.ViewHolder {
        public LoaderViewHolder(View view) {
            super(view);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Item view kept so holders can reach its Context for image loading.
         */
        View mView;

        public ViewHolder(final View view) {
            super(view);
            this.mView = view;
        }

        public Context getContext() {
            return mView.getContext();
        }
    }

    public static class LoyaltyServiceViewHolder extends DiscoverLoyaltyAdapter.ViewHolder {
        ImageView mLogoImageView;
        TextView mTitleImageView;
        TextView mContentTextView;
        View mDividerView;

        public LoyaltyServiceViewHolder(View view) {
            super(view);
            this.mLogoImageView = (ImageView) view.findViewById(R.id.cell_loyalty_service_logo_image_view);
            this.mTitleImageView = (TextView) view.findViewById(R.id.cell_loyalty_service_title_text_view);
            this.mContentTextView = (TextView) view.findViewById(R.id.cell_loyalty_service_content_text_view);
            this.mDividerView = view.findViewById(R.id.cell_loyalty_service_divider_view);
        }
    }

    /**
     * View type values returned by getItemViewType and matched in onCreateViewHolder.
     */
    public class DiscoveryViewType {
        public static final int DATA = 0;
        public static final int LOADING = 1;
    }
}
