/*
 * Fills MapFilterItemView's logo, name and location fields with views found by id in the given
 * source. unbind releases them so those fields no longer reference the row's views.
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

public class MapFilterItemView_ViewBinding implements Unbinder {
  private MapFilterItemView target;

  @UiThread
  public MapFilterItemView_ViewBinding(MapFilterItemView target) {
    this(target, target);
  }

  @UiThread
  public MapFilterItemView_ViewBinding(MapFilterItemView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view's class does not match, and the message
    // names the field.
    target.boutiqueLogo = Utils.findRequiredViewAsType(source, R.id.boutique_item_iv, "field 'boutiqueLogo'", ImageView.class);
    target.boutiqueName = Utils.findRequiredViewAsType(source, R.id.boutique_item_txtTitle, "field 'boutiqueName'", TextView.class);
    target.boutiqueLocation = Utils.findRequiredViewAsType(source, R.id.boutique_item_txtLevel, "field 'boutiqueLocation'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MapFilterItemView target = this.target;
    // Once cleared, the binding cannot be unbound again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.boutiqueLogo = null;
    target.boutiqueName = null;
    target.boutiqueLocation = null;
  }
}
