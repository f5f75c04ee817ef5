/*
 * Links the fragment's @BindView fields and @OnClick methods to views in its layout, and undoes
 * those links in unbind. The constructor finds each view by id and casts it to the field's type.
 * For each clickable view it keeps a reference and attaches a DebouncingOnClickListener that
 * forwards to the fragment method. The parent class's bindings are set up first and released last.
 */
package com.pritalia.ui.fragment.loyalty;

import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

public class RedirectionSignupFragment_ViewBinding extends ConnectionFragment_ViewBinding {
  /**
   * Set to null by unbind, which also marks the binding as already released.
   */
  private RedirectionSignupFragment target;

  /**
   * These views are kept here so unbind can still remove their listeners after the fragment's
   * fields are nulled. facebookView has no matching fragment field at all.
   */
  private View googleView;
  private View forgottenView;
  private View connectionView;
  private View facebookView;

  @UiThread
  public RedirectionSignupFragment_ViewBinding(final RedirectionSignupFragment target, View source) {
    // Binds the ConnectionFragment fields before this class binds its own.
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has the wrong type. The
    // quoted text names the field in that error message.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.redirection_title, "field 'mTitle'", TextView.class);
    target.mfacebookButton = Utils.findRequiredViewAsType(source, R.id.form_facebook_container, "field 'mfacebookButton'", FrameLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.form_google_button, "field 'mgoogleButton' and method 'googleClick'");
    target.mgoogleButton = Utils.castView(view, R.id.form_google_button, "field 'mgoogleButton'", TextView.class);
    googleView = view;
    // The debouncing listener drops clicks that arrive before the previous click has been handled,
    // so a quick double tap calls googleClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.googleClick();
      }
    });
    target.mloginSection = Utils.findRequiredViewAsType(source, R.id.form_login_section, "field 'mloginSection'", RelativeLayout.class);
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
    target.mEmailInUseStub = Utils.findRequiredViewAsType(source, R.id.email_in_use_import, "field 'mEmailInUseStub'", ViewStub.class);
    target.memail = Utils.findRequiredViewAsType(source, R.id.form_email_login_input, "field 'memail'", EditText.class);
    target.mEmailTextInputLayout = Utils.findRequiredViewAsType(source, R.id.form_email_login_text_input_layout, "field 'mEmailTextInputLayout'", TextInputLayout.class);
    target.mpassword = Utils.findRequiredViewAsType(source, R.id.form_password_login_input, "field 'mpassword'", EditText.class);
    target.mPasswordTextInputLayout = Utils.findRequiredViewAsType(source, R.id.form_password_login_text_input_layout, "field 'mPasswordTextInputLayout'", TextInputLayout.class);
    // The Facebook click is bound to form_facebook_button, not to the form_facebook_container view
    // held in mfacebookButton.
    view = Utils.findRequiredView(source, R.id.form_facebook_button, "method 'facebookClick'");
    facebookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.facebookClick();
      }
    });
  }

  @Override
  public void unbind() {
    RedirectionSignupFragment target = this.target;
    // Calling unbind a second time throws instead of failing on the nulled views below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mfacebookButton = null;
    target.mgoogleButton = null;
    target.mloginSection = null;
    target.mforgotten = null;
    target.mbutton = null;
    target.mEmailInUseStub = null;
    target.memail = null;
    target.mEmailTextInputLayout = null;
    target.mpassword = null;
    target.mPasswordTextInputLayout = null;

    // Removing the listeners stops the views from keeping the fragment alive through target.
    googleView.setOnClickListener(null);
    googleView = null;
    forgottenView.setOnClickListener(null);
    forgottenView = null;
    connectionView.setOnClickListener(null);
    connectionView = null;
    facebookView.setOnClickListener(null);
    facebookView = null;

    // The parent class is unbound last, the reverse of the constructor's order.
    super.unbind();
  }
}
