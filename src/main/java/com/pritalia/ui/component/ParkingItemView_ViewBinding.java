/*
 * Connects ParkingItemView's zone and places fields to the TextViews with ids parking_zone and
 * parking_place in a source view. The one-argument constructor uses the target itself as the
 * source. A lookup fails if a view is missing or is not a TextView. unbind clears both fields and
 * may be called only once.
 */
package com.pritalia.ui.component;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

public class ParkingItemView_ViewBinding implements Unbinder {
  private ParkingItemView target;

  @UiThread
  public ParkingItemView_ViewBinding(ParkingItemView target) {
    this(target, target);
  }

  @UiThread
  public ParkingItemView_ViewBinding(ParkingItemView target, View source) {
    this.target = target;

    target.zone = Utils.findRequiredViewAsType(source, R.id.parking_zone, "field 'zone'", TextView.class);
    target.places = Utils.findRequiredViewAsType(source, R.id.parking_place, "field 'places'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ParkingItemView target = this.target;
    // The target is set to null before the fields are cleared, so any repeat call reaches this
    // throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.zone = null;
    target.places = null;
  }
}
