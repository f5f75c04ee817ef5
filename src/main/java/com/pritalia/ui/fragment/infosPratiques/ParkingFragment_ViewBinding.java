/*
 * Binds ParkingFragment's ListView and SwipeRefreshLayout from its root view and nulls both on
 * unbind. An instance binds one target and may be unbound once.
 */
package com.pritalia.ui.fragment.infosPratiques;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

/**
 * Binds ParkingFragment fields from the fragment's root view (hand-written in the form ButterKnife 8.8.1
 * generates; no annotation processor runs in this build).
 */
public class ParkingFragment_ViewBinding implements Unbinder {
  private ParkingFragment target;

  @UiThread
  public ParkingFragment_ViewBinding(ParkingFragment target, View source) {
    this.target = target;

    // A missing parking_listView or refresh_layout, or a view of another type under either id,
    // throws IllegalStateException with the field name quoted above.
    target.listView = Utils.findRequiredViewAsType(source, R.id.parking_listView, "field 'listView'", ListView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ParkingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeated unbind throws instead of running twice.
    this.target = null;

    target.listView = null;
    target.refreshLayout = null;
  }
}
