/*
 * Binds the three views of an offer section header to a HeaderViewHolder's fields by resource id,
 * and unbind() clears them so the holder no longer holds the views. Each lookup fails when its id
 * is absent from the inflated header layout.
 */
package com.pritalia.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

public class OfferAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private OfferAdapter.HeaderViewHolder target;

  @UiThread
  public OfferAdapter$HeaderViewHolder_ViewBinding(OfferAdapter.HeaderViewHolder target,
      View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.header_imageview, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.header_textview, "field 'title'", TextView.class);
    target.view = Utils.findRequiredView(source, R.id.header_offers, "field 'view'");
  }

  @Override
  @CallSuper
  public void unbind() {
    OfferAdapter.HeaderViewHolder target = this.target;
    // A second unbind() throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.title = null;
    target.view = null;
  }
}
