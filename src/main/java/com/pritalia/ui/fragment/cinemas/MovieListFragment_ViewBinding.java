/*
 * Binds the refresh layout, recycler view and OptionFooterView of MovieListFragment from its root
 * view and clears the three fields on unbind. One instance serves one target and is unbound once.
 */
package com.pritalia.ui.fragment.cinemas;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;
import com.pritalia.ui.component.OptionFooterView;

/**
 * Binds MovieListFragment fields from the fragment's root view (hand-written in the form ButterKnife 8.8.1
 * generates; no annotation processor runs in this build).
 */
public class MovieListFragment_ViewBinding implements Unbinder {
  private MovieListFragment target;

  @UiThread
  public MovieListFragment_ViewBinding(MovieListFragment target, View source) {
    this.target = target;

    // The lookups are required and run in this order; a missing id or a wrong type throws
    // IllegalStateException with the quoted field name in its message.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // optionfooter must be an OptionFooterView, so a plain View with that id fails the type check.
    target.footer = Utils.findRequiredViewAsType(source, R.id.optionfooter, "field 'footer'", OptionFooterView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MovieListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.recyclerView = null;
    target.footer = null;
  }
}
