/*
 * Connects CategoryItemView's annotated fields to views found by id, and clears them again on
 * unbind; ButterKnife.bind locates this class by the target's class name.
 */
package com.pritalia.ui.component;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

public class CategoryItemView_ViewBinding implements Unbinder {
  private CategoryItemView target;

  @UiThread
  public CategoryItemView_ViewBinding(CategoryItemView target) {
    // Uses the view itself as the root for the id lookups.
    this(target, target);
  }

  @UiThread
  public CategoryItemView_ViewBinding(CategoryItemView target, View source) {
    this.target = target;

    // Throws with the field name in the message when the id is absent or the view is not a
    // TextView.
    target.name = Utils.findRequiredViewAsType(source, R.id.boutique_item_cat_txtTitle, "field 'name'", TextView.class);
    target.number = Utils.findRequiredViewAsType(source, R.id.boutique_item_txtNbr, "field 'number'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoryItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.number = null;
  }
}
