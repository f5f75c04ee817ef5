/*
 * Attaches ServicesFragment's list and video fields to their views and wires the go and call
 * buttons to launchPlanFragment and launchCallDialog. unbind undoes all of this.
 */
package com.pritalia.ui.fragment.services;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

public class ServicesFragment_ViewBinding implements Unbinder {
  private ServicesFragment target;

  private View goButtonView;
  private View callButtonView;

  @UiThread
  public ServicesFragment_ViewBinding(final ServicesFragment target, View source) {
    this.target = target;

    // Each required lookup fails with the quoted field or method name when the layout lacks that
    // id.
    target.listView = Utils.findRequiredViewAsType(source, R.id.menu_listView, "field 'listView'", ListView.class);
    target.video = Utils.findRequiredViewAsType(source, R.id.video_service, "field 'video'", VideoView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.goButton, "method 'launchPlanFragment'");
    goButtonView = view;
    // DebouncingOnClickListener filters out repeated rapid clicks before the fragment method runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.launchPlanFragment();
      }
    });
    view = Utils.findRequiredView(source, R.id.callButton, "method 'launchCallDialog'");
    callButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.launchCallDialog();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Nulling target first makes a second unbind call throw instead of clearing the fields again.
    ServicesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.video = null;

    // Removing the listeners drops their references to the fragment, so the button views no longer
    // reach it.
    goButtonView.setOnClickListener(null);
    goButtonView = null;
    callButtonView.setOnClickListener(null);
    callButtonView = null;
  }
}
