/*
 * Lets a user link a scanned loyalty-card barcode to their identity by entering an email and a
 * birth date, which a backend then checks. afterSetContentView binds the views, reads the barcode
 * into codebar and wires the input listeners. showDatePicker fills the date field. buttonClick
 * sends codebar and the entered data to checkUserInfo. Depending on the response status and the
 * returned user, it shows an error, opens a failure screen, or, after an optional
 * email-availability check, calls continueRegistration, which opens BarCodeMessageFragment in its
 * success state.
 */
package com.pritalia.ui.fragment.loyalty;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.OrchestratorResponse;
import com.pritalia.datas.bean.User;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.LoyaltyActivity;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.utils.DateUtils;
import com.pritalia.ui.utils.StringUtils;

import java.util.Calendar;

import rx.Subscriber;

public class BarCodeValidationFragment extends URFragment {
    private static final Logger LOGGER = Logger.getLogger(BarCodeValidationFragment.class);

    @BindView(R.id.fragment_sign_up_card_match_email_edit_text)
    EditText memail;

    @BindView(R.id.fragment_sign_up_card_match_birthdate_edit_text)
    EditText mdate;

    @BindView(R.id.fragment_sign_up_card_match_validate_button)
    Button mbutton;

    @BindView(R.id.fragment_sign_up_card_match_email_input) TextInputLayout mEmailTextInputLayout;

    /**
     * Comes from the "codeBar" argument and defaults to "" when that key is absent. It stays null
     * when the fragment has no arguments at all, and is passed to checkUserInfo as it stands.
     */
    private String codebar;


