/*
 * Drives a multi-step loyalty sign-up form: gender, names and birthdate (step 1), email and
 * password (step 2), optional company and car plate (step 3), zip code, phone and consents (step
 * 4), then up to two terms-of-use web pages and a confirmation screen. currentState holds the
 * position; buttonClick moves forward and overrideBackPressed moves back, both through
 * changeState, which swaps the visible panel with slide animations and refreshes analytics, the
 * big button and the progress counter. Text and check listeners re-run verifForm through
 * enableButton, so the continue button is enabled only while the current step's fields pass
 * getFieldError. At the end createUser builds a User from the fields and register sends it down
 * the email, social-network or card path; on success the returned customer and session are stored
 * and the confirmation is shown.
 */
package com.pritalia.ui.fragment.loyalty;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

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
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.utils.DateUtils;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.LoyaltyUtils;
import com.pritalia.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import rx.Subscriber;

/**
 * The fragment is itself the focus, text and check listener for most form fields, so one set of
 * callbacks near the end of the class can reach the whole form; each of them leads into
 * enableButton or displayFieldError.
 */
public class SignUpFormFragment extends URContainerFragment implements View.OnFocusChangeListener, TextWatcher, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {
    private static final Logger LOGGER = Logger.getLogger(SignUpFormFragment.class);
    @BindView(R.id.signup_form_bigbutton) Button bigButton;
    @BindView(R.id.signup_form_layout) View form;
    @BindView(R.id.signup_form_step1) View formStep1;
    @BindView(R.id.signup_form_step2) View formStep2;
    @BindView(R.id.signup_form_step3) View formStep3;
    @BindView(R.id.signup_form_step4) View formStep4;
    @BindView(R.id.signup_form_confirmation) View confirmationView;
    @BindView(R.id.signup_congratulations) TextView signupCongrats;
    @BindView(R.id.signup_confirmation) TextView signupConfirmation;
    @BindView(R.id.signup_form_lastname) EditText mLastName;
    @BindView(R.id.signup_form_firstname) EditText mFirstName;
    @BindView(R.id.signup_form_birthday) EditText mBirthday;
    @BindView(R.id.signup_form_email) EditText mEmail;
    @BindView(R.id.signup_form_car_plate) EditText mCarPlate;
    @BindView(R.id.signup_form_worker) AutoCompleteTextView mWorker;
    @BindView(R.id.signup_form_address) EditText mAddress;
    @BindView(R.id.signup_form_city) EditText mCity;
    @BindView(R.id.signup_form_password) EditText mPassword;
    @BindView(R.id.signup_form_zipcode) EditText mZipCode;
    @BindView(R.id.signup_form_phone) EditText mPhone;
    @BindView(R.id.signup_form_sexe) RadioGroup mSexe;
    @BindView(R.id.signup_form_accept_ads) CompoundButton mAds;
    @BindView(R.id.signup_form_accept_cgu) CompoundButton mCgu;
    @BindView(R.id.signup_form_accept_confidentiality) CompoundButton mConfidentiality;
    @BindView(R.id.signup_progressbar) ProgressBar progressBar;
    @BindView(R.id.signup_progressbar_text) TextView progressBarText;
    @BindView(R.id.signup_terms_webview_layout) View webViewLayout;
    @BindView(R.id.signup_terms_webview) WebView webView;
    @BindView(R.id.signup_terms_loader) ProgressBar webViewLoader;
    /**
     * Going forward, changeState plays toLeft on the outgoing view and fromRight on the incoming
     * one; going back it plays toRight and fromLeft.
     */
    private Animation fromLeft, fromRight, toLeft, toRight;
    /**
     * Company names from the companies request; stays null until that request returns status 200,
     * and createUser treats null as a company outside the list.
     */
    private List<String> companiesList;

    protected GigyaManager gigyaManager;

    /**
     * Pre-filled user passed in the arguments under user_temp, possibly null; its id, gender,
     * names, birthdate, email, company, zip code, account id and picture seed the form and the
     * created User.
     */
    private User tempUser;
    /**
     * Taken from tempUser when it has an email, else from the user_email argument; used in log
     * calls and to lock the email field for social sign-ups.
     */
    private String email;
    /**
     * Set for the Facebook and Google+ origins; it hides the password field, skips password
     * validation and sends the User through socialNetworkRegistration.
     */
    private boolean isFromSocialNetwork = false;
    /**
     * Replaced by the ORIGIN argument in afterSetContentView; it decides whether step 2 checks the
     * email, which registration path runs, and the analytics screen paths.
     */
    private String origin = LoyaltyActivity.Origin.EMAIL.getName();
    /**
     * Null until the first afterSetContentView; because it lives on the fragment instance, a
     * rebuilt view reopens the panel for the state already reached.
     */
    private State currentState;
    /**
     * Read from the centre config on each view build; hasStep3 reads the VIP and car-plate flags
     * from the config again instead of using these fields.
     */
    private boolean hasVIPField;
    private boolean hasCarPlateField;
    private boolean hasAddressField;

