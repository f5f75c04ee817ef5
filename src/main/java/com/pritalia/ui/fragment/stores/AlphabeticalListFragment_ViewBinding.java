/*
 * Finds the store list, its pull-to-refresh layout and the filter text field in the fragment's
 * root view and assigns them to the fragment. unbind clears those three fields and detaches the
 * binding from its fragment. No listeners are set, so unbinding only drops references.
 */
package com.pritalia.ui.fragment.stores;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;

/**
 * Binds AlphabeticalListFragment fields from the fragment's root view (hand-written in the form ButterKnife 8.8.1
 * generates; no annotation processor runs in this build).
 */
public class AlphabeticalListFragment_ViewBinding implements Unbinder {
  private AlphabeticalListFragment target;

  @UiThread
  public AlphabeticalListFragment_ViewBinding(AlphabeticalListFragment target, View source) {
    this.target = target;

    // Each lookup throws when the id is missing or the view has another class, naming the field in
    // the message.
    target.listView = Utils.findRequiredViewAsType(source, R.id.boutiques_list_lv, "field 'listView'", ListView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.listFilter = Utils.findRequiredViewAsType(source, R.id.list_filter, "field 'listFilter'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlphabeticalListFragment target = this.target;
    // A second unbind fails here, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.refreshLayout = null;
    target.listFilter = null;
  }
}
