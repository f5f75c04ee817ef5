/*
 * Binds the views of the store detail layout to fields of a StoreDetailFragment and routes taps on
 * three of them to fragment methods. The constructor looks up every view by id under the source
 * view. It fails if a required view is missing or has the wrong type. It keeps the three clickable
 * views so their listeners can be detached later. unbind nulls the fragment's fields and those
 * listeners, and it may run only once per binding.
 */
package com.pritalia.ui.fragment.stores;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;
import com.pritalia.ui.component.OptionFooterView;
import com.pritalia.ui.widget.UnScrollableTextView;

/**
 * This is butterknife viewBinding of Fragment for Store Detail
 *
 */
public class StoreDetailFragment_ViewBinding implements Unbinder {
    /**
     * Fragment whose fields are filled. unbind sets it to null, and that null is how a second
     * unbind call is detected.
     */
    private StoreDetailFragment target;

    /**
     * The three clickable views are held here only so unbind can remove their listeners after the
     * fragment's own fields have been cleared.
     */
    private View viewDescription;
    private View viewSeeAllOffer;
    private View viewClickAndEat;

    @UiThread
    public StoreDetailFragment_ViewBinding(final StoreDetailFragment target, View source) {
        this.target = target;

        View view;
        target.mFooter = Utils.findRequiredViewAsType(source, R.id.fragment_store_detail_option_footer_view, "field 'mFooter'", OptionFooterView.class);
        target.mLogoImageView = Utils.findRequiredViewAsType(source, R.id.fragment_store_detail_logo_image_view, "field 'mLogoImageView'", ImageView.class);
        target.mLocationLayout = Utils.findRequiredViewAsType(source, R.id.fragment_store_detail_location_layout, "field 'mLocationLayout'", LinearLayout.class);
        target.mLocationTextView = Utils.findRequiredViewAsType(source, R.id.fragment_store_detail_location_text_view, "field 'mLocationTextView'", TextView.class);
        target.mSchedulesLayout = Utils.findRequiredViewAsType(source, R.id.fragment_store_detail_schedules_layout, "field 'mSchedulesLayout'", LinearLayout.class);
        target.mSchedulesTextView = Utils.findRequiredViewAsType(source, R.id.fragment_store_detail_schedules_text_view, "field 'mSchedulesTextView'", TextView.class);
        // The view is first found untyped so the same reference can be cast for the field, kept in
        // viewDescription and given a listener. The message names both the field and the method so
        // a lookup failure says which binding needed it.
        view = Utils.findRequiredView(source, R.id.fragment_store_detail_description_text_view, "field 'mDescription' and method 'showAllDescription'");
        target.mDescription = Utils.castView(view, R.id.fragment_store_detail_description_text_view, "field 'mDescription'", UnScrollableTextView.class);
        viewDescription = view;
        // The debouncing listener lets a burst of quick taps reach showAllDescription once rather
        // than many times.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showAllDescription();
            }
        });
        // No type is required here, so any kind of view with this id is accepted.
        target.mGradientView = Utils.findRequiredView(source, R.id.fragment_store_detail_description_gradient_view, "field 'mGradientView'");
        target.mOfferLayout = Utils.findRequiredViewAsType(source, R.id.fragment_store_detail_offer_layout, "field 'mOfferLayout'", LinearLayout.class);
        target.mOfferRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_store_detail_offer_recycler_view, "field 'mOfferRecyclerView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.fragment_store_detail_offer_text_view, "field 'mSeeAllOfferTextView' and method 'showAllOffers'");
        target.mSeeAllOfferTextView = Utils.castView(view, R.id.fragment_store_detail_offer_text_view, "field 'mSeeAllOfferTextView'", TextView.class);
        viewSeeAllOffer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showAllOffers();
            }
        });
        target.productRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_store_detail_product_recycler_view, "field 'productRecyclerView'", RecyclerView.class);
        // Despite the list-view wording of the id, the view must be a TextView, or the lookup
        // throws.
        target.mSeeAllProductTextView = Utils.findRequiredViewAsType(source, R.id.fragment_store_detail_product_list_view, "field 'mSeeAllProductTextView'", TextView.class);
        // Same three steps as the description view: find, cast to LinearLayout for
        // clickAndEatButton, keep for unbind, then wire to displayClickAndEatWebview.
        view = Utils.findRequiredView(source, R.id.fragment_store_detail_click_and_eat_layout, "field 'clickAndEatButton' and method 'displayClickAndEatWebview'");
        target.clickAndEatButton = Utils.castView(view, R.id.fragment_store_detail_click_and_eat_layout, "field 'clickAndEatButton'", LinearLayout.class);
        viewClickAndEat = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.displayClickAndEatWebview();
            }
        });
        target.clickAndEatButtonLogo = Utils.findRequiredViewAsType(source, R.id.fragment_store_detail_click_and_eat_logo, "field 'clickAndEatButtonLogo'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copied to a local before the field is cleared, so the rest of the method can still reach
        // the fragment.
        StoreDetailFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mFooter = null;
        target.mLogoImageView = null;
        target.mLocationLayout = null;
        target.mLocationTextView = null;
        target.mSchedulesLayout = null;
        target.mSchedulesTextView = null;
        target.mDescription = null;
        target.mGradientView = null;
        target.mOfferLayout = null;
        target.mOfferRecyclerView = null;
        target.mSeeAllOfferTextView = null;
        target.productRecyclerView = null;
        target.mSeeAllProductTextView = null;
        target.clickAndEatButton = null;
        target.clickAndEatButtonLogo = null;

        // Removing the listeners drops the anonymous listeners, which each hold the fragment, from
        // views that may outlive this binding.
        viewDescription.setOnClickListener(null);
        viewDescription = null;
        viewSeeAllOffer.setOnClickListener(null);
        viewSeeAllOffer = null;
        viewClickAndEat.setOnClickListener(null);
        viewClickAndEat = null;
    }
}
