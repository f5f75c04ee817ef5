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

/**
 * Binds the email field, the error text and the send button of ForgottenPasswordFragment.
 */
public class ForgottenPasswordFragment_ViewBinding implements Unbinder {
  private ForgottenPasswordFragment target;

  private View forgotButtonView;

  @UiThread
  public ForgottenPasswordFragment_ViewBinding(final ForgottenPasswordFragment target, View source) {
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
    ForgottenPasswordFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.memail = null;
    target.merror = null;

    forgotButtonView.setOnClickListener(null);
    forgotButtonView = null;
  }
}
