/*
 * Binds a BarCodeValidationFragment to the email input layout, the email and birth-date fields and
 * the validate button found in source. It sends debounced clicks on that button to buttonClick.
 * unbind clears these fields and detaches the listener. It may be called only once, because a
 * second call throws IllegalStateException.
 */
package com.pritalia.ui.fragment.loyalty;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

public class BarCodeValidationFragment_ViewBinding implements Unbinder {
  private BarCodeValidationFragment target;

  /**
   * Held only so unbind can remove the click listener from the validate button.
   */
  private View view7f0a028b;

  @UiThread
  public BarCodeValidationFragment_ViewBinding(final BarCodeValidationFragment target, View source) {
    this.target = target;

    View view;
    target.mEmailTextInputLayout = Utils.findRequiredViewAsType(source, R.id.fragment_sign_up_card_match_email_input, "field 'mEmailTextInputLayout'", TextInputLayout.class);
    target.memail = Utils.findRequiredViewAsType(source, R.id.fragment_sign_up_card_match_email_edit_text, "field 'memail'", EditText.class);
    target.mdate = Utils.findRequiredViewAsType(source, R.id.fragment_sign_up_card_match_birthdate_edit_text, "field 'mdate'", EditText.class);
    // The description string names both mbutton and buttonClick, so a missing view is reported
    // against both.
    view = Utils.findRequiredView(source, R.id.fragment_sign_up_card_match_validate_button, "field 'mbutton' and method 'buttonClick'");
    target.mbutton = Utils.castView(view, R.id.fragment_sign_up_card_match_validate_button, "field 'mbutton'", Button.class);
    view7f0a028b = view;
    // The debouncing listener drops rapid repeat clicks, so one tap does not start buttonClick's
    // backend request twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BarCodeValidationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is set to null first, so a repeated unbind fails at the check above instead of
    // clearing the fields again.
    this.target = null;

    target.mEmailTextInputLayout = null;
    target.memail = null;
    target.mdate = null;
    target.mbutton = null;

    view7f0a028b.setOnClickListener(null);
    view7f0a028b = null;
  }
}
