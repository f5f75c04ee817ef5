/*
 * Runs the email and password sign-in form. afterSetContentView binds the views and registers this
 * fragment as focus, editor and text listener, so typing enables the button, leaving a field shows
 * its error, and Done or the button submits. A submit validates the fields and sends a User to
 * mDataManager.logUserByEmail. On a success status it stores the user and token in
 * ContainerActivity and in preferences, then returns there; other statuses show a field or
 * web-service error. A pending request is unsubscribed in onDestroyView.
 */
package com.pritalia.ui.fragment.loyalty;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.LoginResponse;
import com.pritalia.datas.bean.OrchestratorResponse;
import com.pritalia.datas.bean.User;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.LoyaltyActivity;
import com.pritalia.ui.utils.StringUtils;

import rx.Subscriber;
import rx.Subscription;

/**
 * Sign-in screen of the prehome ("prehomeLogin"): Facebook or Google through ConnectionFragment,
 * or email and password against the back end.
 */
public class LoginFragment extends ConnectionFragment implements TextView.OnEditorActionListener,
        View.OnFocusChangeListener, TextWatcher {

    private static final Logger LOGGER = Logger.getLogger(LoginFragment.class);

    @BindView(R.id.form_email_login_input)
    EditText memail;
    @BindView(R.id.form_email_login_text_input_layout)
    TextInputLayout mEmailTextInputLayout;
    @BindView(R.id.form_password_login_input)
    EditText mpassword;
    @BindView(R.id.form_password_login_text_input_layout)
    TextInputLayout mPasswordTextInputLayout;
    @BindView(R.id.form_password_forgotten)
    TextView mforgotten;
    @BindView(R.id.form_connection_button)
    Button mbutton;

    /**
     * Held so onDestroyView can cancel a sign-in that is still running; null until the first
     * submit.
     */
    private Subscription mLoginSubscription;

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    protected void afterSetContentView() {
        super.afterSetContentView();
        // The views are bound here, once the content view exists; every listener set below depends
        // on this call.
        ButterKnife.bind(this, getMainLayout());

        // Underlines the link by wrapping its text in HTML u tags; getText is turned into a plain
        // string here, so any styling already on the text is dropped.
        mforgotten.setText(Html.fromHtml("<u>" + mforgotten.getText() + "</u>"));
        // Starts disabled; only onTextChanged below turns it on.
        mbutton.setEnabled(false);

        memail.setOnFocusChangeListener(this);
        // The fragment itself watches both fields, so a change in either one re-evaluates the
        // button.
        memail.addTextChangedListener(this);
        mpassword.setOnEditorActionListener(this);
        // The password field gets two watchers: this one for the visibility toggle and the
        // fragment for the button.
        mpassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The show-password toggle appears only while the field holds text.
                mPasswordTextInputLayout.setPasswordVisibilityToggleEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mpassword.addTextChangedListener(this);
        mpassword.setOnFocusChangeListener(this);
    }

    /**
     * Expects a LoyaltyActivity host; any other host throws ClassCastException on the cast below.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((LoyaltyActivity) getActivity()).showActionBar(false, true);
        getActivity().setTitle(getString(R.string.prehome_form_login_title));
    }

    @Override
    public void onDestroyView() {
        // Cancels a pending sign-in so that its callbacks do not touch views or the activity after
        // the view is gone.
        if (mLoginSubscription != null) {
            mLoginSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    /**
     * Checks the fields in order (empty email, malformed email, empty password) and signs in
     * only when all pass.
     */
    @OnClick(R.id.form_connection_button)
    void emailClick() {
        final String email = memail.getText().toString();
        final String password = mpassword.getText().toString();
        // Both errors are cleared first, so only the first failing check below shows a message.
        mEmailTextInputLayout.setError(null);
        mPasswordTextInputLayout.setError(null);
        if (StringUtils.isEmpty(email)) {
            displayEmailError(getString(R.string.prehome_form_account_email_empty));
        } else if (StringUtils.isEmailInvalid(email)) {
            displayEmailError(getString(R.string.prehome_form_account_email_error));
        } else if (StringUtils.isEmpty(password)) {
            displayPasswordError(getString(R.string.prehome_form_account_password_empty));
        } else {
            // Logs the attempt with the email before the request is sent.
            mServiceProxy.sendLogs(Const.UR_WEBSERVICE_EMAIL_SIGNIN_BEGIN, Const.UR_WEBSERVICE_EMAIL_SIGNIN_BEGIN_MESSAGE, email);
            showProgress();
            final User user = new User();
            // getFidXebiaCentreId is parsed as an integer; a non-numeric value throws
            // NumberFormatException here, before any request is made.
            user.setCenterID(Integer.valueOf(Centre.getInstance().getConfig().getFidXebiaCentreId()));
            user.setEmail(email);
            user.setPassword(password);
            user.setOrigin(LoyaltyActivity.Origin.EMAIL.getName());

            // onNext and onError both hide the progress shown above; onCompleted does nothing.
            mLoginSubscription = mDataManager.logUserByEmail(user).subscribe(new Subscriber<OrchestratorResponse<LoginResponse>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // A failed request, unlike an error status, leaves the sign-in flow: it shows
                    // a toast, restarts ContainerActivity with CLEAR_TOP and SINGLE_TOP so the
                    // existing instance comes back on top, and finishes this activity.
                    hideProgress();
                    LOGGER.e("logUserByEmail", e);
                    mServiceProxy.sendTechnicalErrorLogs("logUserByEmail", email);
                    Toast.makeText(getContext(), getString(R.string.reconnection_problem), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), ContainerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    getActivity().finish();
                }

                @Override
                public void onNext(OrchestratorResponse<LoginResponse> loginResponse) {
                    hideProgress();
                    // Both 200 and 202 count as success; any other status goes to the else branch
                    // below.
                    if (loginResponse.getStatus() == 200 || loginResponse.getStatus() == 202) {
                        User user = loginResponse.getResponse().getCustomer();
                        String authorization = loginResponse.getResponse().getSession().getAuthorization();
                        // The user and token are set through ContainerActivity's static setters
                        // before they are written to preferences.
                        ContainerActivity.setUser(user);
                        ContainerActivity.setToken(authorization);
                        // Kept in preferences so the session survives a restart.
                        getContext().getSharedPreferences("com.pritalia.fidelite.SHARED_PREF", Context.MODE_PRIVATE).edit()
                                .putString("com.pritalia.fidelite.SHARED_PREF_AUTHORIZATION", authorization)
                                .putString("com.pritalia.fidelite.SHARED_PREF_USER", new Gson().toJson(user))
                                .apply();
                        // The sign-in service session goes with it, as after a social sign-in
                        gigyaManager.setSession(loginResponse.getResponse().getSession().getGtoken(),
                                loginResponse.getResponse().getSession().getGsecret());

                        // Success is logged with the customer id and email, then LoyaltyActivity
                        // goes back to the container screen.
                        mServiceProxy.sendLogs(Const.UR_WEBSERVICE_EMAIL_LOGIN_SUCCESS, Const.UR_WEBSERVICE_EMAIL_LOGIN_SUCCESS_MESSAGE,
                                user.getCustomerId(), user.getEmail());
                        ((LoyaltyActivity) getActivity()).backToContainerActivity();
                    } else {
                        // managed tells sendOrchestratorLogs whether the status was handled with a
                        // field message (true) or left to the generic web-service error (false).
                        boolean managed = true;
                        LOGGER.e("email login failed: " + loginResponse);
                        // Statuses 403042 and 409 show the login error under the email field; any
                        // other, for example 500, goes to showWebServiceError.
                        if (loginResponse.getStatus() == 403042 || loginResponse.getStatus() == 409) {
                            displayEmailError(getString(R.string.prehome_form_login_error));
                        } else {
                            showWebServiceError(loginResponse.getStatus(), null);
                            managed = false;
                        }
                        mServiceProxy.sendOrchestratorLogs(loginResponse, email, null, managed);
                    }
                }
            });
        }
    }

    /**
     * Opens ForgottenPasswordFragment in place of this screen through the host LoyaltyActivity.
     */
    @OnClick(R.id.form_password_forgotten)
    void forgotClick() {
        ((LoyaltyActivity) getActivity()).changeMainFragment(new ForgottenPasswordFragment(), true, true);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done on the keyboard submits the form the same way the button does, even while the
        // button is disabled; returning false lets the default editor action run as well.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            emailClick();
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A field is checked when it loses focus; a valid value clears its error.
        if (!hasFocus && v == memail) {
            // Applies the same checks and messages as emailClick to the field being left.
            String email = memail.getText().toString();
            if (StringUtils.isEmpty(email)) {
                displayEmailError(getString(R.string.prehome_form_account_email_empty));
            } else if (StringUtils.isEmailInvalid(email)) {
                displayEmailError(getString(R.string.prehome_form_account_email_error));
            } else {
                displayEmailError(null);
            }
        } else if (!hasFocus && v == mpassword) {
            // Only emptiness is checked here; the 6 to 20 character rule only gates the button.
            if (StringUtils.isEmpty(mpassword.getText().toString())) {
                displayPasswordError(getString(R.string.prehome_form_account_password_empty));
            } else {
                displayPasswordError(null);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Enabled for a valid email and a 6 to 20 character password.
        String password = mpassword.getText().toString();
        // Reads both fields whichever one changed: a valid email with "abc123" enables the button,
        // while a 5 or 21 character password keeps it off.
        mbutton.setEnabled(StringUtils.isEmailValid(memail.getText().toString())
                && password.length() >= 6 && password.length() <= 20);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    private void displayEmailError(String error) {
        // null removes the message and also switches the error area off; a message is shown with
        // setError alone.
        if (error == null) {
            mEmailTextInputLayout.setError(null);
            mEmailTextInputLayout.setErrorEnabled(false);
        } else {
            mEmailTextInputLayout.setError(error);
        }
    }

    private void displayPasswordError(String error) {
        // Same handling as displayEmailError, applied to the password layout.
        if (error == null) {
            mPasswordTextInputLayout.setError(null);
            mPasswordTextInputLayout.setErrorEnabled(false);
        } else {
            mPasswordTextInputLayout.setError(error);
        }
    }
}
