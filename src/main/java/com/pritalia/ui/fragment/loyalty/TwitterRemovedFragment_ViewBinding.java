/*
 * Binds the email field and error label onto TwitterRemovedFragment and routes debounced clicks on
 * the send button to forgotClick; unbind, allowed once, nulls those fields and detaches the
 * listener.
 */
package com.pritalia.ui.fragment.loyalty;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

public class TwitterRemovedFragment_ViewBinding implements Unbinder {
  private TwitterRemovedFragment target;

  /**
   * Held here because the button has no fragment field, and unbind needs it to remove the
   * listener.
   */
  private View forgotButtonView;

  @UiThread
  public TwitterRemovedFragment_ViewBinding(final TwitterRemovedFragment target, View source) {
    this.target = target;

    target.memail = Utils.findRequiredViewAsType(source, R.id.form_email_forgotten, "field 'memail'", EditText.class);
    target.merror = Utils.findRequiredViewAsType(source, R.id.form_error_forgotten, "field 'merror'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.form_password_forgotten, "method 'forgotClick'");
    forgotButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgotClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TwitterRemovedFragment target = this.target;
    // A null target marks the bindings as cleared, so a second unbind throws IllegalStateException
    // instead of failing on released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.memail = null;
    target.merror = null;

    forgotButtonView.setOnClickListener(null);
    forgotButtonView = null;
  }
}
