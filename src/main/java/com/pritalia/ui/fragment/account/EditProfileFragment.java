/*
 * Lets the signed-in user edit one section of their profile: details, contacts, password and
 * opt-in, newsletter, licence plate or company, chosen by the "TYPE" argument and defaulting to
 * details. afterSetContentView reveals that section's layout, fills it from the user cached in
 * ContainerActivity, and registers the fragment as listener, so each edit re-runs verifForm to
 * enable or disable the save button. saveForm copies the form into the cached user, pushes the
 * profile to Gigya, then patches the customer through mDataManager, putting back a snapshot if
 * either step fails. A valid password edit then changes the Gigya password and logs in again by
 * email, storing the new session in shared preferences.
 */
package com.pritalia.ui.fragment.account;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.google.gson.Gson;
import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.Company;
import com.pritalia.datas.bean.LoginResponse;
import com.pritalia.datas.bean.OrchestratorResponse;
import com.pritalia.datas.bean.User;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.LoyaltyActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.DateUtils;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.LoyaltyUtils;
import com.pritalia.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;

/**
 * Serves as its own focus, text and checked-change listener for every input, so each event ends in
 * enableButton or, on focus loss, in displayFieldError.
 */
public class EditProfileFragment extends URContainerFragment implements View.OnFocusChangeListener, TextWatcher, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Company names from the latest successful fetch; null until one arrives, and updateUserInfos
     * then treats any typed company as one outside the list.
     */
    private List<String> companiesList;

    private static final Logger LOGGER = Logger.getLogger(EditProfileFragment.class);

    /**
     * Holds one of the Type names and is compared by string equality everywhere; a value matching
     * none shows no section, gives an empty title and makes verifForm return true.
     */
    private String mType;

    /**
     * Only the layout whose section matches mType is made visible in afterSetContentView.
     */
    @BindView(R.id.edit_details)
    LinearLayout editDetailsLayout;
    @BindView(R.id.edit_contacts)
    LinearLayout editContactsLayout;
    @BindView(R.id.edit_password)
    LinearLayout editPasswordLayout;
    @BindView(R.id.edit_newsletter)
    RelativeLayout editNewsletterLayout;
    @BindView(R.id.edit_licenseplate)
    LinearLayout editLicensePlateLayout;
    @BindView(R.id.edit_company)
    LinearLayout editCompanyLayout;

    @BindView(R.id.signup_form_lastname)
    EditText mLastName;
    @BindView(R.id.signup_form_firstname)
    EditText mFirstName;
    @BindView(R.id.signup_form_birthday)
    EditText mBirthday;
    @BindView(R.id.signup_form_sexe)
    RadioGroup mSexe;

    @BindView(R.id.form_address)
    EditText mAddress;
    @BindView(R.id.form_city)
    EditText mCity;
    @BindView(R.id.form_zipcode)
    EditText mZipCode;
    @BindView(R.id.form_phone)
    EditText mPhone;
    @BindView(R.id.signup_form_worker)
    AutoCompleteTextView mCompany;

    @BindView(R.id.form_old_password)
    EditText mCurrentPassword;
    @BindView(R.id.form_new_password)
    EditText mNewPassword;

    @BindView(R.id.form_email)
    EditText mEmail;
    @BindView(R.id.form_email_newsletter)
    EditText mEmailNewsletter;

    @BindView(R.id.signup_form_car_plate)
    EditText mCarPlate;

    @BindView(R.id.form_accept_ads_newsletter)
    CompoundButton mAdsNewsletter;
    @BindView(R.id.form_accept_ads)
    CompoundButton mAds;

    @BindView(R.id.editprofile_bigbutton)
    Button bigButton;

    /**
     * Used for the profile push in updateGigyaProfile; the password change and reconnect fetch
     * their own instance.
     */
    private GigyaManager gigyaManager;

    /**
     * Set only in company mode, so onDestroyView checks for null before unsubscribing.
     */
    private Subscription mCompaniesSubscription;

    /**
     * Each constant's string is what the "TYPE" argument must carry and what mType is compared
     * against.
     */
    enum Type {

        DETAILS("Details"),
        CONTACTS("Contacts"),
        PASSWORD("Password"),
        NEWSLETTER("Newsletter"),
        LICENSE_PLATE("License Plate"),
        COMPANY("Company");

        private String name;

        Type(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

    }

    /**
     * Defaulting to DETAILS means an instance created without arguments opens the personal-details
     * section.
     */
    public EditProfileFragment() {
        super();
        mType = Type.DETAILS.getName();
    }

    /**
     * Binds the views, resolves the section, pre-fills it from the cached user and wires listeners
     * before the first enableButton call.
     */
    @Override
    protected void afterSetContentView() {
        View view = getMainLayout();
        ButterKnife.bind(this, view);

        gigyaManager = GigyaManager.getInstance(getActivity());

        // The argument's value replaces the DETAILS default set in the constructor.
        if (getArguments() != null) {
            mType = getArguments().getString("TYPE");
        }
        ((LoyaltyActivity) getActivity()).showActionBar(true, false);
        // Each section is pre-filled from this single cached instance; verifForm later compares
        // the fields with the cached user to detect changes.
        final User user = ContainerActivity.getUser();
        if (mType.equals(Type.DETAILS.getName())) {
            editDetailsLayout.setVisibility(View.VISIBLE);

            // Pressing Next on the last-name keyboard opens the birthday picker; returning false
            // still lets the default Next handling run.
            mLastName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        showDatePicker();
                    }
                    return false;
                }

            });
            mBirthday.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDatePicker();
                }
            });
            // Gender is matched case-insensitively; null or any other value leaves the group
            // unchecked.
            if (user.getGender() != null && user.getGender().equalsIgnoreCase("m")) {
                mSexe.check(R.id.signup_form_sexe_male);
            } else if (user.getGender() != null && user.getGender().equalsIgnoreCase("f")) {
                mSexe.check(R.id.signup_form_sexe_female);
            }
            mLastName.setText(user.getLastName());
            mFirstName.setText(user.getFirstName());
            // The stored birth date goes through reverseFormatDate for display, and
            // updateUserInfos sends the field text back through formatDate before saving.
            String dateValue = DateUtils.reverseFormatDate(user.getBirthDate());
            mBirthday.setText(dateValue);
            // A trailing " *" marks the three required fields in their hints.
            mLastName.setHint(mLastName.getHint().toString() + " *");
            mFirstName.setHint(mFirstName.getHint().toString() + " *");
            mBirthday.setHint(mBirthday.getHint().toString() + " *");
            // Listeners are attached after the setText calls above, so pre-filling triggers no
            // watcher; the button state is set once by the enableButton call at the end.
            mSexe.setOnCheckedChangeListener(this);
            mFirstName.addTextChangedListener(this);
            mFirstName.setOnFocusChangeListener(this);
            mLastName.addTextChangedListener(this);
            mLastName.setOnFocusChangeListener(this);
            mBirthday.addTextChangedListener(this);
            mBirthday.setOnFocusChangeListener(this);

        } else if (mType.equals(Type.CONTACTS.getName())) {
            editContactsLayout.setVisibility(View.VISIBLE);

            // The grandparent containers of the address and city fields are shown only when the
            // centre configuration has an address field.
            if (Centre.getInstance().getConfig().getHasAddressField()) {
                ((View) mAddress.getParent().getParent()).setVisibility(View.VISIBLE);
                ((View) mCity.getParent().getParent()).setVisibility(View.VISIBLE);
            }

            mAddress.setText(user.getStreet());
            mCity.setText(user.getCity());
            mZipCode.setText(user.getCityCode());
            mPhone.setText(user.getPhone());
            // Only the zip code is marked required; address and city have no case in
            // getFieldError, so they never block saving.
            mZipCode.setHint(mZipCode.getHint().toString() + " *");

            mAddress.addTextChangedListener(this);
            mAddress.setOnFocusChangeListener(this);
            mCity.addTextChangedListener(this);
            mCity.setOnFocusChangeListener(this);
            mZipCode.addTextChangedListener(this);
            mZipCode.setOnFocusChangeListener(this);
            mPhone.addTextChangedListener(this);
            mPhone.setOnFocusChangeListener(this);

        } else if (mType.equals(Type.PASSWORD.getName())) {
            editPasswordLayout.setVisibility(View.VISIBLE);
            // A known email is shown read-only; reconnectUser later reads the login email from
            // this field.
            if (StringUtils.isNotEmpty(user.getEmail())) {
                mEmail.setText(user.getEmail());
                mEmail.setFocusable(false);
                mEmail.setFocusableInTouchMode(false);
                mEmail.setClickable(false);
                mEmail.setCursorVisible(false);
            }
            mCurrentPassword.setHint(mCurrentPassword.getHint().toString() + " *");
            mNewPassword.setHint(mNewPassword.getHint().toString() + " *");
            // The checkbox starts at the stored email opt-in, so verifForm can tell whether the
            // user toggled it.
            mAds.setChecked(user.isOptinEmail());
            mAds.setOnCheckedChangeListener(this);
            mCurrentPassword.addTextChangedListener(this);
            mCurrentPassword.setOnFocusChangeListener(this);
            mNewPassword.addTextChangedListener(this);
            mNewPassword.setOnFocusChangeListener(this);

        } else if (mType.equals(Type.NEWSLETTER.getName())) {
            editNewsletterLayout.setVisibility(View.VISIBLE);
            if (StringUtils.isNotEmpty(user.getEmail())) {
                mEmailNewsletter.setText(user.getEmail());
                mEmailNewsletter.setFocusable(false);
                mEmailNewsletter.setFocusableInTouchMode(false);
                mEmailNewsletter.setClickable(false);
                mEmailNewsletter.setCursorVisible(false);
            }
            // Same read-only email and opt-in pre-fill as the password section, on the
            // newsletter's own views.
            mAdsNewsletter.setChecked(user.isOptinEmail());
            mAdsNewsletter.setOnCheckedChangeListener(this);

        } else if (mType.equals(Type.LICENSE_PLATE.getName())) {
            editLicensePlateLayout.setVisibility(View.VISIBLE);
            // The plate field starts at the stored value; verifForm enables saving only once the
            // text differs from it.
            mCarPlate.setText(user.getRegistrationNumber());
            mCarPlate.addTextChangedListener(this);
            mCarPlate.setOnFocusChangeListener(this);

        } else if (mType.equals(Type.COMPANY.getName())) {
            editCompanyLayout.setVisibility(View.VISIBLE);
            // Non-VIP users start with an empty field, and verifForm then requires a non-empty
            // entry before saving.
            mCompany.setText(user.isVIP() ? user.getCompanyName() : "");
            mCompany.addTextChangedListener(this);
            mCompany.setOnFocusChangeListener(this);

            // Companies load asynchronously; the autocomplete works without suggestions until
            // onNext fills its adapter.
            mCompaniesSubscription = mDataManager.getCompaniesList().subscribe(new Subscriber<OrchestratorResponse<List<Company>>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    LOGGER.e("Retrofit error : " + e);
                    mServiceProxy.sendTechnicalErrorLogs("getCompanies", mEmail.getText().toString(), "companies");
                }

                @Override
                public void onNext(OrchestratorResponse<List<Company>> orchestratorResponse) {

                    // A non-200 status is only logged; no adapter is set and companiesList keeps
                    // its previous value, null on first load.
                    if (orchestratorResponse.getStatus() != 200) {
                        mServiceProxy.sendOrchestratorLogs(orchestratorResponse, mEmail.getText().toString(), "companies");
                    } else {

                        List<Company> companies = orchestratorResponse.getResponse();

                        // A fresh list replaces any earlier one, holding the names in the order
                        // the response returned them.
                        companiesList = new ArrayList<String>();
                        for (Company company : companies
                                ) {
                            companiesList.add(company.getName());
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.company_item, companiesList);
                        mCompany.setAdapter(adapter);
                    }
                }
            });
        }

        // Sets the button from the pre-filled values, e.g. an untouched licence plate equals the
        // stored one, so the button starts disabled.
        enableButton();
    }

    /**
     * Cancels the company request so its callbacks stop once the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        if (mCompaniesSubscription != null) {
            mCompaniesSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_edit_profile;
    }

    @Override
    public String getTitle(Context ctx) {
        // Picks the title string for mType; a type matching no section yields an empty title.
        return mType.equals(Type.DETAILS.getName()) ? getString(R.string.profile_edit_details) : mType.equals(Type.CONTACTS.getName()) ? getString(R.string.profile_edit_contacts) : mType.equals(Type.PASSWORD.getName()) ? getString(R.string.profile_edit_password) : mType.equals(Type.NEWSLETTER.getName()) ? getString(R.string.profile_edit_newsletter) : mType.equals(Type.LICENSE_PLATE.getName()) ? getString(R.string.profile_edit_licenseplate) : mType.equals(Type.COMPANY.getName()) ? getString(R.string.profile_edit_company) : "";
    }

    /**
     * The save button is enabled exactly when verifForm accepts the current section.
     */
    private void enableButton() {
        if (verifForm(mType)) {
            bigButton.setEnabled(true);
        } else {
            bigButton.setEnabled(false);
        }
    }

    /**
     * Turns a LoyaltyUtils result code into a message: 2 maps to "empty", 1 to a format error for
     * zip or phone, 3 and 4 to too short or too long passwords, 16 to the birthday age hint. Any
     * unmapped code, and any view without a case, yields "", which callers read as valid.
     */
    private String getFieldError(final View field) {
        switch (field.getId()) {
            // The radio choice is reduced to "f", "m" or "" before validation.
            case R.id.signup_form_sexe:
                String gender;
                if (mSexe.getCheckedRadioButtonId() == R.id.signup_form_sexe_female) {
                    gender = "f";
                } else if (mSexe.getCheckedRadioButtonId() == R.id.signup_form_sexe_male) {
                    gender = "m";
                } else {
                    gender = "";
                }
                // This literal text is never displayed, because displayFieldError is only reached
                // for EditText views; it only makes hasError true.
                int code = LoyaltyUtils.isGenderValid(gender);
                if (code == 2) {
                    return "error, gender is empty";
                }
            case R.id.signup_form_lastname:
                code = LoyaltyUtils.isLastNameValid(mLastName.getText().toString());
                if (code == 2) {
                    return getString(R.string.prehome_form_account_name_empty);
                }
                break;
            case R.id.signup_form_firstname:
                code = LoyaltyUtils.isFirstNameValid(mFirstName.getText().toString());
                if (code == 2) {
                    return getString(R.string.prehome_form_account_firstname_empty);
                }
                break;
            // Code 16 returns the legal-age hint rather than the empty message.
            case R.id.signup_form_birthday:
                code = LoyaltyUtils.isBirthdateValid(mBirthday.getText().toString());
                if (code == 2) {
                    return getString(R.string.prehome_form_account_birthdate_empty);
                } else if (code == 16) {
                    return getString(R.string.prehome_form_account_birthdate_legal_hint);
                }
                break;
            case R.id.form_zipcode:
                code = LoyaltyUtils.isZipCodeValid(mZipCode.getText().toString());
                if (code == 2) {
                    return getString(R.string.prehome_form_account_zipcode_empty);
                } else if (code == 1) {
                    return getString(R.string.prehome_form_account_zipcode_error);
                }
                break;
            // Only code 1 blocks the phone, so any other result passes, including whatever is
            // returned for an empty field.
            case R.id.form_phone:
                code = LoyaltyUtils.isPhoneValid(mPhone.getText().toString());
                if (code == 1) {
                    return getString(R.string.prehome_form_account_phone_error);
                }
                break;
            // The old and new passwords use separate validators but share the same three messages.
            case R.id.form_old_password:
                code = LoyaltyUtils.isOldPasswordValid(mCurrentPassword.getText().toString());
                if (code == 2) {
                    return getString(R.string.prehome_form_account_password_empty);
                } else if (code == 3) {
                    return getString(R.string.prehome_form_account_password_too_short);
                } else if (code == 4) {
                    return getString(R.string.prehome_form_account_password_too_long);
                }
                break;
            case R.id.form_new_password:
                code = LoyaltyUtils.isPasswordValid(mNewPassword.getText().toString());
                if (code == 2) {
                    return getString(R.string.prehome_form_account_password_empty);
                } else if (code == 3) {
                    return getString(R.string.prehome_form_account_password_too_short);
                } else if (code == 4) {
                    return getString(R.string.prehome_form_account_password_too_long);
                }
                break;
            // Address, city, plate, company and email fall here and never report an error.
            default:
                break;
        }
        return "";
    }

    /**
     * A field has an error whenever getFieldError returns a non-empty message.
     */
    private boolean hasError(final View field) {
        return StringUtils.isNotEmpty(getFieldError(field));
    }

    /**
     * Per-section save rule: details and contacts need no field error; the password rule is stated
     * below; the other sections need a change from the cached user.
     */
    private boolean verifForm(String type) {
        if (type.equals(Type.DETAILS.getName())) {
            return !(hasError(mSexe) || hasError(mFirstName) || hasError(mLastName) || hasError(mBirthday));
        } else if (type.equals(Type.CONTACTS.getName())) {
            return !(hasError(mAddress) || hasError(mCity) || hasError(mZipCode) || hasError(mPhone));
        } else if (type.equals(Type.PASSWORD.getName())) {
            // Valid when both passwords are valid or the newsletter opt-in has changed
            return !(hasError(mCurrentPassword) || hasError(mNewPassword)) || (mAds.isChecked() != ContainerActivity.getUser().isOptinEmail());
        } else if (type.equals(Type.NEWSLETTER.getName())) {
            // Saving is allowed only when the checkbox differs from the stored opt-in, e.g. stored
            // true and unchecked gives true.
            return !(mAdsNewsletter.isChecked() == ContainerActivity.getUser().isOptinEmail());
        } else if (type.equals(Type.LICENSE_PLATE.getName())) {
            // Exact, case-sensitive comparison, so stored "AB-123" against typed "ab-123" counts
            // as a change.
            return !(mCarPlate.getText().toString().equals(ContainerActivity.getUser().getRegistrationNumber()));
        } else if (type.equals(Type.COMPANY.getName())) {
            // For a VIP user any text differing from the stored company name counts, including
            // clearing it; otherwise any non-empty text counts.
            return ContainerActivity.getUser().isVIP() ? !(mCompany.getText().toString().equals(ContainerActivity.getUser().getCompanyName())) : StringUtils.isNotEmpty(mCompany.getText().toString());
        }
        // Reached only for a type matching no section, which leaves the button enabled.
        return true;
    }

    /**
     * Shows or clears the message from getFieldError on the field's grandparent when that is a
     * TextInputLayout.
     */
    private void displayFieldError(EditText field) {
        verifForm(mType);
        String error = getFieldError(field);
        // Plate and company are excluded, so they never show an inline error.
        if (field.getParent().getParent() instanceof TextInputLayout && field != mCarPlate && field != mCompany) {
            TextInputLayout layout = ((TextInputLayout) field.getParent().getParent());
            if (StringUtils.isNotEmpty(error)) {
                layout.setError(error);
            } else {
                // Disabling the error after clearing it collapses the space the error text took.
                layout.setError(null);
                layout.setErrorEnabled(false);
            }
        }
    }


    /**
     * Runs only when verifForm passes, so a disabled-button state is also checked here before
     * anything changes.
     */
    @OnClick(R.id.editprofile_bigbutton)
    void saveForm() {

        // The cached user is modified before any network call. If Gigya or the patch fails, the
        // copy taken first is put back, so the cached user keeps only what the server stored.
        if (verifForm(mType)) {
            // A Gson round trip gives a separate copy, so the edits made next to the cached user
            // do not reach this snapshot.
            final User savedUser = new Gson().fromJson(new Gson().toJson(ContainerActivity.getUser()), User.class);
            // The cached user is edited first so the later patch sends the new values.
            updateUserInfos(mType);

            showProgress();
            updateGigyaProfile(new GSResponseListener() {
                @Override
                public void onGSResponse(String s, GSResponse gsResponse, Object o) {
                    // Any non-zero Gigya error code counts as failure: snapshot restored, error
                    // toast, spinner hidden, nothing sent to the customer service.
                    if (gsResponse.getErrorCode() != 0) {
                        mServiceProxy.sendGigyaLogs(gsResponse);
                        LOGGER.e("Requête échouée : Gigya setProfileInfo" + gsResponse);

                        Analytics.getInstance(getContext()).error();

                        Toast.makeText(getContext(), getString(R.string.patch_problem), Toast.LENGTH_SHORT).show();
                        ContainerActivity.setUser(savedUser);
                        hideProgress();
                    } else {

                        // Default push id when none is set
                        if (StringUtils.isEmpty(ContainerActivity.getUser().getPushId()) || ContainerActivity.getUser().getPushId().equals("")) {
                            ContainerActivity.getUser().setPushId("0");
                        }

                        // Captured so the error logs below report the email that was sent in the
                        // patch.
                        final User user = ContainerActivity.getUser();
                        mDataManager.patchCustomer(ContainerActivity.getToken(), user).subscribe(new Subscriber<OrchestratorResponse<User>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                hideProgress();
                                ContainerActivity.setUser(savedUser);
                                mServiceProxy.sendTechnicalErrorLogs("patchCustomer", user.getEmail());
                                LOGGER.e("EditProfileFragment: " + e);
                            }

                            @Override
                            public void onNext(OrchestratorResponse<User> orchestratorResponse) {
                                // A non-200 patch restores the snapshot and keeps the screen open
                                // with an error toast.
                                if (orchestratorResponse.getStatus() != 200) {
                                    hideProgress();
                                    ContainerActivity.setUser(savedUser);
                                    mServiceProxy.sendOrchestratorLogs(orchestratorResponse, user.getEmail(), "patchCustomer");
                                    LOGGER.e("Error update customer: " + orchestratorResponse.getErrorMessage());
                                    Toast.makeText(getActivity(), getString(R.string.profile_password_change_error), Toast.LENGTH_SHORT).show();
                                } else {

                                    // The returned user becomes the cache, with barcode and SNS id
                                    // carried over from the previous cached user.
                                    User updatedUser = orchestratorResponse.getResponse();
                                    updatedUser.setBarCode(ContainerActivity.getUser().getBarCode());
                                    updatedUser.setSnsId(ContainerActivity.getUser().getSnsId());

                                    ContainerActivity.setUser(updatedUser);


                                    // Only the password section with both fields valid goes on to
                                    // change the password; a password-section save that only
                                    // changed the opt-in ends here like the other sections.
                                    if (passwordChangeAllowed()) {
                                        updateGigyaPassword(new GSResponseListener() {
                                            @Override
                                            public void onGSResponse(String s, GSResponse gsResponse, Object o) {
                                                // On a failed password change the patched profile
                                                // stays cached; only the current-password field
                                                // shows the error.
                                                if (gsResponse.getErrorCode() != 0) {
                                                    mServiceProxy.sendGigyaLogs(gsResponse);

                                                    LOGGER.e("Requête échouée : Gigya setAccountInfo" + gsResponse);

                                                    Analytics.getInstance(getContext()).error();

                                                    ((TextInputLayout) mCurrentPassword.getParent().getParent()).setError(getString(R.string.profile_password_incorrect));
                                                    hideProgress();
                                                } else {
                                                    // A successful change ends by logging in again with
                                                    // the new password.
                                                    reconnectUser();
                                                }
                                            }
                                        });

                                    } else {
                                        // Non-password saves finish the hosting activity after a
                                        // success toast.
                                        hideProgress();

                                        Toast.makeText(getContext(), getString(R.string.patch_profile_success), Toast.LENGTH_SHORT).show();
                                        getActivity().finish();
                                    }

                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Copies the visible section's fields into the cached user; saveForm's snapshot is what undoes
     * this on failure.
     */
    private void updateUserInfos(String type) {
        if (type.equals(Type.DETAILS.getName())) {
            // The nickname is overwritten with the first name on every details save.
            ContainerActivity.getUser().setNickname(mFirstName.getText().toString());
            ContainerActivity.getUser().setLastName(mLastName.getText().toString());
            ContainerActivity.getUser().setFirstName(mFirstName.getText().toString());
            // Any choice other than male is stored as "f"; verifForm's gender check runs before
            // this.
            ContainerActivity.getUser().setGender(mSexe.getCheckedRadioButtonId() == R.id.signup_form_sexe_male ? "m" : "f");
            ContainerActivity.getUser().setBirthDate(DateUtils.formatDate(mBirthday.getText().toString()));
        } else if (type.equals(Type.CONTACTS.getName())) {
            // City and street are written only when those fields are shown, so hidden fields leave
            // the stored values alone.
            if (Centre.getInstance().getConfig().getHasAddressField()) {
                ContainerActivity.getUser().setCity(mCity.getText().toString());
                ContainerActivity.getUser().setStreet(mAddress.getText().toString());
            }
            ContainerActivity.getUser().setCityCode(mZipCode.getText().toString());
            ContainerActivity.getUser().setPhone(mPhone.getText().toString());

            // SMS opt-in follows the phone only for email-opted users, e.g. opted in with an
            // emptied phone gives SMS false; users not opted in keep their SMS value.
            if (StringUtils.isNotEmpty(mPhone.getText().toString()) && ContainerActivity.getUser().isOptinEmail()) {
                ContainerActivity.getUser().setOptinSMS(true);
            } else if (StringUtils.isEmpty(mPhone.getText().toString()) && ContainerActivity.getUser().isOptinEmail()) {
                ContainerActivity.getUser().setOptinSMS(false);
            }

        } else if (type.equals(Type.PASSWORD.getName())) {
            // SMS opt-in turns on only with email opt-in and a phone on record, e.g. checked with
            // no phone gives false.
            ContainerActivity.getUser().setOptinEmail(mAds.isChecked());

            ContainerActivity.getUser().setOptinSMS(mAds.isChecked() && StringUtils.isNotEmpty(ContainerActivity.getUser().getPhone()));

        } else if (type.equals(Type.NEWSLETTER.getName())) {
            ContainerActivity.getUser().setOptinEmail(mAdsNewsletter.isChecked());
            ContainerActivity.getUser().setOptinSMS(mAdsNewsletter.isChecked() && StringUtils.isNotEmpty(ContainerActivity.getUser().getPhone()));

        } else if (type.equals(Type.LICENSE_PLATE.getName())) {
            ContainerActivity.getUser().setRegistrationNumber(mCarPlate.getText().toString());
        } else if (type.equals(Type.COMPANY.getName())) {

            // A non-empty entry makes the user VIP; it is flagged as another company unless it
            // exactly matches a fetched name, or when no list was loaded. An empty entry clears
            // VIP, the flag and the name.
            if (StringUtils.isNotEmpty(mCompany.getText().toString())) {
                boolean hasOtherCompany = companiesList == null || !(companiesList.contains(mCompany.getText().toString()));
                ContainerActivity.getUser().setHasOtherCompany(hasOtherCompany);
                ContainerActivity.getUser().setCompanyName(mCompany.getText().toString());
                ContainerActivity.getUser().setVIP(true);
            } else {
                ContainerActivity.getUser().setVIP(false);
                ContainerActivity.getUser().setHasOtherCompany(false);
                ContainerActivity.getUser().setCompanyName("");
            }
        }
    }


    /**
     * Passes the listener and activity to Gigya's profile update.
     */
    private void updateGigyaProfile(final GSResponseListener listener) {
        gigyaManager.setProfileInfo(listener, getActivity());
    }

    /**
     * Sends the customer id with the current and new password texts; the listener receives the
     * outcome.
     */
    private void updateGigyaPassword(final GSResponseListener listener) {
        GigyaManager gigyaManager = GigyaManager.getInstance(getActivity());
        gigyaManager.changePassword(ContainerActivity.getUser().getCustomerId(), mCurrentPassword.getText().toString(), mNewPassword.getText().toString(), listener);
    }

    /**
     * Logs out of Gigya, then signs in by email with the new password to get a fresh session.
     */
    private void reconnectUser() {
        final String email = mEmail.getText().toString();
        final String password = mNewPassword.getText().toString();

        final GigyaManager gigyaManager = GigyaManager.getInstance(getActivity());
        gigyaManager.logout();

        User user = new User();

        // Integer.valueOf parses the configured centre id and throws NumberFormatException if it
        // is not numeric.
        user.setCenterID(Integer.valueOf(Centre.getInstance().getConfig().getFidXebiaCentreId()));
        user.setEmail(email);
        user.setPassword(password);
        user.setOrigin("email");

        mDataManager.logUserByEmail(user).subscribe(new Subscriber<OrchestratorResponse<LoginResponse>>() {

            @Override
            public void onCompleted() {

            }

            // A failed request restarts ContainerActivity with CLEAR_TOP and SINGLE_TOP, which
            // reuses an existing instance and drops the screens above it, then finishes this
            // activity.
            @Override
            public void onError(Throwable e) {
                hideProgress();

                mServiceProxy.sendTechnicalErrorLogs("logUserByEmail", email);
                Toast.makeText(getContext(), getString(R.string.reconnection_problem), Toast.LENGTH_SHORT).show();
                Intent containerActivity = new Intent(getActivity(), ContainerActivity.class);

                containerActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(containerActivity);
                getActivity().finish();
            }

            @Override
            public void onNext(OrchestratorResponse<LoginResponse> loginResponse) {
                hideProgress();

                // Both 200 and 202 count as a successful login.
                if (loginResponse.getStatus() == 200 || loginResponse.getStatus() == 202) {
                    User user = loginResponse.getResponse().getCustomer();

                    // Gigya preferences are set from the returned customer's Gigya id and origin.
                    gigyaManager.setPreferences(user.getGigyaId(), user.getOrigin());

                    ContainerActivity.setUser(user);
                    ContainerActivity.setToken(loginResponse.getResponse().getSession().getAuthorization());

                    Gson gson = new Gson();
                    String userJson = gson.toJson(user);

                    // The new token and user JSON are written to private shared preferences, so
                    // the stored session matches the changed password.
                    getContext().getSharedPreferences("com.pritalia.fidelite.SHARED_PREF", android.content.Context.MODE_PRIVATE)
                            .edit()
                            .putString("com.pritalia.fidelite.SHARED_PREF_AUTHORIZATION", loginResponse.getResponse().getSession().getAuthorization())
                            .putString("com.pritalia.fidelite.SHARED_PREF_USER", userJson).apply();

                    mServiceProxy.sendLogs(220, "Successful login by email", user.getCustomerId(), user.getEmail());
                    getActivity().finish();

                } else {
                    mServiceProxy.sendOrchestratorLogs(loginResponse, email);
                    Toast.makeText(getContext(), getString(R.string.reconnection_problem), Toast.LENGTH_SHORT).show();
                    Intent containerActivity = new Intent(getActivity(), ContainerActivity.class);
                    containerActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(containerActivity);
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Opens a birthday picker seeded from the field or, when empty, from a date sixteen years
     * back, and writes the pick back into the field.
     */
    private void showDatePicker() {
        if (getActivity() != null && getActivity() instanceof LoyaltyActivity) {
            ((LoyaltyActivity) getActivity()).hideSoftKeyboard();
        }

        String dateValue = mBirthday.getText().toString();
        int mDay, mMonth, mYear;
        // DateUtils values are read as day, month, year; the month is passed minus 1, as
        // DatePickerDialog counts months from 0.
        if (dateValue.isEmpty()) {
            int[] values = DateUtils.getDateValuesToday();
            mDay = values[0];
            mMonth = values[1];
            // An empty field starts the picker sixteen years before today, e.g. today's year 2030
            // gives 2014.
            mYear = values[2] - 16;
        } else {
            int[] values = DateUtils.getDateValues(dateValue);
            mDay = values[0];
            mMonth = values[1];
            mYear = values[2];
        }
        DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                // Setting the text fires afterTextChanged, so the button state updates after a
                // pick.
                mBirthday.setText(DateUtils.formatDate(selectedday, selectedmonth, selectedyear));
            }
        }, mYear, mMonth - 1, mDay);
        mDatePicker.setTitle(getString(R.string.android_chose_date));
        // Users must be at least 16 years old
        Calendar cal = Calendar.getInstance();
        // The latest selectable date is exactly sixteen years before now, down to the current time
        // of day.
        cal.add(Calendar.YEAR, -16);
        mDatePicker.getDatePicker().setMaxDate(cal.getTimeInMillis());
        mDatePicker.show();
    }


    /**
     * True only in the password section with both password fields passing their validators.
     */
    private boolean passwordChangeAllowed() {
        return mType.equals(Type.PASSWORD.getName()) && !(hasError(mCurrentPassword) || hasError(mNewPassword));
    }

    /**
     * Gaining focus clears a non-empty invalid new password; losing focus shows or clears the
     * inline error on any EditText.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (v.equals(mNewPassword) && StringUtils.isNotEmpty(mNewPassword.getText().toString()) && hasError(mNewPassword)) {
                mNewPassword.setText("");
            }
        } else {
            if (v instanceof EditText) {
                displayFieldError((EditText) v);
            }
        }
    }

    /**
     * Re-checks the form after every character typed in any watched field.
     */
    @Override
    public void afterTextChanged(Editable s) {
        enableButton();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Checkbox toggles for both opt-in boxes re-check the form.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        enableButton();
    }

    /**
     * A gender selection change re-checks the details form.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        enableButton();
    }
}
