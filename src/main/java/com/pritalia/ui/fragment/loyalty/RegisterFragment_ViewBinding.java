/*
 * Binds RegisterFragment's loyalty-card button, email form widgets and connect button onto its
 * fields, after the parent ConnectionFragment binding has bound its own views from the same root.
 * Each of the two buttons gets a debounced click listener that calls cardClick or emailClick on
 * the fragment. unbind reverses this once: it nulls the fields, detaches both listeners, then lets
 * the parent clear its part, and a second call throws.
 */
package com.pritalia.ui.fragment.loyalty;

import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

public class RegisterFragment_ViewBinding extends ConnectionFragment_ViewBinding {
  private RegisterFragment target;

  /**
   * Kept so unbind can detach the listener from the exact view it was set on, since
   * target.mcardButton is nulled before the listeners are removed.
   */
  private View cardButtonView;

  private View emailButtonView;

  @UiThread
  public RegisterFragment_ViewBinding(final RegisterFragment target, View source) {
    // Parent bindings run first, so the parent's views are on the fragment before this class fills
    // its own fields.
    super(target, source);

    this.target = target;

    View view;
    // Throws IllegalStateException with this description if the layout lacks the id, so a layout
    // without the card button fails here rather than later on a null field.
    view = Utils.findRequiredView(source, R.id.form_loyalty_card_button, "field 'mcardButton' and method 'cardClick'");
    target.mcardButton = Utils.castView(view, R.id.form_loyalty_card_button, "field 'mcardButton'", LinearLayout.class);
    cardButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cardClick();
      }
    });
    target.mcardButtonText = Utils.findRequiredViewAsType(source, R.id.form_loyalty_card_button_text, "field 'mcardButtonText'", TextView.class);
    target.msection = Utils.findRequiredViewAsType(source, R.id.form_login_section, "field 'msection'", LinearLayout.class);
    target.msubtitle = Utils.findRequiredViewAsType(source, R.id.form_subtitle, "field 'msubtitle'", TextView.class);
    target.memail = Utils.findRequiredViewAsType(source, R.id.form_email_signup_input, "field 'memail'", EditText.class);
    target.mEmailTextInputLayout = Utils.findRequiredViewAsType(source, R.id.form_email_signup_text_input_layout, "field 'mEmailTextInputLayout'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.form_connection_button, "field 'mbutton' and method 'emailClick'");
    target.mbutton = Utils.castView(view, R.id.form_connection_button, "field 'mbutton'", Button.class);
    emailButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.emailClick();
      }
    });
  }

  @Override
  public void unbind() {
    RegisterFragment target = this.target;
    // Clearing the target doubles as the already-unbound flag, so a second unbind fails fast
    // instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mcardButton = null;
    target.mcardButtonText = null;
    target.msection = null;
    target.msubtitle = null;
    target.memail = null;
    target.mEmailTextInputLayout = null;
    target.mbutton = null;

    cardButtonView.setOnClickListener(null);
    cardButtonView = null;
    emailButtonView.setOnClickListener(null);
    emailButtonView = null;

    // Called last so the parent clears its views only after this subclass's views and listeners
    // are gone.
    super.unbind();
  }
}
