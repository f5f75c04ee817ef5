/*
 * Connects AccountCardFragment's view fields and click handlers to its inflated layout, and clears
 * them again. The constructor looks up each required view by id, casts it to the field's type and
 * fails if it is missing, then attaches debouncing listeners that call flipCard and
 * clickTransactionConnect. unbind nulls every bound field, detaches both listeners, and may
 * succeed only once per binding.
 */
package com.pritalia.ui.fragment.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;
import com.pritalia.ui.component.NonSwipeableVerticalViewPager;

public class AccountCardFragment_ViewBinding implements Unbinder {
    private AccountCardFragment target;

    /**
     * These views are kept only so that unbind can remove their click listeners.
     */
    private View barcodeFrameView;
    private View tcButtonView;

    @UiThread
    public AccountCardFragment_ViewBinding(final AccountCardFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view has a different type;
        // the quoted text names the field in that error message.
        target.accountBackground = Utils.findRequiredViewAsType(source, R.id.account_background, "field 'accountBackground'", LinearLayout.class);

        target.loyaltyCardBardcode = Utils.findRequiredViewAsType(source, R.id.barcode, "field 'loyaltyCardBardcode'", TextView.class);
        target.loyaltyCardConiqBardcode = Utils.findRequiredViewAsType(source, R.id.data_matrix, "field 'loyaltyCardConiqBardcode'", ImageView.class);
        target.loyaltyCardNumber = Utils.findRequiredViewAsType(source, R.id.card_number, "field 'loyaltyCardNumber'", TextView.class);
        target.loyaltyCardName = Utils.findRequiredViewAsType(source, R.id.card_name, "field 'loyaltyCardName'", TextView.class);
        target.loyaltyCardStore = Utils.findRequiredViewAsType(source, R.id.card_store, "field 'loyaltyCardStore'", TextView.class);
        target.flipCard = Utils.findRequiredViewAsType(source, R.id.flipCard, "field 'flipCard'", ImageView.class);

        // The barcode frame backs both a field and a click method, so it is looked up once, cast
        // separately for the field, and reused for the listener.
        View barcodeFrame = Utils.findRequiredView(source, R.id.barcode_frame, "field 'loyaltyCardBardcodeFrame' and method 'flipCard'");
        target.loyaltyCardBardcodeFrame = Utils.castView(barcodeFrame, R.id.barcode_frame, "field 'loyaltyCardBardcodeFrame'", FrameLayout.class);
        barcodeFrameView = barcodeFrame;
        // DebouncingOnClickListener ignores clicks that arrive before the previous one has been
        // handled, so a quick double tap opens the barcode screen only once.
        barcodeFrame.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.flipCard();
            }
        });

        target.favoriteContainer = Utils.findRequiredViewAsType(source, R.id.favorite_container, "field 'favoriteContainer'", LinearLayout.class);
        target.favoriteOffers = Utils.findRequiredViewAsType(source, R.id.account_offers, "field 'favoriteOffers'", LinearLayout.class);
        target.carrousselOffer = Utils.findRequiredViewAsType(source, R.id.account_carroussel_offers_container_alone, "field 'carrousselOffer'", LinearLayout.class);
        target.emptyOffers = Utils.findRequiredViewAsType(source, R.id.account_empty_offers, "field 'emptyOffers'", LinearLayout.class);
        target.recyclerViewCarousel = Utils.findRequiredViewAsType(source, R.id.account_carroussel_recycler, "field 'recyclerViewCarousel'", RecyclerView.class);

        target.tcLayout = Utils.findRequiredViewAsType(source, R.id.tc_layout, "field 'tcLayout'", LinearLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.tc_viewPager, "field 'viewPager'", NonSwipeableVerticalViewPager.class);

        // tc_button has no field, only a click method, so just the listener and a view reference
        // for unbind are kept.
        View tcButton = Utils.findRequiredView(source, R.id.tc_button, "method 'clickTransactionConnect'");
        tcButtonView = tcButton;
        tcButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickTransactionConnect();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AccountCardFragment target = this.target;
        // Clearing target right after this check makes the binding single-use: a second unbind
        // throws instead of nulling the fields again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.accountBackground = null;
        target.loyaltyCardBardcode = null;
        target.loyaltyCardConiqBardcode = null;
        target.loyaltyCardNumber = null;
        target.loyaltyCardName = null;
        target.loyaltyCardStore = null;
        target.flipCard = null;
        target.loyaltyCardBardcodeFrame = null;
        target.favoriteContainer = null;
        target.favoriteOffers = null;
        target.carrousselOffer = null;
        target.emptyOffers = null;
        target.recyclerViewCarousel = null;
        target.tcLayout = null;
        target.viewPager = null;

        // Detaching the listeners stops these views from calling back into the fragment after
        // unbind.
        barcodeFrameView.setOnClickListener(null);
        barcodeFrameView = null;
        tcButtonView.setOnClickListener(null);
        tcButtonView = null;
    }
}
