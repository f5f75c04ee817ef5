/*
 * Injects DiscoverLoyaltyFragment's RecyclerView field and connects the two card buttons to
 * createNewCard and linkExistingCard through debouncing listeners. The constructor needs a source
 * view holding all three ids, or findRequiredView fails. unbind clears the injected field and both
 * listeners and can run only once.
 */
package com.pritalia.ui.fragment.loyalty;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

public class DiscoverLoyaltyFragment_ViewBinding implements Unbinder {
  private DiscoverLoyaltyFragment target;

  /**
   * Kept for unbind to clear the create-card listener.
   */
  private View view2131689959;

  /**
   * Kept for unbind to clear the link-card listener.
   */
  private View view2131689960;

  @UiThread
  public DiscoverLoyaltyFragment_ViewBinding(final DiscoverLoyaltyFragment target, View source) {
    this.target = target;

    View view;
    // Assigns the fragment's field directly; the type check fails if the view with this id is not
    // a RecyclerView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_discover_loyalty_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.fragment_discover_loyalty_get_my_card_text_view, "method 'createNewCard'");
    view2131689959 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createNewCard();
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_discover_loyalty_link_my_card_text_view, "method 'linkExistingCard'");
    view2131689960 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.linkExistingCard();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Read into a local first so the field can be nulled before the fragment's own field is
    // cleared through the local.
    DiscoverLoyaltyFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the injected RecyclerView so the fragment holds no view after unbind.
    target.mRecyclerView = null;

    view2131689959.setOnClickListener(null);
    view2131689959 = null;
    view2131689960.setOnClickListener(null);
    view2131689960 = null;
  }
}
