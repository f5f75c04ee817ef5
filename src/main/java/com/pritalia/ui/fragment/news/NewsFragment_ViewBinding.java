/*
 * Looks up the news list, its pull-to-refresh layout, the empty-state layout and the filter
 * spinner with its container in a root view and assigns them to the fragment's fields. unbind sets
 * them back to null so the fragment holds no views once its view is gone. The constructor must run
 * before the fields are used, and unbind may run only once.
 */
package com.pritalia.ui.fragment.news;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritalia.R;
import com.pritalia.ui.component.MultiSpinner;

/**
 * Binds NewsFragment fields from the fragment's root view (hand-written in the form ButterKnife 8.8.1
 * generates; no annotation processor runs in this build).
 */
public class NewsFragment_ViewBinding implements Unbinder {
  private NewsFragment target;

  @UiThread
  public NewsFragment_ViewBinding(NewsFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given class; the quoted
    // text names the field in that error message.
    target.lv = Utils.findRequiredViewAsType(source, R.id.actus_listView, "field 'lv'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.mEmptyLinearLayout = Utils.findRequiredViewAsType(source, R.id.fragment_actus_empty_linear_layout, "field 'mEmptyLinearLayout'", LinearLayout.class);
    target.multiSpinnerLayout = Utils.findRequiredViewAsType(source, R.id.multi_spinnerLayout, "field 'multiSpinnerLayout'", FrameLayout.class);
    target.spinner = Utils.findRequiredViewAsType(source, R.id.multi_spinner, "field 'spinner'", MultiSpinner.class);
  }

  /**
   * Subclasses that override unbind must call this one so these fields are cleared too.
   */
  @Override
  @CallSuper
  public void unbind() {
    NewsFragment target = this.target;
    // Nulling target right after this check makes a second unbind throw instead of silently
    // passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lv = null;
    target.refreshLayout = null;
    target.mEmptyLinearLayout = null;
    target.multiSpinnerLayout = null;
    target.spinner = null;
  }
}
