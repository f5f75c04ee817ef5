/*
 * Connects ConnectionFragment's Facebook and Google buttons to facebookClick and googleClick
 * through debouncing click listeners. It keeps both button views so unbind can detach the
 * listeners and drop every reference. Creating it requires a layout holding both ids;
 * findRequiredView fails if either is absent.
 */
package com.pritalia.ui.fragment.loyalty;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

public class ConnectionFragment_ViewBinding implements Unbinder {
  private ConnectionFragment target;

  /**
   * Facebook button view, kept only so unbind can clear its listener.
   */
  private View view2131689790;

  /**
   * Google button view, kept for the same reason.
   */
  private View view2131689791;

  @UiThread
  public ConnectionFragment_ViewBinding(final ConnectionFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.form_facebook_button, "method 'facebookClick'");
    view2131689790 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.facebookClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.form_google_button, "method 'googleClick'");
    view2131689791 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.googleClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Bindings can be cleared once; a second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131689790.setOnClickListener(null);
    view2131689790 = null;
    view2131689791.setOnClickListener(null);
    view2131689791 = null;
  }
}
