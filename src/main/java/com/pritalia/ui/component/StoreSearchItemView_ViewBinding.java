/*
 * Fills and clears the title, offer count and image fields of a StoreSearchItemView, using views
 * found by resource id. It can be unbound only once.
 */
package com.pritalia.ui.component;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

public class StoreSearchItemView_ViewBinding implements Unbinder {
  private StoreSearchItemView target;

  @UiThread
  public StoreSearchItemView_ViewBinding(StoreSearchItemView target) {
    // The row view is its own search root for the lookups.
    this(target, target);
  }

  @UiThread
  public StoreSearchItemView_ViewBinding(StoreSearchItemView target, View source) {
    this.target = target;

    // These lookups are required and type-checked, so an id that is missing from the inflated
    // layout throws instead of leaving a null field.
    target.title = Utils.findRequiredViewAsType(source, R.id.boutique_item_txtTitle, "field 'title'", TextView.class);
    target.offerCount = Utils.findRequiredViewAsType(source, R.id.boutique_item_offerCount, "field 'offerCount'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.boutique_item_iv, "field 'image'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreSearchItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a repeated unbind call throw at the check above.
    this.target = null;

    target.title = null;
    target.offerCount = null;
    target.image = null;
  }
}
