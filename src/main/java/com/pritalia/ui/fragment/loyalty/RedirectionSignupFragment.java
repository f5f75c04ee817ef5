/*
 * Shows a sign-in screen that offers only the method matching the "ORIGIN" argument: a Facebook
 * button, a Google button, or an email and password form. afterSetContentView binds the views and
 * logs out of GigyaManager. It then hides every option and reveals at most one, chosen by origin.
 * The email path checks the fields, calls mDataManager.logUserByEmail and, on success, stores the
 * user and token in ContainerActivity, shared preferences and gigyaManager before returning to the
 * container. The fragment registers itself as the text, focus and editor listener on both fields,
 * so button enabling and inline errors follow the same checks. The pending login subscription is
 * cancelled in onDestroyView.
 */
package com.pritalia.ui.fragment.loyalty;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.LoginResponse;
import com.pritalia.datas.bean.OrchestratorResponse;
import com.pritalia.datas.bean.User;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.LoyaltyActivity;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.LocaleUtils;
import com.pritalia.ui.utils.StringUtils;

import rx.Subscriber;
import rx.Subscription;

/**
 * The same listener instance is attached to both the email and the password field. onFocusChange
 * therefore checks which view fired, while onTextChanged reads both fields every time.
 */
public class RedirectionSignupFragment extends ConnectionFragment implements TextView.OnEditorActionListener, View
        .OnFocusChangeListener, TextWatcher {

    @BindView(R.id.redirection_title)
    TextView mTitle;
    @BindView(R.id.form_facebook_container)
    FrameLayout mfacebookButton;
    @BindView(R.id.form_google_button)
    TextView mgoogleButton;
    @BindView(R.id.form_login_section)
    RelativeLayout mloginSection;
    @BindView(R.id.form_password_forgotten)
    TextView mforgotten;
    @BindView(R.id.form_connection_button)
    Button mbutton;
    @BindView(R.id.email_in_use_import)
    ViewStub mEmailInUseStub;
    @BindView(R.id.form_email_login_input)
    EditText memail;
    @BindView(R.id.form_email_login_text_input_layout)
    TextInputLayout mEmailTextInputLayout;
    @BindView(R.id.form_password_login_input)
    EditText mpassword;
    @BindView(R.id.form_password_login_text_input_layout)
    TextInputLayout mPasswordTextInputLayout;
    private static final Logger LOGGER = Logger.getLogger(RedirectionSignupFragment.class);
    private View mEmailInUse;
    /**
     * Defaults to an empty string, so the equals checks never see null. With an empty or unknown
     * value, none of the three sign-in options becomes visible.
     */
    private String origin;
    /**
     * Only the email login request is stored here, so onDestroyView can cancel it if the view goes
     * away mid-request.
     */
    private Subscription mLoginSubscription;

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_redirection_signup;
    }


    @Override
    public void onDestroyView() {
        // Stays null until emailClick starts a request.
        if (mLoginSubscription != null) {
            mLoginSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    protected void afterSetContentView() {
        View v = getMainLayout();
        // Binding must come first, because every step below touches @BindView fields.
        ButterKnife.bind(this, v);
        // Clears any existing GigyaManager session before a new sign-in starts.
        GigyaManager.getInstance(getActivity()).logout();
        LocaleUtils.updateConfig(getActivity().getApplication(), getResources().getConfiguration());
        // A ViewStub can be inflated only once. The resulting view is kept and then hidden in both
        // branches below.
        mEmailInUse = mEmailInUseStub.inflate();
        // Wraps the layout's own label text in <u>, so it renders underlined.
        mforgotten.setText(Html.fromHtml("<u>" + mforgotten.getText() + "</u>"));
        origin = getArguments().getString("ORIGIN", "");
        // Everything starts hidden, so at most one of the three sign-in options can end up
        // visible.
        mfacebookButton.setVisibility(View.GONE);
        mgoogleButton.setVisibility(View.GONE);
        mloginSection.setVisibility(View.GONE);
        mTitle.setVisibility(View.GONE);

        // Both branches set the same activity title and pick the same option by origin. Only the
        // non-scan branch replaces the heading text with the "email already exists" message; the
        // scan branch keeps the layout's text.
        boolean fromScan = getArguments().getBoolean("fromScan", false);
        if (fromScan) {
            getActivity().setTitle(getString(R.string.prehome_form_login_title));
            mTitle.setVisibility(View.VISIBLE);
            mEmailInUse.setVisibility(View.GONE);
            if (origin.equals(LoyaltyActivity.Origin.FACEBOOK.getName())) {
                mfacebookButton.setVisibility(View.VISIBLE);
            }
            else if (origin.equals(LoyaltyActivity.Origin.GOOGLE_PLUS.getName())) {
                mgoogleButton.setVisibility(View.VISIBLE);
            }
            else if (origin.equals(LoyaltyActivity.Origin.EMAIL.getName()) || origin.equals(LoyaltyActivity.Origin.UNDEFINED.getName())) {
                mloginSection.setVisibility(View.VISIBLE);
            }
        }
        else {
            getActivity().setTitle(getString(R.string.prehome_form_login_title));
            mTitle.setText(getString(R.string.login_email_already_exists));
            mTitle.setVisibility(View.VISIBLE);
            mEmailInUse.setVisibility(View.GONE);
            if (origin.equals(LoyaltyActivity.Origin.FACEBOOK.getName())) {
                mfacebookButton.setVisibility(View.VISIBLE);
            }
            else if (origin.equals(LoyaltyActivity.Origin.GOOGLE_PLUS.getName())) {
                mgoogleButton.setVisibility(View.VISIBLE);
            }
            else if (origin.equals(LoyaltyActivity.Origin.EMAIL.getName()) || origin.equals(LoyaltyActivity.Origin.UNDEFINED.getName())) {
                mloginSection.setVisibility(View.VISIBLE);
            }
        }

        // The email is prefilled before the watchers are attached, so this setText does not run
        // onTextChanged. The button keeps its layout state until the user edits a field.
        memail.setText(getArguments().getString("email", ""));
        memail.setOnFocusChangeListener(this);
        memail.addTextChangedListener(this);
        mpassword.setOnEditorActionListener(this);
        // This second watcher shows the password visibility toggle only while the field holds at
        // least one character.
        mpassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mPasswordTextInputLayout.setPasswordVisibilityToggleEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The password field also gets the fragment's own watcher, so the button state is
        // recomputed on edits to either field.
        mpassword.addTextChangedListener(this);
        mpassword.setOnFocusChangeListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the locale update from afterSetContentView, this time using the new
        // configuration.
        LocaleUtils.updateConfig(getActivity().getApplication(), newConfig);
    }


    /**
     * Both social buttons delegate to the inherited login method with their provider, so the flow
     * after the click is not handled here.
     */
    @Override
    @OnClick(R.id.form_facebook_button)
    void facebookClick(){
        login(GigyaManager.Provider.FACEBOOK);
    }

    @Override
    @OnClick(R.id.form_google_button)
    void googleClick(){
        login(GigyaManager.Provider.GOOGLE);
    }

    /**
     * Runs from the button and also directly from the keyboard's Done action, even when the button
     * is disabled. For that reason the checks run again here, in order: empty email, invalid
     * email, empty password. Only the first failure is shown, and old errors are cleared first.
     */
    @OnClick(R.id.form_connection_button)
    void emailClick(){
        final String email = memail.getText().toString();
        final String password = mpassword.getText().toString();
        mEmailTextInputLayout.setError(null);
        mPasswordTextInputLayout.setError(null);
        if (StringUtils.isEmpty(email)) {
            displayEmailError(getString(R.string.prehome_form_account_email_empty));
        }
        else if (StringUtils.isEmailInvalid(email)) {
            displayEmailError(getString(R.string.prehome_form_account_email_error));
        }
        else if(StringUtils.isEmpty(password)){
            displayPasswordError(getString(R.string.prehome_form_account_password_empty));
        } else {
            showProgress();
            final User user = new User();
            // The centre id comes from a config string. Integer.valueOf throws
            // NumberFormatException on a non-numeric value, before any request is sent.
            user.setCenterID(Integer.valueOf(Centre.getInstance().getConfig().getFidXebiaCentreId()));
            user.setEmail(email);
            user.setPassword(password);
            user.setOrigin("email");

            // Storing the subscription lets onDestroyView cancel it, so these callbacks do not run
            // on a torn-down view.
            mLoginSubscription = mDataManager.logUserByEmail(user).subscribe(new Subscriber<OrchestratorResponse<LoginResponse>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {

                    hideProgress();
                    mServiceProxy.sendTechnicalErrorLogs("logUserByEmail",email);
                    Toast.makeText(getContext(), getString(R.string.reconnection_problem), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), ContainerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent
                            .FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    getActivity().finish();
                }

                @Override
                public void onNext(OrchestratorResponse<LoginResponse> loginResponse) {

                    hideProgress();
                    // Status 200 and status 202 are both handled as a successful login.
                    if (loginResponse.getStatus() == 200
                            || loginResponse.getStatus() == 202) {
                        User user = loginResponse.getResponse().getCustomer();
                        ContainerActivity.setUser(user);
                        ContainerActivity.setToken(loginResponse.getResponse().getSession().getAuthorization());
                        // The user is stored as Gson JSON next to the authorization token, so both
                        // can be read back from the same preferences file later.
                        String userJson = new Gson().toJson(user);

                        getContext().getSharedPreferences("com.pritalia.fidelite.SHARED_PREF", Context.MODE_PRIVATE).edit()
                                .putString("com.pritalia.fidelite.SHARED_PREF_AUTHORIZATION", loginResponse.getResponse().getSession()
                                        .getAuthorization())
                                .putString("com.pritalia.fidelite.SHARED_PREF_USER", userJson)
                                .apply();
                        // Passes the gtoken and gsecret from the login session to gigyaManager, so
                        // it holds the session that this login returned.
                        gigyaManager.setSession(loginResponse.getResponse().getSession().getGtoken(), loginResponse.getResponse().getSession().getGsecret());

                        hideProgress();
                        mServiceProxy.sendLogs(220,"Successful login by email", user.getCustomerId(), user.getEmail());
                        ((LoyaltyActivity) getActivity()).backToContainerActivity();

                    } else {
                        // managed records whether the status got its own message, and is passed to
                        // sendOrchestratorLogs. Statuses 403042 and 409 show the login error on
                        // the email field. Any other status goes to showWebServiceError with
                        // managed set to false.
                        boolean managed = true;
                        LOGGER.e("Requête échouée : email login" + loginResponse);
                        if (loginResponse.getStatus() == 403042) {
                            LOGGER.e("ERROR:403042");
                            displayEmailError(getString(R.string.prehome_form_login_error));
                        } else if (loginResponse.getStatus() == 409) {
                            LOGGER.e("ERROR");
                            mEmailTextInputLayout.setError(getString(R.string.prehome_form_login_error));
                            displayEmailError(getString(R.string.prehome_form_login_error));
                        } else {
                            showWebServiceError(loginResponse.getStatus(), null);
                            managed = false;
                        }
                        mServiceProxy.sendOrchestratorLogs(loginResponse,
                                email, null, managed);
                    }
                }
            });
        }
    }

    @OnClick(R.id.form_password_forgotten)
    void forgotClick(){
        ((LoyaltyActivity)getActivity()).changeMainFragment(new ForgottenPasswordFragment(), true, true);
    }

    /**
     * Only IME_ACTION_DONE submits the form. Returning false in every case leaves the event
     * unconsumed, so the system's default handling still runs.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                LOGGER.d("Click sur ok");
                this.emailClick();
                break;
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && v == memail){
            String email = memail.getText().toString();
            if (StringUtils.isEmpty(email)){
                displayEmailError(getString(R.string.prehome_form_account_email_empty));
            }
            else if (StringUtils.isEmailInvalid(email)) {
                displayEmailError(getString(R.string.prehome_form_account_email_error));
            }
            else{
                displayEmailError(null);
            }
        }
        else if (!hasFocus && v == mpassword){
            String password = mpassword.getText().toString();
            if (StringUtils.isEmpty(password)) {
                displayPasswordError(getString(R.string.prehome_form_account_password_empty));
            }
            else{
                displayPasswordError(null);
            }
        }
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Fires on every edit of either field. The button is enabled only for a valid email and a
     * password of 6 to 20 characters inclusive. For example, "abcde" (5 characters) leaves it
     * disabled, while "abcdef" enables it once the email is valid.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (StringUtils.isEmailValid(memail.getText().toString()) && StringUtils.isNotEmpty(mpassword.getText().toString())
                && mpassword.getText().toString().length() >= 6
                && mpassword.getText().toString().length() <= 20){
            mbutton.setEnabled(true);
        }
        else{
            mbutton.setEnabled(false);
        }
    }
    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Null clears the message and disables the error area, so the layout no longer reserves space
     * for it. A non-null value just sets the message.
     */
    private void displayEmailError(String error){
        if (error == null) {
            mEmailTextInputLayout.setError(null);
            mEmailTextInputLayout.setErrorEnabled(false);
        }
        else{
            mEmailTextInputLayout.setError(error);
        }
    }

    /**
     * Same clear-or-set rule as displayEmailError, applied to the password layout.
     */
    private void displayPasswordError(String error){
        if (error == null) {
            mPasswordTextInputLayout.setError(null);
            mPasswordTextInputLayout.setErrorEnabled(false);
        }
        else{
            mPasswordTextInputLayout.setError(error);
        }
    }
}
