/*
 * Binds the ViewPager and its tab indicator in a StoreListFragment's layout to the fragment's
 * fields, and clears them on unbind. A second unbind throws.
 */
package com.pritalia.ui.fragment.stores;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;
import com.viewpagerindicator.TabPageIndicator;

public class StoreListFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, which marks the binding as cleared.
   */
  private StoreListFragment target;

  @UiThread
  public StoreListFragment_ViewBinding(StoreListFragment target, View source) {
    this.target = target;

    // Throws if either id is missing or the view has another type.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.boutiques_list_pager, "field 'viewPager'", ViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.boutiques_list_pager_indicator, "field 'indicator'", TabPageIndicator.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreListFragment target = this.target;
    // A repeated call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.indicator = null;
  }
}
