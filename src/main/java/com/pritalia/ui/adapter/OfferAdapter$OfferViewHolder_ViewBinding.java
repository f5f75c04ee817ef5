/*
 * Looks up every view of an offer cell by resource id and assigns it to the OfferViewHolder's
 * fields. It also attaches two click handlers: the bookmark icon calls switchBookmark and the cell
 * area calls showDetails. Both listened views are kept in fields, so unbind() can detach their
 * listeners as well as null the holder's fields. unbind() may run only once per binding.
 */
package com.pritalia.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

public class OfferAdapter$OfferViewHolder_ViewBinding implements Unbinder {
  private OfferAdapter.OfferViewHolder target;

  /**
   * Holds the bookmark view so that unbind() can remove its click listener.
   */
  private View view2131689728;

  /**
   * Holds the view wired to showDetails, kept for the same reason.
   */
  private View view2131689719;

  @UiThread
  public OfferAdapter$OfferViewHolder_ViewBinding(final OfferAdapter.OfferViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.view = Utils.findRequiredView(source, R.id.offer_container, "field 'view'");
    target.marginTop = Utils.findRequiredView(source, R.id.offer_margin_top, "field 'marginTop'");
    target.marginBottom = Utils.findRequiredView(source, R.id.offer_margin_bottom, "field 'marginBottom'");
    // The bookmark view is both a field and a click source, so it is found once and then cast to
    // ImageView.
    view = Utils.findRequiredView(source, R.id.offer_bookmark, "field 'bookmark' and method 'switchBookmark'");
    target.bookmark = Utils.castView(view, R.id.offer_bookmark, "field 'bookmark'", ImageView.class);
    view2131689728 = view;
    // The debouncing listener ignores further clicks until it re-enables itself after handling the
    // current one, which keeps rapid taps from toggling twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchBookmark();
      }
    });
    target.logo = Utils.findRequiredViewAsType(source, R.id.offer_logo, "field 'logo'", ImageView.class);
    target.storeName = Utils.findRequiredViewAsType(source, R.id.offer_store, "field 'storeName'", TextView.class);
    target.sticker = Utils.findRequiredViewAsType(source, R.id.offer_sticker, "field 'sticker'", TextView.class);
    target.teaser = Utils.findRequiredViewAsType(source, R.id.offer_teaser, "field 'teaser'", TextView.class);
    target.eligibilityLayout = Utils.findRequiredViewAsType(source, R.id.offer_fid, "field 'eligibilityLayout'", LinearLayout.class);
    target.eligibilityPicto = Utils.findRequiredViewAsType(source, R.id.offer_fid_picto, "field 'eligibilityPicto'", ImageView.class);
    target.eligibilityText = Utils.findRequiredViewAsType(source, R.id.offer_fid_text, "field 'eligibilityText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.offer, "method 'showDetails'");
    view2131689719 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showDetails();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OfferAdapter.OfferViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view = null;
    target.marginTop = null;
    target.marginBottom = null;
    target.bookmark = null;
    target.logo = null;
    target.storeName = null;
    target.sticker = null;
    target.teaser = null;
    target.eligibilityLayout = null;
    target.eligibilityPicto = null;
    target.eligibilityText = null;

    // Listeners are removed before the references are dropped, so these views no longer call into
    // the released holder.
    view2131689728.setOnClickListener(null);
    view2131689728 = null;
    view2131689719.setOnClickListener(null);
    view2131689719 = null;
  }
}