    /**
     * Declaration order matters: updateProgressBar derives the step number from ordinal(), so
     * inserting or reordering constants changes the counter shown.
     */
    private enum State {
        STEP_1, STEP_2, STEP_3, STEP_4, TOU_SCREEN1, TOU_SCREEN2, CONFIRMATION
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared gigyaManager instance: socialNetworkRegistration reads its current token and
        // secret, and every successful registration stores the returned session in it.
        gigyaManager = GigyaManager.getInstance(getActivity());
        // The four animations are created once here, so changeState only has to start them on each
        // transition.
        fromLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.push_in_left);
        fromRight = AnimationUtils.loadAnimation(getActivity(), R.anim.push_in_right);
        toLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.push_out_left);
        toRight = AnimationUtils.loadAnimation(getActivity(), R.anim.push_out_right);
        ((LoyaltyActivity)getActivity()).showActionBar(true, true);
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_sign_up_form;
    }

    @Override
    public String getTitle(Context ctx) {
        return getString(R.string.prehome_form_register_title);
    }

    @Override
    protected void afterSetContentView() {
        // Binds the annotated views; everything below depends on them, and the whole setup runs
        // only when arguments were passed.
        View v = getMainLayout();
        ButterKnife.bind(this, v);

        if (getArguments() != null) {
            origin = getArguments().getString("ORIGIN");
            tempUser = (User) getArguments().getSerializable("user_temp");
            // An email on the pre-filled user takes priority; the user_email argument falls back
            // to an empty string.
            if (tempUser != null && StringUtils.isNotEmpty(tempUser.getEmail()))
                email = tempUser.getEmail();
            else
                email = getArguments().getString("user_email", "");
            if (origin.equals(LoyaltyActivity.Origin.FACEBOOK.getName()) || origin.equals(LoyaltyActivity.Origin.GOOGLE_PLUS.getName()))
                isFromSocialNetwork = true;

            // These flags decide which optional fields are made visible further down and what
            // createUser copies into the User.
            hasVIPField = Centre.getInstance().getConfig().getFidXebiaVip();
            hasCarPlateField = Centre.getInstance().getConfig().getHasCarPlateField();
            hasAddressField = Centre.getInstance().getConfig().getHasAddressField();

            // On the first build the form starts at step 1; when the view is rebuilt later the
            // switch shows the panel of the saved state, and other views keep their layout
            // visibility.
            if (currentState == null) {
                currentState = State.STEP_1;
                form.setVisibility(View.VISIBLE);
                webViewLayout.setVisibility(View.GONE);
                formStep1.setVisibility(View.VISIBLE);
            } else {
                switch (currentState) {
                    case STEP_1: form.setVisibility(View.VISIBLE); webViewLayout.setVisibility(View.GONE); formStep1.setVisibility(View.VISIBLE); break;
                    case STEP_2: form.setVisibility(View.VISIBLE); webViewLayout.setVisibility(View.GONE); formStep2.setVisibility(View.VISIBLE); break;
                    case STEP_3: form.setVisibility(View.VISIBLE); webViewLayout.setVisibility(View.GONE); formStep3.setVisibility(View.VISIBLE); break;
                    case STEP_4: form.setVisibility(View.VISIBLE); webViewLayout.setVisibility(View.GONE); formStep4.setVisibility(View.VISIBLE); break;
                    case TOU_SCREEN1:
                    // Both terms screens share one WebView layout; the page it shows depends on
                    // the last URL loaded.
                    case TOU_SCREEN2: form.setVisibility(View.GONE); webViewLayout.setVisibility(View.VISIBLE); break;
                    case CONFIRMATION: form.setVisibility(View.GONE); webViewLayout.setVisibility(View.GONE); confirmationView.setVisibility(View.VISIBLE); break;
                }
            }

            // onPageFinished hides the loader that is shown after each loadUrl call below and in
            // changeState.
            webView.getSettings().setJavaScriptEnabled(true); // enable javascript
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    webViewLoader.setVisibility(View.GONE);
                }
            });
            // Screen 1 is loaded up front so the page is ready when step 4 moves to TOU_SCREEN1;
            // screen 2 is loaded only when TOU_SCREEN2 is entered.
            if (hasToUScreen1()) {
                webView.loadUrl(Centre.getInstance().getInfos().getUrlTermsOfUseSpecificScreen1());
                webViewLoader.setVisibility(View.VISIBLE);
            }

            // The max must be set before updateProgressBar, which caps the progress at
            // numberOfSteps and prints getMax in the counter text.
            progressBar.setMax(numberOfSteps());

            // A rebuilt view reports the restored state's screen again.
            sendAnalytics(currentState);

            updateProgressBar(currentState);

            // mSexe gets a focus listener too, but onFocusChange only acts on an EditText that
            // loses focus, so for the group only the check listener has an effect.
            mSexe.setOnFocusChangeListener(this);
            mSexe.setOnCheckedChangeListener(this);
            mLastName.setOnFocusChangeListener(this);
            mLastName.addTextChangedListener(this);
            mFirstName.setOnFocusChangeListener(this);
            mFirstName.addTextChangedListener(this);
            mBirthday.setOnFocusChangeListener(this);
            // The birthday field has its own watcher that also shows its error straight away,
            // because the date picker fills it without the field losing focus.
            mBirthday.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    displayFieldError(mBirthday);
                    enableButton();
                }
            });
            mEmail.setOnFocusChangeListener(this);
            mEmail.addTextChangedListener(this);
            mPassword.setOnFocusChangeListener(this);
            mPassword.addTextChangedListener(this);
            mCarPlate.setOnFocusChangeListener(this);
            mCarPlate.addTextChangedListener(this);
            mWorker.setOnFocusChangeListener(this);
            mWorker.addTextChangedListener(this);
            mAddress.setOnFocusChangeListener(this);
            mAddress.addTextChangedListener(this);
            mCity.setOnFocusChangeListener(this);
            mCity.addTextChangedListener(this);
            mZipCode.setOnFocusChangeListener(this);
            mZipCode.addTextChangedListener(this);
            mPhone.setOnFocusChangeListener(this);
            mPhone.addTextChangedListener(this);
            // mAds gets no listener: it is never validated, and its state is read only in
            // createUser and when TOU_SCREEN1 decides whether screen 2 follows.
            mCgu.setOnCheckedChangeListener(this);
            mConfidentiality.setOnCheckedChangeListener(this);

            ((RadioButton) v.findViewById(R.id.signup_form_sexe_male)).setText(((RadioButton) v.findViewById(R.id.signup_form_sexe_male)).getText().toString() + " *");
            ((RadioButton) v.findViewById(R.id.signup_form_sexe_female)).setText(((RadioButton) v.findViewById(R.id.signup_form_sexe_female)).getText().toString() + " *");
            // A star is appended to the labels and hints of the fields that getFieldError rejects
            // when blank: gender, names, birthdate, email, password, zip code and the two consent
            // boxes.
            mLastName.setHint(mLastName.getHint().toString()+ " *");
            mFirstName.setHint(mFirstName.getHint().toString()+ " *");
            mBirthday.setHint(mBirthday.getHint().toString()+ " *");
            mEmail.setHint(mEmail.getHint().toString()+ " *");
            mPassword.setHint(mPassword.getHint().toString()+ " *");
            mZipCode.setHint(mZipCode.getHint().toString()+ " *");
            ((TextView)v.findViewById(R.id.cgu_link)).setText(Html.fromHtml("<u>" + ((TextView)v.findViewById(R.id.cgu_link)).getText() + " *</u>"));
            ((TextView)v.findViewById(R.id.confidentiality_link)).setText(Html.fromHtml("<u>" + ((TextView)v.findViewById(R.id.confidentiality_link)).getText() + " *</u>"));

            // Gender is matched case-insensitively; any other value leaves both radio buttons
            // unchecked, so the user has to pick one.
            if (tempUser != null && tempUser.getGender() != null && tempUser.getGender().toLowerCase().equals("m"))
                mSexe.check(R.id.signup_form_sexe_male);
            else if (tempUser != null && tempUser.getGender() != null && tempUser.getGender().toLowerCase().equals("f"))
                mSexe.check(R.id.signup_form_sexe_female);

            if (tempUser != null && StringUtils.isNotEmpty(tempUser.getLastName()))
                mLastName.setText(tempUser.getLastName());
            if (tempUser != null && StringUtils.isNotEmpty(tempUser.getFirstName()))
                mFirstName.setText(tempUser.getFirstName());
            // reverseFormatDate turns the stored birthdate into the text form that createUser
            // later passes back through DateUtils.formatDate.
            if (tempUser != null && StringUtils.isNotEmpty(tempUser.getBirthDate()))
                mBirthday.setText(DateUtils.reverseFormatDate(tempUser.getBirthDate()));
            if (tempUser != null && StringUtils.isNotEmpty(tempUser.getEmail()))
                mEmail.setText(tempUser.getEmail());
            else if (StringUtils.isNotEmpty(email))
                mEmail.setText(email);

            // For social sign-ups with a known email the field cannot be focused or edited, so the
            // email from the social account is the one registered.
            if (StringUtils.isNotEmpty(email) && isFromSocialNetwork) {
                mEmail.setFocusable(false);
                mEmail.setFocusableInTouchMode(false);
                mEmail.setClickable(false);
                mEmail.setCursorVisible(false);
            }

            // The company is pre-filled only for a user already marked VIP.
            if (tempUser != null && tempUser.isVIP() && StringUtils.isNotEmpty(tempUser.getCompanyName()))
                mWorker.setText(tempUser.getCompanyName());
            if (tempUser != null && StringUtils.isNotEmpty(tempUser.getCityCode()))
                mZipCode.setText(tempUser.getCityCode());

            // With the VIP flag set, the company field is shown and the company names are fetched
            // to feed its autocomplete.
            if (hasVIPField) {
                v.findViewById(R.id.signup_form_worker_layout).setVisibility(View.VISIBLE);
                mDataManager.getCompaniesList().subscribe(new Subscriber<OrchestratorResponse<List<Company>>>() {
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
                        // A status other than 200 is logged and leaves companiesList null, so the
                        // field still takes free text and createUser marks any entry as another
                        // company.
                        if (orchestratorResponse.getStatus() != 200) {
                            mServiceProxy.sendOrchestratorLogs(orchestratorResponse, mEmail.getText().toString(), "companies");
                        } else {
                            List<Company> companies = orchestratorResponse.getResponse();
                            // The adapter is built on this same list, so the suggestions and the
                            // hasOtherCompany check in createUser use the same names.
                            companiesList = new ArrayList<String>();
                            for (Company company : companies) {
                                companiesList.add(company.getName());
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.company_item, companiesList);
                            mWorker.setAdapter(adapter);
                        }
                    }

                });
            }
            if (hasCarPlateField)
                v.findViewById(R.id.signup_form_car_plate_layout).setVisibility(View.VISIBLE);

            // The grandparent of each address EditText is its enclosing layout, which is what gets
            // shown.
            if (hasAddressField) {
                ((View)mAddress.getParent().getParent()).setVisibility(View.VISIBLE);
                ((View)mCity.getParent().getParent()).setVisibility(View.VISIBLE);
            }

            // Social sign-ups register without a password, so the field and its length hint are
            // hidden; getFieldError also ignores password errors for them.
            if (isFromSocialNetwork) {
                ((View) mPassword.getParent().getParent()).setVisibility(View.GONE);
                v.findViewById(R.id.signup_form_password_limit).setVisibility(View.GONE);
            }

            // IME next on the last name opens the date picker for the birthday; returning false
            // lets the default next-action handling run as well.
            mLastName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_NEXT)
                        showDatePicker();
                    return false;
                }
            });
            mBirthday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePicker();
                }
            });

            ((TextView)findViewById(R.id.condition_accept)).setText(getString(R.string.prehome_accept_condition, getString(R.string.pritalia_app_name)));

            // Sets the initial button state for the first or restored step after all pre-fills
            // above have run.
            enableButton();
        }
    }

    @OnClick(R.id.signup_form_bigbutton)
    @SuppressWarnings("unused")
    protected void buttonClick() {
        // Each press advances one state; on STEP_3 changeState hides the big button, so that step
        // is normally left through its own skip and OK buttons.
        switch (currentState) {
            case STEP_1:
                changeState(State.STEP_2, false);
                break;
            case STEP_2:
                // Only the email, card-scanner and undefined origins check that the email is free;
                // social origins go straight on.
                if (origin.equals(LoyaltyActivity.Origin.EMAIL.getName())
                        || origin.equals(LoyaltyActivity.Origin.CARD_SCANNER.getName())
                        || origin.equals(LoyaltyActivity.Origin.UNDEFINED.getName())) {
                    showLoader();
                    // The button stays disabled while the request runs; on success changeState
                    // re-enables it through enableButton, and after a rejection the next edit of a
                    // field does.
                    bigButton.setEnabled(false);
                    // customerId is the pre-filled user's id when positive, otherwise an empty
                    // string.
                    String customerId = "";
                    if (tempUser != null && tempUser.getId() > 0)
                        customerId = String.valueOf(tempUser.getId());

                    mDataManager.checkEmail(mEmail.getText().toString(), customerId)
                            .subscribe(new Subscriber<OrchestratorResponse<Void>>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    LOGGER.e("checkEmail error : " + e);
                                    removeLoader();
                                    mServiceProxy.sendTechnicalErrorLogs("checkEmail", email);
                                    showWebServiceError();
                                }

                                @Override
                                public void onNext(OrchestratorResponse<Void> orchestratorResponse) {
                                    removeLoader();
                                    // Only status 204 counts as a free email; any other status
                                    // keeps the user on step 2 with the already-used error under
                                    // the email field.
                                    if (orchestratorResponse.getStatus() != 204) {
                                        mServiceProxy.sendOrchestratorLogs(orchestratorResponse, email);
                                        ((TextInputLayout) mEmail.getParent().getParent()).setError(getString(R.string.prehome_form_account_email_already_used));
                                    } else {
                                        // Without the VIP or car-plate field step 3 does not
                                        // exist, and step 2 leads straight to step 4.
                                        if (hasStep3()) {
                                            changeState(State.STEP_3, false);
                                        } else {
                                            changeState(State.STEP_4, false);
                                        }
                                    }
                                }
                            });
                } else {
                    if (hasStep3())
                        changeState(State.STEP_3, false);
                    else
                        changeState(State.STEP_4, false);
                }
                break;
            case STEP_3:
                changeState(State.STEP_4, false);
                break;
            case STEP_4:
                // Without a first terms screen the form is submitted straight from step 4.
                if (hasToUScreen1()) {
                    changeState(State.TOU_SCREEN1, false);
                } else {
                    finishSignUp();
                }
                break;
            case TOU_SCREEN1:
                // Screen 2 is shown only when the centre configures one and the ads box is
                // checked; otherwise pressing on screen 1 submits.
                if (hasToUScreen2() && mAds.isChecked()) {
                    changeState(State.TOU_SCREEN2, false);
                } else {
                    finishSignUp();
                }
                break;
            case TOU_SCREEN2:
                finishSignUp();
                break;
            // The confirmation's button returns to the container activity.
            case CONFIRMATION:
                ((LoyaltyActivity)getActivity()).backToContainerActivity();
                break;
        }
    }

    /**
     * currentState is set first so that sendAnalytics, enableButton and updateProgressBar all see
     * the new state. backPressed tells which panel leaves: the following one when going back, the
     * preceding one when going forward. Transitions that neither flow makes throw
     * IllegalStateException.
     */
    private void changeState(State newState, boolean backPressed) {
        currentState = newState;
        sendAnalytics(currentState);
        switch (newState) {
            // Step 1 is reached only by going back from step 2; a forward call throws.
            case STEP_1:
                if (backPressed) {
                    formStep2.setVisibility(View.GONE); formStep2.startAnimation(toRight);
                    formStep1.setVisibility(View.VISIBLE); formStep1.startAnimation(fromLeft);

                    // Errors on the step 1 fields are turned off on return, so the step reappears
                    // without old messages.
                    bigButton.setText(getText(R.string.label_continue));
                    ((TextInputLayout)mLastName.getParent().getParent()).setErrorEnabled(false);
                    ((TextInputLayout)mFirstName.getParent().getParent()).setErrorEnabled(false);
                    ((TextInputLayout)mBirthday.getParent().getParent()).setErrorEnabled(false);
                } else {
                    throw new IllegalStateException();
                }
                break;
            case STEP_2:
                if (backPressed) {
                    // Going back to step 2 comes from step 3 when it exists, otherwise from step
                    // 4.
                    if (hasStep3()) {
                        formStep3.setVisibility(View.GONE); formStep3.startAnimation(toRight);
                        formStep2.setVisibility(View.VISIBLE); formStep2.startAnimation(fromLeft);
                    } else {
                        formStep4.setVisibility(View.GONE); formStep4.startAnimation(toRight);
                        formStep2.setVisibility(View.VISIBLE); formStep2.startAnimation(fromLeft);
                    }
                } else {
                    formStep1.setVisibility(View.GONE); formStep1.startAnimation(toLeft);
                    formStep2.setVisibility(View.VISIBLE); formStep2.startAnimation(fromRight);
                }
                // Hides step 3's skip/OK row and brings back the single big button.
                getMainLayout().findViewById(R.id.signup_form3_buttons).setVisibility(View.GONE);
                bigButton.setVisibility(View.VISIBLE);

                bigButton.setText(getText(R.string.label_continue));
                ((TextInputLayout)mEmail.getParent().getParent()).setErrorEnabled(false);
                ((TextInputLayout)mPassword.getParent().getParent()).setErrorEnabled(false);
                break;
            case STEP_3:
                if (backPressed) {
                    formStep4.setVisibility(View.GONE); formStep4.startAnimation(toRight);
                    formStep3.setVisibility(View.VISIBLE); formStep3.startAnimation(fromLeft);
                } else {
                    formStep2.setVisibility(View.GONE); formStep2.startAnimation(toLeft);
                    formStep3.setVisibility(View.VISIBLE); formStep3.startAnimation(fromRight);
                }

                // Step 3 replaces the big button with its own skip and OK buttons; their listeners
                // are set again each time the step is entered.
                bigButton.setVisibility(View.GONE);
                getMainLayout().findViewById(R.id.signup_form3_buttons).setVisibility(View.VISIBLE);
                getMainLayout().findViewById(R.id.signup_form3_skip).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skip moves to step 4 first and then clears both optional fields, so
                        // their watchers revalidate against step 4 and createUser sends no company
                        // and an empty plate.
                        changeState(State.STEP_4, false);
                        mCarPlate.setText("");
                        mWorker.setText("");
                    }
                });
                getMainLayout().findViewById(R.id.signup_form3_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeState(State.STEP_4, false);
                    }
                });

                ((TextInputLayout)mCarPlate.getParent().getParent()).setErrorEnabled(false);
                ((TextInputLayout)mWorker.getParent().getParent()).setErrorEnabled(false);
                break;
            case STEP_4:
                if (backPressed) {
                    // Going back to step 4 comes only from TOU_SCREEN1, which is entered only when
                    // screen 1 is configured.
                    if (hasToUScreen1()) {
                        webViewLayout.setVisibility(View.GONE); webViewLayout.startAnimation(toRight);
                        form.setVisibility(View.VISIBLE); form.setAnimation(fromLeft);
                    } else {
                        throw new IllegalStateException();
                    }
                } else {
                    if (hasStep3()) {
                        formStep3.setVisibility(View.GONE); formStep3.startAnimation(toLeft);
                        formStep4.setVisibility(View.VISIBLE); formStep4.startAnimation(fromRight);
                    } else {
                        formStep2.setVisibility(View.GONE); formStep2.startAnimation(toLeft);
                        formStep4.setVisibility(View.VISIBLE); formStep4.startAnimation(fromRight);
                    }
                }
                getMainLayout().findViewById(R.id.signup_form3_buttons).setVisibility(View.GONE);
                bigButton.setVisibility(View.VISIBLE);

                // Step 4 shows the final submit label, and the title is set back to the form title
                // after a terms screen changed it.
                bigButton.setText(getText(R.string.discover_get_your_card_button));
                ((TextInputLayout)mZipCode.getParent().getParent()).setErrorEnabled(false);
                setTitle(getTitle(getActivity()));
                break;
            case TOU_SCREEN1:
                // Going back to screen 1 comes only from screen 2, which replaced the page in the
                // shared WebView, so screen 1's URL is loaded again.
                if (backPressed) {
                    if (hasToUScreen2()) {
                        webView.loadUrl(Centre.getInstance().getInfos().getUrlTermsOfUseSpecificScreen1());
                        webViewLoader.setVisibility(View.VISIBLE);
                    } else {
                        throw new IllegalStateException();
                    }
                } else {
                    // Going forward the whole form slides out and the terms WebView, loaded in
                    // afterSetContentView, slides in.
                    form.setVisibility(View.GONE); form.startAnimation(toLeft);
                    webViewLayout.setVisibility(View.VISIBLE); webViewLayout.startAnimation(fromRight);

                }
                bigButton.setText(getText(R.string.specific_legal_clause_button_1));
                setTitle(getString(R.string.specific_legal_clause_title_1));
                break;
            case TOU_SCREEN2:
                if (backPressed) {
                    // Screen 2 is entered only forward from screen 1, and its page replaces screen
                    // 1's in the same WebView.
                    throw new IllegalStateException();
                } else {
                    webView.loadUrl(Centre.getInstance().getInfos().getUrlTermsOfUseSpecificScreen2());
                    webViewLoader.setVisibility(View.VISIBLE);
                    bigButton.setText(getText(R.string.specific_legal_clause_button_2));
                    setTitle(getString(R.string.specific_legal_clause_title_2));
                }
                break;
            case CONFIRMATION:
                if (backPressed) {
                    throw new IllegalStateException();
                } else {
                    // The confirmation animates out of the terms WebView when screen 1 is
                    // configured, otherwise out of the form.
                    if (hasToUScreen1()) {
                        webViewLayout.setVisibility(View.GONE); webViewLayout.startAnimation(toLeft);
                        confirmationView.setVisibility(View.VISIBLE); confirmationView.startAnimation(fromRight);
                    } else {
                        form.setVisibility(View.GONE); form.startAnimation(toLeft);
                        confirmationView.setVisibility(View.VISIBLE); confirmationView.startAnimation(fromRight);
                    }
                }
                // The button label depends on the activity's ORIGIN extra; for other values it
                // keeps the text from the previous state.
                signupCongrats.setText(R.string.label_congratulations);
                signupConfirmation.setText(R.string.signup_confirmation);
                if (getActivity().getIntent() != null &&  getActivity().getIntent().getStringExtra("ORIGIN").equals("fromDiscover")) {
                    bigButton.setText(getText(R.string.discover_see_your_card_button));
                } else if (getActivity().getIntent() != null &&  getActivity().getIntent().getStringExtra("ORIGIN").equals("fromOffer")) {
                    bigButton.setText(getText(R.string.discover_goto_offers));
                }
                // The action bar is hidden on the confirmation, leaving the big button as the exit
                // offered on this screen.
                setTitle(getTitle(getActivity()));
                ((LoyaltyActivity)getActivity()).showActionBar(false, false);
                break;
        }
        // After every transition the button is revalidated for the new state and the counter is
        // updated.
        enableButton();
        updateProgressBar(currentState);
    }

    /**
     * Shows progress and disables the button so a second press cannot send a second registration
     * while the request runs.
     */
    private void finishSignUp() {
        showProgress();
        bigButton.setEnabled(false);
        register();
    }

    /*
     * Sign up methods
     */
    private User createUser() {
        // Builds the request User from the current field values, the centre config and tempUser.
        User user = new User();
        // The centre id is parsed with Integer.valueOf, which throws NumberFormatException on a
        // non-numeric config value.
        user.setCenterID(Integer.valueOf(Centre.getInstance().getConfig().getFidXebiaCentreId()));
        user.setFirstName(mFirstName.getText().toString());
        user.setLastName(mLastName.getText().toString());
        // The nickname is the first name.
        user.setNickname(mFirstName.getText().toString());
        user.setBirthDate(DateUtils.formatDate(mBirthday.getText().toString()));
        String gender;
        // Any state other than the male button checked yields f.
        if (mSexe.getCheckedRadioButtonId() == R.id.signup_form_sexe_male) {
            gender = "m";
        } else {
            gender = "f";
        }
        user.setGender(gender);
        user.setEmail(mEmail.getText().toString());
        user.setCityCode(mZipCode.getText().toString());
        user.setPhone(mPhone.getText().toString());
        user.setCreatedFrom("appAndroid");
        // The country code is the device language, for example fr on a device set to French.
        user.setCountryCode(Locale.getDefault().getLanguage());
        user.setOrigin(origin);
        user.setHasDigitalCard(true);
        // Email opt-in follows the ads box; SMS opt-in also needs a phone number, so ads checked
        // with an empty phone gives email true and SMS false.
        if (mAds.isChecked()) {
            user.setOptinEmail(true);
            if (StringUtils.isNotEmpty(mPhone.getText().toString()))
                user.setOptinSMS(true);
            else
                user.setOptinSMS(false);
        } else {
            user.setOptinEmail(false);
            user.setOptinSMS(false);
        }
        // A positive id from the pre-filled user is carried over; cardRegistration also turns it
        // into the customer id.
        if (tempUser != null && tempUser.getId() > 0)
            user.setId(tempUser.getId());
        if (hasVIPField) {
            // A non-empty company marks the user VIP; hasOtherCompany is true when the typed text
            // is not exactly one of the loaded names, so a known name typed with other capitals
            // counts as another company.
            if (StringUtils.isNotEmpty(mWorker.getText().toString())) {
                // the companies list stays null when it could not be loaded
                boolean hasOtherCompany = companiesList == null || !companiesList.contains(mWorker.getText().toString());
                user.setHasOtherCompany(hasOtherCompany);
                user.setCompanyName(mWorker.getText().toString());
                user.setVIP(true);
            } else {
                user.setVIP(false);
            }
        } else {
            user.setVIP(false);
        }
        if (hasCarPlateField)
            user.setRegistrationNumber(mCarPlate.getText().toString());
        if (hasAddressField) {
            user.setCity(mCity.getText().toString());
            user.setStreet(mAddress.getText().toString());
        }
        if (tempUser != null && tempUser.getGigyaId() != null)
            user.setGigyaId(tempUser.getGigyaId());
        // Social sign-ups send the social profile's original picture as both pictures and no
        // password; other sign-ups send the typed password.
        if (isFromSocialNetwork) {
            if (tempUser != null) {
                user.setOriginalPicture(tempUser.getOriginalPicture());
                user.setProfilePicture(tempUser.getOriginalPicture());
            }
        } else {
            user.setPassword(mPassword.getText().toString());
        }
        return user;
    }


    /*
     * Registration
     */
    private void register() {
        // The path is chosen by origin: card scanner, then the two social origins, and everything
        // else, including email and undefined, goes to fullRegistration.
        User user = createUser();
        if (origin.equals(LoyaltyActivity.Origin.CARD_SCANNER.getName())) {
            cardRegistration(user);
        } else if (origin.equals(LoyaltyActivity.Origin.FACEBOOK.getName()) || origin.equals(LoyaltyActivity.Origin.GOOGLE_PLUS.getName())) {
            socialNetworkRegistration(user);
        } else {
            fullRegistration(user);
        }
    }


    /**
     * On status 200 it stores the returned customer and authorization, persists them, hands the
     * session tokens to gigyaManager and moves to the confirmation; any other status or a failure
     * hides the progress and shows a web-service error.
     */
    private void fullRegistration(User user) {
        mDataManager.registerByEmail(user).subscribe(new Subscriber<OrchestratorResponse<LoginResponse>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                hideProgress();
                mServiceProxy.sendTechnicalErrorLogs("registerByEmail");
                showWebServiceError();
            }

            @Override
            public void onNext(OrchestratorResponse<LoginResponse> orchestratorResponse) {
                if (orchestratorResponse.getStatus() != 200) {
                    hideProgress();
                    mServiceProxy.sendOrchestratorLogs(orchestratorResponse, null, null, false);
                    showWebServiceError(orchestratorResponse.getStatus());
                } else {
                    LoginResponse response = orchestratorResponse.getResponse();
                    User user = response.getCustomer();
                    // The customer and authorization go both into ContainerActivity's static
                    // holders and into private shared preferences, under the same keys that the
                    // social and card paths write.
                    ContainerActivity.setUser(user);
                    LoginResponse.GigyaSession gigyaSession = response.getSession();
                    ContainerActivity.setToken(gigyaSession.getAuthorization());

                    // save values in sp
                    String userJson = (new Gson()).toJson(response.getCustomer());
                    // apply writes the preferences asynchronously; the in-memory copies set above
                    // are already in place.
                    getContext().getSharedPreferences("com.pritalia.fidelite.SHARED_PREF", Context.MODE_PRIVATE).edit()
                            .putString("com.pritalia.fidelite.SHARED_PREF_USER", userJson)
                            .putString("com.pritalia.fidelite.SHARED_PREF_AUTHORIZATION", response.getSession().getAuthorization())
                            .apply();

                    gigyaManager.setSession(gigyaSession.getGtoken(), gigyaSession.getGsecret());

                    hideProgress();
                    // Code 210 marks an email sign-up in the service logs; the social path uses
                    // 211 and 212, and the card path 213.
                    mServiceProxy.sendLogs(210, "Successful signup by email", user.getCustomerId(), user.getEmail());
                    changeState(State.CONFIRMATION, false);
                }
            }
        });
    }

    private void socialNetworkRegistration(User user) {
        // Sends the token and secret gigyaManager currently holds together with the user; a 200
        // response is then stored the same way as in fullRegistration.
        mDataManager.registerBySocialNetwork(gigyaManager.getSessionToken(), gigyaManager.getSessionSecret(), user)
                .subscribe(new Subscriber<OrchestratorResponse<LoginResponse>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgress();
                        mServiceProxy.sendTechnicalErrorLogs("socialNetworkRegistration");
                        showWebServiceError();
                    }

                    @Override
                    public void onNext(OrchestratorResponse<LoginResponse> orchestratorResponse) {
                        // Unlike the other two paths, the progress is hidden before the status is
                        // checked, for both outcomes.
                        hideProgress();
                        if (orchestratorResponse.getStatus() != 200) {
                            mServiceProxy.sendOrchestratorLogs(orchestratorResponse, null, null, false);
                            showWebServiceError(orchestratorResponse.getStatus());
                        } else {
                            LoginResponse response = orchestratorResponse.getResponse();
                            ContainerActivity.setUser(response.getCustomer());
                            LoginResponse.GigyaSession gigyaSession = response.getSession();
                            ContainerActivity.setToken(gigyaSession.getAuthorization());

                            // save values in sp
                            String userJson = (new Gson()).toJson(response.getCustomer());
                            getContext().getSharedPreferences("com.pritalia.fidelite.SHARED_PREF", Context.MODE_PRIVATE).edit()
                                    .putString("com.pritalia.fidelite.SHARED_PREF_USER", userJson)
                                    .putString("com.pritalia.fidelite.SHARED_PREF_AUTHORIZATION", response.getSession().getAuthorization())
                                    .apply();

                            gigyaManager.setSession(gigyaSession.getGtoken(), gigyaSession.getGsecret());

                            if (origin!= null && origin.equals(LoyaltyActivity.Origin.FACEBOOK.getName()))
                                mServiceProxy.sendLogs(211, "Successful signup by Facebook");
                            else if (origin!= null && origin.equals(LoyaltyActivity.Origin.GOOGLE_PLUS.getName()))
                                mServiceProxy.sendLogs(212, "Successful signup by Google+");

                            changeState(State.CONFIRMATION, false);
                        }
                    }
                });
    }

    /**
     * Card registration uses the user's id as its customer id and replaces the origin with the
     * email origin before sending.
     */
    private void cardRegistration(User user) {
        user.setCustomerId(String.valueOf(user.getId()));
        user.setOrigin(LoyaltyActivity.Origin.EMAIL.getName());
        mDataManager.registerByCardRecognition(user).subscribe(new Subscriber<OrchestratorResponse<LoginResponse>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                hideProgress();
                mServiceProxy.sendTechnicalErrorLogs("registerByCardRecognition");
                showWebServiceError();
            }

            @Override
            public void onNext(OrchestratorResponse<LoginResponse> orchestratorResponse) {
                if (orchestratorResponse.getStatus() != 200) {
                    hideProgress();
                    mServiceProxy.sendOrchestratorLogs(orchestratorResponse, null, null, false);
                    showWebServiceError(orchestratorResponse.getStatus());
                } else {
                    LoginResponse response = orchestratorResponse.getResponse();
                    ContainerActivity.setUser(response.getCustomer());
                    LoginResponse.GigyaSession gigyaSession = response.getSession();
                    ContainerActivity.setToken(gigyaSession.getAuthorization());

                    // save values in sp
                    String userJson = (new Gson()).toJson(response.getCustomer());
                    getContext().getSharedPreferences("com.pritalia.fidelite.SHARED_PREF", Context.MODE_PRIVATE).edit()
                            .putString("com.pritalia.fidelite.SHARED_PREF_USER", userJson)
                            .putString("com.pritalia.fidelite.SHARED_PREF_AUTHORIZATION", response.getSession().getAuthorization())
                            .apply();

                    gigyaManager.setSession(gigyaSession.getGtoken(), gigyaSession.getGsecret());

                    hideProgress();
                    mServiceProxy.sendLogs(213, "Successful signup by card recognition");
                    changeState(State.CONFIRMATION, false);
                }
            }
        });
    }

    /*
     * Progress bar (number of steps)
     */
    private void updateProgressBar(State state) {
        // The state's step number, without step 3 when the centre has none; the terms and the
        // confirmation come after the last step.
        progressBar.setProgress(Math.min(state.ordinal() + (hasStep3() || state.ordinal() < State.STEP_4.ordinal() ? 1 : 0), numberOfSteps()));
        // With step 3, STEP_2 gives min(1+1, 4) = 2 and the text reads 2/4; without it STEP_4
        // gives min(3+0, 3) = 3 and TOU_SCREEN1 gives min(4+0, 3) = 3, both shown as 3/3.
        progressBarText.setText(progressBar.getProgress() + "/" + progressBar.getMax());
    }

    /**
     * Three fixed steps (1, 2 and 4) plus step 3 when it exists.
     */
    private int numberOfSteps() {
        int steps = 3;
        if (hasStep3())
            steps ++;
        return steps;
    }

    /**
     * Step 3 holds only the company and car-plate fields, so it exists when either is configured.
     */
    private boolean hasStep3() {
        return Centre.getInstance().getConfig().getFidXebiaVip() || Centre.getInstance().getConfig().getHasCarPlateField();
    }

    /**
     * Both terms screens are switched on per centre through its infos.
     */
    private boolean hasToUScreen1() {
        return Centre.getInstance().getInfos().hasSpecificTermsOfUseScreen1();
    }
    
    private boolean hasToUScreen2() {
        return Centre.getInstance().getInfos().hasSpecificTermsOfUseScreen2();
    }
    
    /**
     * Returns true when the fragment has handled the press. From step 1 it calls the activity's
     * deleteGigyaAccount and defers to the parent; later states step back one state; CONFIRMATION
     * has no case, so the press is consumed with no change.
     */
    @Override
    public boolean overrideBackPressed() {
        boolean back = true;
        switch (currentState) {
            case STEP_1:
                ((LoyaltyActivity) getActivity()).deleteGigyaAccount();
                back = super.overrideBackPressed();
                break;
            case STEP_2:
                changeState(State.STEP_1, true);
                break;
            case STEP_3:
                changeState(State.STEP_2, true);
                break;
            case STEP_4:
                // Going back from step 4 lands on step 3 only when it exists.
                if (hasStep3())
                    changeState(State.STEP_3, true);
                else
                    changeState(State.STEP_2, true);
                break;
            case TOU_SCREEN1:
                changeState(State.STEP_4, true);
                break;
            case TOU_SCREEN2:
                changeState(State.TOU_SCREEN1, true);
                break;
        }

        return back;
    }

    /*
     * Fields validation utils
     */
    private void showDatePicker() {
        // The soft keyboard is hidden before the dialog opens.
        if(getActivity() != null && getActivity() instanceof LoyaltyActivity) {
            ((LoyaltyActivity) getActivity()).hideSoftKeyboard();
        }

        int mDay, mMonth, mYear;
        String dateValue = mBirthday.getText().toString();
        // An empty field opens the picker sixteen years before today; otherwise it opens on the
        // entered date, split by DateUtils into day, month and year.
        if (dateValue.isEmpty()) {
            int[] values = DateUtils.getDateValuesToday();
            mDay = values[0];
            mMonth = values[1];
            mYear = values[2]-16;
        } else {
            int[] dateValues = DateUtils.getDateValues(dateValue);
            mDay = dateValues[0];
            mMonth = dateValues[1];
            mYear = dateValues[2];
        }

        // DatePickerDialog months are zero-based, hence mMonth - 1 for the value from DateUtils;
        // the selected month is handed to formatDate as the dialog gives it.
        DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(
                    DatePicker datepicker,
                    int selectedyear,
                    int selectedmonth,
                    int selectedday) {

                mBirthday.setText(DateUtils.formatDate(selectedday, selectedmonth, selectedyear));
            }
        }, mYear, mMonth - 1, mDay);

        mDatePicker.setTitle(getString(R.string.android_chose_date));
        // Dismissal, with or without a chosen date, moves focus to the email field.
        mDatePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mEmail.requestFocus();
            }
        });

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, cal.get(Calendar.YEAR)-16); //max date is today - 16 years
        mDatePicker.getDatePicker().setMaxDate(cal.getTimeInMillis());

        mDatePicker.show();
    }

    /**
     * Returns the field's error message, or an empty string when it passes; hasError only tests
     * for non-empty. The validators return numeric codes: 2 is treated as blank, 1 as invalid for
     * email, zip code and phone, and 3 and 4 as a password too short or too long; for the consent
     * boxes 1 is the error. Each error found also sends an analytics field-error event, and
     * verifForm calls this on every edit.
     */
    private String getFieldError(View field) {

        switch (field.getId()) {
            case R.id.signup_form_email:
                int isEmailValid = LoyaltyUtils.isEmailValid(mEmail.getText().toString());
                if (isEmailValid == 2) {
                    Analytics.getInstance(getContext()).errorInFields("email", "blank");
                    return getString(R.string.prehome_form_account_email_empty);
                }
                if (isEmailValid == 1) {
                    Analytics.getInstance(getContext()).errorInFields("email", "invalid");
                    return getString(R.string.prehome_form_account_email_error);
                }
                break;

            // A valid gender falls through to the last-name check, so hasError(mSexe) also reports
            // a blank last name; these plain messages are never displayed, because
            // displayFieldError is only called with EditText fields.
            case R.id.signup_form_sexe:
                String gender;
                if (mSexe.getCheckedRadioButtonId() == R.id.signup_form_sexe_female)
                    gender = "f";
                else if (mSexe.getCheckedRadioButtonId() == R.id.signup_form_sexe_male)
                    gender = "m";
                else
                    gender = "";
                int isGenderValid = LoyaltyUtils.isGenderValid(gender);
                if (isGenderValid == 2)
                    return "error, gender is empty";
                // falltrought method
            case R.id.signup_form_lastname:
                int isLastNameValid = LoyaltyUtils.isLastNameValid(mLastName.getText().toString());
                if (isLastNameValid == 2) {
                    Analytics.getInstance(getContext()).errorInFields("name", "blank");
                    return getString(R.string.prehome_form_account_name_empty);
                }
                break;
            case R.id.signup_form_firstname:
                int isFirstNameValid = LoyaltyUtils.isFirstNameValid(mFirstName.getText().toString());
                if (isFirstNameValid == 2) {
                    Analytics.getInstance(getContext()).errorInFields("first name", "blank");
                    return getString(R.string.prehome_form_account_firstname_empty);
                }
                break;

            case R.id.signup_form_birthday:
                int isBirthdateValid = LoyaltyUtils.isBirthdateValid(mBirthday.getText().toString());
                if (isBirthdateValid == 2) {
                    Analytics.getInstance(getContext()).errorInFields("birthdate", "blank");
                    return getString(R.string.prehome_form_account_birthdate_empty);
                }
                // The code 16 selects the legal-age hint message.
                if (isBirthdateValid == 16) {
                    Analytics.getInstance(getContext()).errorInFields("birthdate", "invalid");
                    return getString(R.string.prehome_form_account_birthdate_legal_hint);
                }
                break;

            case R.id.signup_form_zipcode:
                int isZipCodeValid = LoyaltyUtils.isZipCodeValid(mZipCode.getText().toString());
                if (isZipCodeValid == 2) {
                    Analytics.getInstance(getContext()).errorInFields("zipcode", "blank");
                    return getString(R.string.prehome_form_account_zipcode_empty);
                }
                if (isZipCodeValid == 1) {
                    Analytics.getInstance(getContext()).errorInFields("zipcode", "invalid");
                    return getString(R.string.prehome_form_account_zipcode_error);
                }
                break;

            case R.id.signup_form_password:
                int isPasswordValid = LoyaltyUtils.isPasswordValid(mPassword.getText().toString());
                // Password codes are ignored for social sign-ups, which have no password field.
                if (!isFromSocialNetwork && isPasswordValid == 2) {
                    Analytics.getInstance(getContext()).errorInFields("password", "blank");
                    return getString(R.string.prehome_form_account_password_empty);
                }
                if (!isFromSocialNetwork && isPasswordValid == 3) {
                    Analytics.getInstance(getContext()).errorInFields("password", "invalid");
                    return getString(R.string.prehome_form_account_password_too_short);
                }
                if (!isFromSocialNetwork && isPasswordValid == 4) {
                    Analytics.getInstance(getContext()).errorInFields("password", "invalid");
                    return getString(R.string.prehome_form_account_password_too_long);
                }
                break;

            // Company and car-plate errors feed only the step 3 check; displayFieldError never
            // shows them.
            case R.id.signup_form_worker:
                int isCompanyValid = LoyaltyUtils.isCompanyValid(mWorker.getText().toString());
                if (isCompanyValid == 2)
                    return "error, worker is empty";
                break;

            case R.id.signup_form_car_plate:
                int isCarPlateValid = LoyaltyUtils.isCarPlateValid(mCarPlate.getText().toString());
                if (isCarPlateValid == 2)
                    return "error, car plate is empty";
                break;

            case R.id.signup_form_phone:
                int isPhoneValid = LoyaltyUtils.isPhoneValid(mPhone.getText().toString());
                // The phone is checked only for code 1, not for blank.
                if (isPhoneValid == 1) {
                    Analytics.getInstance(getContext()).errorInFields("phone", "invalid");
                    return getString(R.string.prehome_form_account_phone_error);
                }
                break;

            // A checked terms box falls through to the privacy box, so hasError(mCgu) also reports
            // an unchecked privacy box.
            case R.id.signup_form_accept_cgu:
                int isCguValid = LoyaltyUtils.isCGUChecked(mCgu.isChecked());
                if (isCguValid == 1)
                    return "error, CGU not accepted";
                // falltrought method
            case R.id.signup_form_accept_confidentiality:
                int isConfidentialityValid = LoyaltyUtils.isCGUChecked(mConfidentiality.isChecked());
                if (isConfidentialityValid == 1)
                    return "error, Confidentiality not accepted";
                break;
        }
        return "";
    }

    private boolean hasError(View field) {
        return StringUtils.isNotEmpty(getFieldError(field));
    }

    /**
     * Checks only the fields of the current step; the terms and confirmation states have no case
     * and count as valid.
     */
    private boolean verifForm() {
        boolean valid = true;
        switch (currentState) {
            case STEP_1:
                if (hasError(mSexe) || hasError(mLastName) || hasError(mFirstName) || hasError(mBirthday)) {
                    valid = false;
                }
                break;
            case STEP_2:
                if (hasError(mEmail) || hasError(mPassword)) {
                    valid = false;
                }
                break;
            case STEP_3:
                // Step 3 fails only when both the car plate and the company report an error, so
                // one passing field is enough.
                if (hasError(mCarPlate) && hasError(mWorker))
                    valid = false;
                else
                    valid = true;
                break;
            case STEP_4:
                if (hasError(mZipCode) || hasError(mPhone) || hasError(mCgu) || hasError(mConfidentiality)) {
                    valid = false;
                }
                break;
        }
        return valid;
    }

    /**
     * Recomputes this field's message and shows it in, or clears it from, the enclosing
     * TextInputLayout.
     */
    private void displayFieldError(EditText field) {
        verifForm();
        String error = getFieldError(field);
        // car plate and worker fields never show an inline error
        if (field.getParent().getParent() instanceof TextInputLayout && field != mCarPlate && field != mWorker) {
            TextInputLayout layout = (TextInputLayout) field.getParent().getParent();
            if (StringUtils.isNotEmpty(error)) {
                layout.setError(error);
            } else {
                layout.setError(null);
                layout.setErrorEnabled(false);
            }
        }
    }

    /**
     * The big button and step 3's OK button are enabled from the same check, so both follow the
     * current step's rules.
     */
    private void enableButton() { // call after edittext modification
        boolean isValid = verifForm();
        bigButton.setEnabled(isValid);
        getMainLayout().findViewById(R.id.signup_form3_ok).setEnabled(isValid);
    }

    /*
     * UI events
     */
    @OnClick(R.id.cgu_link)
    @SuppressWarnings("unused")
    void showCgu() {
        // Opens the general terms URL in a RegisterConditionsFragment through the activity.
        Bundle b = new Bundle();
        b.putString("URL", Centre.getInstance().getInfos().getUrlTermsOfUse());
        URFragment fragment = new RegisterConditionsFragment();
        fragment.setArguments(b);
        ((LoyaltyActivity)getActivity()).changeMainFragment(fragment, true, true);
    }

    @OnClick(R.id.confidentiality_link)
    @SuppressWarnings("unused")
    void showConfidentiality() {
        Bundle b = new Bundle();
        // Same as showCgu, with the privacy policy URL.
        b.putString("URL", Centre.getInstance().getInfos().getUrlPrivacyPolicy());
        URFragment fragment = new RegisterConditionsFragment();
        fragment.setArguments(b);
        ((LoyaltyActivity)getActivity()).changeMainFragment(fragment, true, true);
    }

    /*
     * Listeners
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Shared watcher for most EditTexts: any edit revalidates the current step.
        enableButton();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focusing a non-empty password that fails validation clears it so it is typed again;
        // losing focus on any EditText shows or clears its error.
        if (hasFocus) {
            if (v.equals(mPassword) && StringUtils.isNotEmpty(mPassword.getText().toString()) && hasError(mPassword)) {
                mPassword.setText("");
            }
        } else if (v instanceof EditText) {
            displayFieldError((EditText) v);
        }
    }

    /**
     * The consent boxes and the gender group update only the button state, not inline errors.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        enableButton();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        enableButton();
    }


    /**
     * Screen paths include the origin; STEP_4 is reported as step3 when step 3 is skipped,
     * matching the numbering shown to the user, and the terms screens send no screen view.
     */
    private void sendAnalytics(State currentState) {
        final Bundle paramsGA = new Bundle();
        paramsGA.putString("contentGrouping2", origin);
        switch (currentState) {
            case STEP_1:
                Analytics.getInstance(getContext()).screenView("my_account/sign_up/" + origin + "/form/step1", "sign up", paramsGA);
                break;
            case STEP_2:
                Analytics.getInstance(getContext()).screenView("my_account/sign_up/" + origin + "/form/step2", "sign up", paramsGA);
                break;
            case STEP_3:
                Analytics.getInstance(getContext()).screenView("my_account/sign_up/" + origin + "/form/step3", "sign up", paramsGA);
                break;
            case STEP_4:
                if (hasStep3()) {
                    Analytics.getInstance(getContext()).screenView("my_account/sign_up/" + origin + "/form/step4", "sign up", paramsGA);
                } else {
                    Analytics.getInstance(getContext()).screenView("my_account/sign_up/" + origin + "/form/step3", "sign up", paramsGA);
                }
                break;
            case CONFIRMATION:
                Analytics.getInstance(getContext()).screenView("my_account/sign_up/" + origin + "/confirmation", "sign up", paramsGA);
                break;
        }
    }
}
