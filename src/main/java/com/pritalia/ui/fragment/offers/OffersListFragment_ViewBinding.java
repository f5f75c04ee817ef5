/*
 * Links the fragment's five view fields to views found by id under a source view, and sets them
 * back to null on unbind. The constructor fills every field, and unbind then clears the stored
 * target, so calling it a second time throws IllegalStateException.
 */
package com.pritalia.ui.fragment.offers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;
import com.pritalia.ui.component.OfferMultiSpinner;

public class OffersListFragment_ViewBinding implements Unbinder {
  private OffersListFragment target;

  @UiThread
  public OffersListFragment_ViewBinding(OffersListFragment target, View source) {
    this.target = target;

    // Each lookup finds the view by id and casts it; the quoted field name only shows up in the
    // exception raised when the view is missing.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.offers_recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.emptyViewAll = Utils.findRequiredView(source, R.id.emptyview_all, "field 'emptyViewAll'");
    target.emptyViewFavorites = Utils.findRequiredView(source, R.id.emptyview_favorite, "field 'emptyViewFavorites'");
    target.mMultiSpinner = Utils.findRequiredViewAsType(source, R.id.fragment_offers_list_multi_spinner, "field 'mMultiSpinner'", OfferMultiSpinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OffersListFragment target = this.target;
    // The target reference is cleared before the fields so that a repeated unbind is detected by
    // the null check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.emptyViewAll = null;
    target.emptyViewFavorites = null;
    target.mMultiSpinner = null;
  }
}
