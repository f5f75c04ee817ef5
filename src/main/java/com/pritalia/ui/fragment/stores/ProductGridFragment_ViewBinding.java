/*
 * Connects the grid field of a ProductGridFragment to the grid in its layout, failing if that view
 * is missing or of another type, and sets it back to null on unbind.
 */
package com.pritalia.ui.fragment.stores;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class ProductGridFragment_ViewBinding implements Unbinder {
  private ProductGridFragment target;

  @UiThread
  public ProductGridFragment_ViewBinding(ProductGridFragment target, View source) {
    this.target = target;

    target.grid = Utils.findRequiredViewAsType(source, R.id.search_product_all_grid, "field 'grid'", GridViewWithHeaderAndFooter.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProductGridFragment target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.grid = null;
  }
}
