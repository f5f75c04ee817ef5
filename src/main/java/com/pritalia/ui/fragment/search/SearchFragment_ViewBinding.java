/*
 * Binds each SearchFragment view field to its view in the inflated layout by resource id, and
 * clears them all when unbound. findRequiredView and findRequiredViewAsType throw when an id is
 * missing from the layout or its view has the wrong type.
 */
package com.pritalia.ui.fragment.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

public class SearchFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses it to detect a second call.
   */
  private SearchFragment target;

  @UiThread
  public SearchFragment_ViewBinding(SearchFragment target, View source) {
    this.target = target;

    target.hintLayout = Utils.findRequiredView(source, R.id.hint, "field 'hintLayout'");
    target.loadingLayout = Utils.findRequiredView(source, R.id.loading, "field 'loadingLayout'");
    target.listViewStores = Utils.findRequiredViewAsType(source, R.id.list_stores, "field 'listViewStores'", ListView.class);
    target.noResultsLayout = Utils.findRequiredView(source, R.id.no_results, "field 'noResultsLayout'");
    target.searchMenuLine1 = Utils.findRequiredViewAsType(source, R.id.search_menu_line1, "field 'searchMenuLine1'", LinearLayout.class);
    target.searchMenuLine2 = Utils.findRequiredViewAsType(source, R.id.search_menu_line2, "field 'searchMenuLine2'", LinearLayout.class);
    target.searchMinorMenu = Utils.findRequiredViewAsType(source, R.id.search_minor_menus, "field 'searchMinorMenu'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchFragment target = this.target;
    // A second unbind call fails here instead of silently clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the fragment's references to views that no longer belong to it.
    target.hintLayout = null;
    target.loadingLayout = null;
    target.listViewStores = null;
    target.noResultsLayout = null;
    target.searchMenuLine1 = null;
    target.searchMenuLine2 = null;
    target.searchMinorMenu = null;
  }
}
