/*
 * Connects EditProfileFragment's form fields to the views with matching ids in the layout. These
 * are six section containers, the personal, contact and password inputs, two consent switches, the
 * newsletter email, the car plate, the company entry and the big button, whose clicks call
 * saveForm. The constructor fails fast if a required view is missing or has another type. unbind
 * clears every field and the click listener, and may run only once.
 */
package com.pritalia.ui.fragment.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pritalia.R;

public class EditProfileFragment_ViewBinding implements Unbinder {
  private EditProfileFragment target;

  /**
   * Holds the big button so that unbind can detach its listener.
   */
  private View view7f0900c7;

  @UiThread
  public EditProfileFragment_ViewBinding(final EditProfileFragment target, View source) {
    this.target = target;

    View view;
    // Six section containers: the newsletter section is a RelativeLayout and the others are
    // LinearLayouts. Each cast must match the layout, or binding throws.
    target.editDetailsLayout = Utils.findRequiredViewAsType(source, R.id.edit_details, "field 'editDetailsLayout'", LinearLayout.class);
    target.editContactsLayout = Utils.findRequiredViewAsType(source, R.id.edit_contacts, "field 'editContactsLayout'", LinearLayout.class);
    target.editPasswordLayout = Utils.findRequiredViewAsType(source, R.id.edit_password, "field 'editPasswordLayout'", LinearLayout.class);
    target.editNewsletterLayout = Utils.findRequiredViewAsType(source, R.id.edit_newsletter, "field 'editNewsletterLayout'", RelativeLayout.class);
    target.editLicensePlateLayout = Utils.findRequiredViewAsType(source, R.id.edit_licenseplate, "field 'editLicensePlateLayout'", LinearLayout.class);
    target.editCompanyLayout = Utils.findRequiredViewAsType(source, R.id.edit_company, "field 'editCompanyLayout'", LinearLayout.class);
    // Personal details: the sex choice is bound as a RadioGroup and the birthday as a plain
    // EditText.
    target.mSexe = Utils.findRequiredViewAsType(source, R.id.signup_form_sexe, "field 'mSexe'", RadioGroup.class);
    target.mLastName = Utils.findRequiredViewAsType(source, R.id.signup_form_lastname, "field 'mLastName'", EditText.class);
    target.mFirstName = Utils.findRequiredViewAsType(source, R.id.signup_form_firstname, "field 'mFirstName'", EditText.class);
    target.mBirthday = Utils.findRequiredViewAsType(source, R.id.signup_form_birthday, "field 'mBirthday'", EditText.class);
    // Postal address, phone and email inputs.
    target.mAddress = Utils.findRequiredViewAsType(source, R.id.form_address, "field 'mAddress'", EditText.class);
    target.mCity = Utils.findRequiredViewAsType(source, R.id.form_city, "field 'mCity'", EditText.class);
    target.mZipCode = Utils.findRequiredViewAsType(source, R.id.form_zipcode, "field 'mZipCode'", EditText.class);
    target.mPhone = Utils.findRequiredViewAsType(source, R.id.form_phone, "field 'mPhone'", EditText.class);
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.form_email, "field 'mEmail'", EditText.class);
    // Current and new password inputs.
    target.mCurrentPassword = Utils.findRequiredViewAsType(source, R.id.form_old_password, "field 'mCurrentPassword'", EditText.class);
    target.mNewPassword = Utils.findRequiredViewAsType(source, R.id.form_new_password, "field 'mNewPassword'", EditText.class);
    // The consent switches are bound as CompoundButton, so any checkable subclass in the layout
    // fits.
    target.mAds = Utils.findRequiredViewAsType(source, R.id.form_accept_ads, "field 'mAds'", CompoundButton.class);
    target.mEmailNewsletter = Utils.findRequiredViewAsType(source, R.id.form_email_newsletter, "field 'mEmailNewsletter'", EditText.class);
    target.mAdsNewsletter = Utils.findRequiredViewAsType(source, R.id.form_accept_ads_newsletter, "field 'mAdsNewsletter'", CompoundButton.class);
    target.mCarPlate = Utils.findRequiredViewAsType(source, R.id.signup_form_car_plate, "field 'mCarPlate'", EditText.class);
    // Company is bound as an AutoCompleteTextView, so a plain EditText with this id would fail the
    // type check.
    target.mCompany = Utils.findRequiredViewAsType(source, R.id.signup_form_worker, "field 'mCompany'", AutoCompleteTextView.class);
    // One lookup serves both the bigButton field and the saveForm click handler, which is why the
    // view is cast separately on the next line.
    view = Utils.findRequiredView(source, R.id.editprofile_bigbutton, "field 'bigButton' and method 'saveForm'");
    target.bigButton = Utils.castView(view, R.id.editprofile_bigbutton, "field 'bigButton'", Button.class);
    view7f0900c7 = view;
    // The debouncing listener filters repeated quick taps before saveForm runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveForm();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditProfileFragment target = this.target;
    // A second unbind throws, because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field is nulled, so the fragment holds no views after unbinding.
    target.editDetailsLayout = null;
    target.editContactsLayout = null;
    target.editPasswordLayout = null;
    target.editNewsletterLayout = null;
    target.editLicensePlateLayout = null;
    target.editCompanyLayout = null;
    target.mSexe = null;
    target.mLastName = null;
    target.mFirstName = null;
    target.mBirthday = null;
    target.mAddress = null;
    target.mCity = null;
    target.mZipCode = null;
    target.mPhone = null;
    target.mEmail = null;
    target.mCurrentPassword = null;
    target.mNewPassword = null;
    target.mAds = null;
    target.mEmailNewsletter = null;
    target.mAdsNewsletter = null;
    target.mCarPlate = null;
    target.mCompany = null;
    target.bigButton = null;

    // The listener is removed from the stored button view, which also ends the link from the view
    // back to this binding.
    view7f0900c7.setOnClickListener(null);
    view7f0900c7 = null;
  }
}
