/*
 * Adds the park fragment's confirm and cancel button handlers on top of the bindings made by
 * PlanFragment_ViewBinding. The constructor runs the parent binding first, then attaches
 * debouncing listeners that call confirmPlace and cancelPlace. unbind detaches these two listeners
 * and then hands over to the parent's unbind.
 */
package com.pritalia.ui.fragment.smartpark;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;
import com.pritalia.ui.fragment.map.PlanFragment_ViewBinding;

public class SmartParkFragment_ViewBinding extends PlanFragment_ViewBinding {
  /**
   * Kept by this class so a second unbind is caught here, before the button references are
   * touched.
   */
  private SmartParkFragment target;

  private View confirmButtonView;

  private View cancelButtonView;

  @UiThread
  public SmartParkFragment_ViewBinding(final SmartParkFragment target, View source) {
    super(target, source);
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'confirmPlace'");
    confirmButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirmPlace();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'cancelPlace'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelPlace();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    confirmButtonView.setOnClickListener(null);
    confirmButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;

    // The parent's unbind runs last, after this class has released its own listeners.
    super.unbind();
  }
}