    @Override
    protected void afterSetContentView() {
        View mainLayout = getMainLayout();

        // Binding has to happen before the listeners below are attached, because memail, mdate and
        // mbutton are only assigned by this call.
        ButterKnife.bind(this, mainLayout);

        Bundle arguments = getArguments();

        if (arguments != null) {
            codebar = arguments.getString("codeBar", "");
        }

        //Perform action on key press
        memail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Pressing Next on the email keyboard opens the birth-date picker. Returning false
                // leaves the action unconsumed, so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    showDatePicker();
                }
                return false;
            }
        });

        mdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });


        memail.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is enabled when the email is valid or any date text is present. For
                // example, "a@" with an empty date disables it, while any date enables it whatever
                // the email is. Only email edits re-run this check; picking a date enables the
                // button in onDateSet.
                mbutton.setEnabled(StringUtils.isEmailValid(memail.getText().toString()) || StringUtils.isNotEmpty(mdate.getText().toString()));
            }
        });

        ((LoyaltyActivity) getActivity()).showActionBar(true, true);

        // The screen view is reported with a "card" content group in its extra parameters.
        Bundle paramsGA = new Bundle();
        paramsGA.putString("contentGrouping2", "card");
        Analytics.getInstance(getContext()).screenView("my_account/sign_up/card/identity", "sign up", paramsGA);

    }

    @Override
    public int getMainLayoutId() { return R.layout.fragment_sign_up_card_match; }

    public void showErrorDialog(String title, String message) {
        // Hides any progress indicator and records an error event before showing a dialog that
        // can't be cancelled. Its OK button only dismisses the dialog.
        hideProgress();
        Analytics.getInstance(getContext()).error();


        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNeutralButton("OK", null)
                .show();
    }

    // Fill with zeros
    public String pad(int number, int max) {
        // Prepends zeros until the text reaches max characters but never truncates. For example,
        // pad(7, 2) gives "07" and pad(123, 2) stays "123".
        String ret = String.valueOf(number);
        while (ret.length() < max) {
            ret = "0" + ret;
        }
        return ret;
    }

    public void showDatePicker() {
        if (getActivity() != null && getActivity() instanceof LoyaltyActivity) {
            ((LoyaltyActivity) getActivity()).hideSoftKeyboard();
        }

        int mDay, mMonth, mYear;
        String dateValue = mdate.getText().toString();

        // An empty field starts the picker at today minus 16 years, which is also the latest date
        // allowed below. A filled field starts the picker at the date already entered.
        if (dateValue.isEmpty()) {
            final int [] mdatevalues = DateUtils.getDateValuesToday();
            mDay = mdatevalues[0];
            mMonth = mdatevalues[1];
            mYear = mdatevalues[2] - 16;
        }
        else {
            final int [] mdatevalues = DateUtils.getDateValues(dateValue);
            mDay = mdatevalues[0];
            mMonth = mdatevalues[1];
            mYear = mdatevalues[2];
        }

        DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                mdate.setText(DateUtils.formatDate(selectedday, selectedmonth, selectedyear));
                mbutton.setEnabled(true);
            }
        }, mYear, (mMonth-1), mDay);

        mDatePicker.setTitle(getString(R.string.android_chose_date));
        Calendar cal = Calendar.getInstance();
        // The newest selectable birth date is exactly 16 years before now, so no younger age can
        // be chosen.
        cal.add(Calendar.YEAR, -16);
        mDatePicker.getDatePicker().setMaxDate(cal.getTimeInMillis());

        mDatePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs whether a date was set or the picker was cancelled, and moves focus back to
                // the email field.
                memail.requestFocus();
            }
        });
        mDatePicker.show();
    }

    void continueRegistration(User user) {
        // Clears an earlier "email already exists" error before moving on.
        mEmailTextInputLayout.setError(null);

        URFragment fragment = new BarCodeMessageFragment();

        Bundle arguments = new Bundle();
        // The receiving fragment must read the same "State" and "user_temp" keys. The user passed
        // here is the one returned by the backend, possibly with its email or birth date replaced.
        arguments.putSerializable("State", BarCodeMessageFragment.State.MATCH_SUCCEED);
        arguments.putSerializable("user_temp", user);
        fragment.setArguments(arguments);

        ((LoyaltyActivity) getActivity()).changeMainFragment(fragment, true, R.anim.slide_up, 0, 0, R.anim.slide_down);
    }

    @OnClick(R.id.fragment_sign_up_card_match_validate_button)
    void buttonClick() {
        // Each callback path below calls hideProgress, including the error paths.
        showProgress();
        final User user = new User();

        // The email is lowercased before it is sent and before it is compared with the server's
        // email; that comparison is case-sensitive.
        final String email = memail.getText().toString().toLowerCase();
        user.setEmail(email);

        final String date = mdate.getText().toString();
        // Only the formatted date is sent. The raw field text is kept in date for the later
        // comparison.
        final String formattedDate = DateUtils.formatDate(date);
        user.setBirthDate(formattedDate);

        mDataManager.checkUserInfo(codebar, user)
                .subscribe(new Subscriber<OrchestratorResponse<User>>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport failure is logged under the checkCardDetails label with the
                        // email, and the generic web-service error is shown.
                        LOGGER.e("checkUserInfo", e);
                        hideProgress();
                        mServiceProxy.sendTechnicalErrorLogs("checkCardDetails", email.toLowerCase());
                        showWebServiceError();
                    }

                    @Override
                    public void onNext(OrchestratorResponse<User> orchestratorResponse) {
                        hideProgress();

                        // Status 200 means a match was found. Status 404 means no match and opens
                        // the MATCH_FAILED screen. Any other status shows error 105 and logs the
                        // full response.
                        if (orchestratorResponse.getStatus() != 200) {
                            if (orchestratorResponse.getStatus() == 404) {
                                URFragment fragment = new BarCodeMessageFragment();

                                Bundle arguments = new Bundle();
                                arguments.putSerializable("State", BarCodeMessageFragment.State.MATCH_FAILED);
                                fragment.setArguments(arguments);

                                ((LoyaltyActivity) getActivity()).changeMainFragment(fragment, true, R.anim.push_in_right, R.anim.push_out_left, R.anim.push_in_left, R.anim.push_out_right);

                                mServiceProxy.sendOrchestratorLogs(orchestratorResponse, email.toLowerCase());
                            } else {
                                showWebServiceError(105, null);
                                mServiceProxy.sendOrchestratorLogs(orchestratorResponse, email.toLowerCase(), null, false);
                            }
                        } else {
                            // This shadows the user sent in the request with the server's copy. If
                            // the response body is null, nothing further happens; the progress
                            // indicator has already been hidden.
                            User user = orchestratorResponse.getResponse();

                            if (user != null) {
                                // A non-empty Gigya id means the card is already tied to an
                                // account, so registration stops with an error.
                                if (StringUtils.isNotEmpty(user.getGigyaId())) {
                                    showErrorDialog(getString(R.string.prehome_codebar_already_registered_error_title),
                                            getString(R.string.prehome_codebar_already_registered_error_message));
                                }
                                else if (StringUtils.isNotEmpty(Centre.getInstance().getConfig().getFidXebiaCentreId())
                                        && !String.valueOf(user.getCenterID()).equals(Centre.getInstance().getConfig().getFidXebiaCentreId())) {
                                    // Reached when a centre id is configured and the user's centre
                                    // id, compared as a string, differs from it. For example, a
                                    // configured "12" against a centre id of 34 rejects the card.
                                    showErrorDialog(getString(R.string.label_error),
                                            getString(R.string.prehome_codebar_validation_error_message));
                                }
                                else {
                                    // When a non-empty typed email differs from the server's
                                    // email, its availability is checked before continuing. On
                                    // that path the birth date is not replaced. An empty or equal
                                    // email keeps the server's email and skips the check.
                                    if (StringUtils.isNotEmpty(email) && !email.equals(user.getEmail())) {

                                        mDataManager.checkEmail(email, "")
                                                .subscribe(new Subscriber<OrchestratorResponse<Void>>() {

                                                    @Override
                                                    public void onCompleted() {

                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        LOGGER.e("checkEmail error : " + e);
                                                        hideProgress();
                                                        mServiceProxy.sendTechnicalErrorLogs("checkEmail", email);
                                                        showWebServiceError();
                                                    }

                                                    @Override
                                                    public void onNext(OrchestratorResponse<Void> orchestratorResponse) {
                                                        hideProgress();

                                                        // Only 204 counts as an available email. Any other
                                                        // status logs the response and marks the email field
                                                        // as already taken, and the user stays on this
                                                        // screen.
                                                        if (orchestratorResponse.getStatus() != 204) {
                                                            mServiceProxy.sendOrchestratorLogs(orchestratorResponse, email);
                                                            mEmailTextInputLayout.setError(getString(R.string.customer_creation_email_already_exists));
                                                        } else {
                                                            // The email is taken from the field's current text
                                                            // when adopting it on the server's user.
                                                            user.setEmail(memail.getText().toString());
                                                            continueRegistration(user);
                                                        }
                                                    }
                                                });

                                    } else {
                                        // The raw field text is compared with the server's birth
                                        // date, but the stored value is the formatted form. An
                                        // empty date field keeps the server's value.
                                        if (StringUtils.isNotEmpty(date) && !date.equals(user.getBirthDate())) {
                                            user.setBirthDate(DateUtils.formatDate(date));
                                        }

                                        continueRegistration(user);
                                    }
                                }
                            }
                        }
                    }
                });
    }
}
