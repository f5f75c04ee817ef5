/*
 * Wires each view of a multi-step sign-up form into SignUpFormFragment's fields: the form root, a
 * progress bar and its label, four step containers, the input fields and consent checkboxes, a
 * terms web view with its loader, and the confirmation texts. Three views get debounced click
 * listeners: the big button calls buttonClick, and the two links call showCgu and
 * showConfidentiality. The two links are held only by this binding, not by the fragment, so that
 * unbind can detach them. unbind may run once; it nulls every field and removes the three
 * listeners.
 */
package com.pritalia.ui.fragment.loyalty;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

public class SignUpFormFragment_ViewBinding implements Unbinder {
  private SignUpFormFragment target;

  /**
   * These view fields are needed because unbind nulls the fragment's bigButton before detaching
   * listeners, and the two links have no fragment field at all.
   */
  private View bigButtonView;

  private View cguLinkView;

  private View confidentialityLinkView;

  @UiThread
  public SignUpFormFragment_ViewBinding(final SignUpFormFragment target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException with its quoted description if the id is absent,
    // and the AsType variants also throw if the view is not of the named class, so the layout must
    // hold all these ids.
    target.form = Utils.findRequiredView(source, R.id.signup_form_layout, "field 'form'");
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.signup_progressbar, "field 'progressBar'", ProgressBar.class);
    target.progressBarText = Utils.findRequiredViewAsType(source, R.id.signup_progressbar_text, "field 'progressBarText'", TextView.class);
    // The four step views are bound as plain View, so any view type fits; only their presence is
    // checked.
    target.formStep1 = Utils.findRequiredView(source, R.id.signup_form_step1, "field 'formStep1'");
    target.formStep2 = Utils.findRequiredView(source, R.id.signup_form_step2, "field 'formStep2'");
    target.formStep3 = Utils.findRequiredView(source, R.id.signup_form_step3, "field 'formStep3'");
    target.formStep4 = Utils.findRequiredView(source, R.id.signup_form_step4, "field 'formStep4'");
    target.mSexe = Utils.findRequiredViewAsType(source, R.id.signup_form_sexe, "field 'mSexe'", RadioGroup.class);
    target.mLastName = Utils.findRequiredViewAsType(source, R.id.signup_form_lastname, "field 'mLastName'", EditText.class);
    target.mFirstName = Utils.findRequiredViewAsType(source, R.id.signup_form_firstname, "field 'mFirstName'", EditText.class);
    target.mBirthday = Utils.findRequiredViewAsType(source, R.id.signup_form_birthday, "field 'mBirthday'", EditText.class);
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.signup_form_email, "field 'mEmail'", EditText.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.signup_form_password, "field 'mPassword'", EditText.class);
    // Bound as CompoundButton, so a CheckBox, Switch or ToggleButton in the layout fits alike.
    target.mAds = Utils.findRequiredViewAsType(source, R.id.signup_form_accept_ads, "field 'mAds'", CompoundButton.class);
    target.mCarPlate = Utils.findRequiredViewAsType(source, R.id.signup_form_car_plate, "field 'mCarPlate'", EditText.class);
    target.mWorker = Utils.findRequiredViewAsType(source, R.id.signup_form_worker, "field 'mWorker'", AutoCompleteTextView.class);
    target.mAddress = Utils.findRequiredViewAsType(source, R.id.signup_form_address, "field 'mAddress'", EditText.class);
    target.mCity = Utils.findRequiredViewAsType(source, R.id.signup_form_city, "field 'mCity'", EditText.class);
    target.mZipCode = Utils.findRequiredViewAsType(source, R.id.signup_form_zipcode, "field 'mZipCode'", EditText.class);
    target.mPhone = Utils.findRequiredViewAsType(source, R.id.signup_form_phone, "field 'mPhone'", EditText.class);
    target.mCgu = Utils.findRequiredViewAsType(source, R.id.signup_form_accept_cgu, "field 'mCgu'", CompoundButton.class);
    target.mConfidentiality = Utils.findRequiredViewAsType(source, R.id.signup_form_accept_confidentiality, "field 'mConfidentiality'", CompoundButton.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.signup_terms_webview, "field 'webView'", WebView.class);
    target.webViewLayout = Utils.findRequiredView(source, R.id.signup_terms_webview_layout, "field 'webViewLayout'");
    target.webViewLoader = Utils.findRequiredViewAsType(source, R.id.signup_terms_loader, "field 'webViewLoader'", ProgressBar.class);
    target.confirmationView = Utils.findRequiredView(source, R.id.signup_form_confirmation, "field 'confirmationView'");
    View view;
    // One lookup serves both the field and the click method; castView then checks that this same
    // view is a Button.
    view = Utils.findRequiredView(source, R.id.signup_form_bigbutton, "field 'bigButton' and method 'buttonClick'");
    target.bigButton = Utils.castView(view, R.id.signup_form_bigbutton, "field 'bigButton'", Button.class);
    bigButtonView = view;
    // The debouncing listener drops a click that comes right after an accepted one, so a fast
    // double tap calls buttonClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonClick();
      }
    });
    target.signupCongrats = Utils.findRequiredViewAsType(source, R.id.signup_congratulations, "field 'signupCongrats'", TextView.class);
    target.signupConfirmation = Utils.findRequiredViewAsType(source, R.id.signup_confirmation, "field 'signupConfirmation'", TextView.class);
    // Looked up only for its click method, so any view type is accepted and no fragment field is
    // set.
    view = Utils.findRequiredView(source, R.id.cgu_link, "method 'showCgu'");
    cguLinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showCgu();
      }
    });
    view = Utils.findRequiredView(source, R.id.confidentiality_link, "method 'showConfidentiality'");
    confidentialityLinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showConfidentiality();
      }
    });
  }

  /**
   * CallSuper requires any subclass that overrides unbind to call this one, so these fields and
   * listeners are still cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    SignUpFormFragment target = this.target;
    // A null target means unbind already ran; a second call throws rather than touching views
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.form = null;
    target.progressBar = null;
    target.progressBarText = null;
    target.formStep1 = null;
    target.formStep2 = null;
    target.formStep3 = null;
    target.formStep4 = null;
    target.mSexe = null;
    target.mLastName = null;
    target.mFirstName = null;
    target.mBirthday = null;
    target.mEmail = null;
    target.mPassword = null;
    target.mAds = null;
    target.mCarPlate = null;
    target.mWorker = null;
    target.mAddress = null;
    target.mCity = null;
    target.mZipCode = null;
    target.mPhone = null;
    target.mCgu = null;
    target.mConfidentiality = null;
    target.webView = null;
    target.webViewLayout = null;
    target.webViewLoader = null;
    target.confirmationView = null;
    target.bigButton = null;
    target.signupCongrats = null;
    target.signupConfirmation = null;

    // Removing the listeners stops these views from keeping the fragment reachable through the
    // anonymous listeners.
    bigButtonView.setOnClickListener(null);
    bigButtonView = null;
    cguLinkView.setOnClickListener(null);
    cguLinkView = null;
    confidentialityLinkView.setOnClickListener(null);
    confidentialityLinkView = null;
  }
}
