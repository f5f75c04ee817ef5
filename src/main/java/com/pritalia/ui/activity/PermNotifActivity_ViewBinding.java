/*
 * Connects PermNotifActivity's four annotated fields to their views and routes the two buttons'
 * clicks to allowNotifications and dismissNotifications. The constructor looks up each view in the
 * source view, normally the window's decor view, and keeps both button views. unbind clears the
 * fields and detaches both click listeners, and may be called only once.
 */
package com.pritalia.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

public class PermNotifActivity_ViewBinding implements Unbinder {
  private PermNotifActivity target;

  /**
   * Both button views are kept only so that unbind can remove their click listeners.
   */
  private View view2131690262;

  private View view2131690263;

  @UiThread
  public PermNotifActivity_ViewBinding(PermNotifActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PermNotifActivity_ViewBinding(final PermNotifActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup fails at once when the id is missing from the layout, rather than leaving
    // the field null.
    view = Utils.findRequiredView(source, R.id.allow_btn_perm_opening, "field 'allow' and method 'allowNotifications'");
    target.allow = Utils.castView(view, R.id.allow_btn_perm_opening, "field 'allow'", Button.class);
    view2131690263 = view;
    // Clicks go through the library's debouncing listener before reaching the activity method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.allowNotifications();
      }
    });
    view = Utils.findRequiredView(source, R.id.dismiss_btn_perm_opening, "field 'dismiss' and method 'dismissNotifications'");
    target.dismiss = Utils.castView(view, R.id.dismiss_btn_perm_opening, "field 'dismiss'", Button.class);
    view2131690262 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dismissNotifications();
      }
    });
    target.welcome = Utils.findRequiredViewAsType(source, R.id.welcome_perm_opening, "field 'welcome'", TextView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.text_perm_opening, "field 'text'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PermNotifActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.allow = null;
    target.dismiss = null;
    target.welcome = null;
    target.text = null;

    // Removing the listeners stops the buttons from calling back into the released activity.
    view2131690263.setOnClickListener(null);
    view2131690263 = null;
    view2131690262.setOnClickListener(null);
    view2131690262 = null;
  }
}
