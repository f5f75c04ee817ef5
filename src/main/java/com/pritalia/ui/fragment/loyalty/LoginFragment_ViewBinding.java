/*
 * Looks up the login form's email and password fields, their text input layouts, the
 * forgotten-password link and the connection button in the fragment's root view and stores them on
 * the fragment, after the parent binding has done its own lookups. The two clickable views get
 * debounced listeners that call forgotClick and emailClick on the fragment. They are also kept in
 * fields of this class so unbind can detach those listeners. unbind may run only once: it nulls
 * every field, detaches the listeners, then hands over to the parent's unbind.
 */
package com.pritalia.ui.fragment.loyalty;

import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

/**
 * Binds the email login views of LoginFragment; the social buttons are bound by
 * ConnectionFragment_ViewBinding.
 */
public class LoginFragment_ViewBinding extends ConnectionFragment_ViewBinding {
  private LoginFragment target;

  /**
   * Kept only so unbind can remove the click listener; the fragment's field holds the same view
   * cast to TextView.
   */
  private View forgottenView;

  private View connectionView;

  @UiThread
  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    // The parent binds first, so its views are looked up before the login views.
    super(target, source);

    this.target = target;

    View view;
    target.memail = Utils.findRequiredViewAsType(source, R.id.form_email_login_input, "field 'memail'", EditText.class);
    target.mEmailTextInputLayout = Utils.findRequiredViewAsType(source, R.id.form_email_login_text_input_layout, "field 'mEmailTextInputLayout'", TextInputLayout.class);
    target.mpassword = Utils.findRequiredViewAsType(source, R.id.form_password_login_input, "field 'mpassword'", EditText.class);
    target.mPasswordTextInputLayout = Utils.findRequiredViewAsType(source, R.id.form_password_login_text_input_layout, "field 'mPasswordTextInputLayout'", TextInputLayout.class);
    // findRequiredView throws if the id is absent from the layout; the description string names
    // both the field and the method for that error message.
    view = Utils.findRequiredView(source, R.id.form_password_forgotten, "field 'mforgotten' and method 'forgotClick'");
    target.mforgotten = Utils.castView(view, R.id.form_password_forgotten, "field 'mforgotten'", TextView.class);
    forgottenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgotClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.form_connection_button, "field 'mbutton' and method 'emailClick'");
    target.mbutton = Utils.castView(view, R.id.form_connection_button, "field 'mbutton'", Button.class);
    connectionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.emailClick();
      }
    });
  }

  @Override
  public void unbind() {
    LoginFragment target = this.target;
    // Because target is nulled just below, a second unbind throws here rather than passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.memail = null;
    target.mEmailTextInputLayout = null;
    target.mpassword = null;
    target.mPasswordTextInputLayout = null;
    target.mforgotten = null;
    target.mbutton = null;

    forgottenView.setOnClickListener(null);
    forgottenView = null;
    connectionView.setOnClickListener(null);
    connectionView = null;

    // Parent unbinding runs last, after this class's own fields and listeners are cleared.
    super.unbind();
  }
}
