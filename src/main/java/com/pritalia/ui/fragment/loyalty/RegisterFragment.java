/*
 * Runs the first step of signup: the user enters an email and the button asks
 * mDataManager.checkEmail whether it is already known. A 204 status moves on to SignUpFormFragment
 * with the email and the EMAIL origin. Any other status reads an "origin" value from the error
 * details and passes it to goToRedirectFlow. It can also offer a loyalty-card scan entry, and
 * sends an analytics screen view chosen by the activity's "ORIGIN" extra.
 */
package com.pritalia.ui.fragment.loyalty;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.internal.LinkedTreeMap;
import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.bean.OrchestratorResponse;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.LoyaltyActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.LoyaltyUtils;
import com.pritalia.ui.utils.StringUtils;

import rx.Subscriber;

public class RegisterFragment extends ConnectionFragment {
    private static final Logger LOGGER = Logger.getLogger(RegisterFragment.class);

    @BindView(R.id.form_loyalty_card_button)
    LinearLayout mcardButton;
    @BindView(R.id.form_loyalty_card_button_text)
    TextView mcardButtonText;
    @BindView(R.id.form_login_section)
    LinearLayout msection;
    @BindView(R.id.form_subtitle)
    TextView msubtitle;
    @BindView(R.id.form_connection_button)
    Button mbutton;
    @BindView(R.id.form_email_signup_input)
    EditText memail;
    @BindView(R.id.form_email_signup_text_input_layout)
    TextInputLayout mEmailTextInputLayout;



    @Override
    protected void afterSetContentView() {
        // The ConnectionFragment setup runs before this class binds its own views.
        super.afterSetContentView();
        View v = getMainLayout();
        ButterKnife.bind(this, v);
        // Reuses the connection layout: the login section is hidden, and the subtitle and button
        // text are replaced with register text.
        msection.setVisibility(View.GONE);
        msubtitle.setText(R.string.prehome_form_register_subtitle);
        mbutton.setText(getText(R.string.prehome_form_register_title));
        //show the loyalty card signup button
        if (getArguments() != null && getArguments().getBoolean("cardRegistration", false)){
            mcardButton.setVisibility(View.VISIBLE);
            // LOYALTY_CARD is passed as the format argument, and the resulting string is parsed as
            // HTML.
            mcardButtonText.setText(Html.fromHtml(getString(R.string.signup_button_text_with_param, LOYALTY_CARD)));
        }

        memail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // A code of 0 enables the button. Every other code disables it, without telling
                // the codes apart.
                int code = LoyaltyUtils.isEmailValid(charSequence.toString());
                if (code == 0) {
                    mbutton.setEnabled(true);
                }
                else{
                    mbutton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Only sets the Done key on the keyboard; this fragment registers no editor action
        // listener.
        memail.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Runs after the cardRegistration check, so it wins over that check. With a CPU_ABI of
        // "arm64-v8a" or "x86", the card button stays hidden even when the argument is true.
        if (!SupportedArchitecture.contains(Build.CPU_ABI)){
            findViewById(R.id.form_loyalty_card_button).setVisibility(View.GONE);
        }
        //From discover
        if(getActivity().getIntent()!=null && getActivity().getIntent().getStringExtra("ORIGIN").equals("fromDiscover")){
            Analytics.getInstance(getContext()).screenView("my_account/sign_up/home", "account");

        }
        //From offer
        else if(getActivity().getIntent()!=null && getActivity().getIntent().getStringExtra("ORIGIN").equals("fromOffer")){
            Analytics.getInstance(getContext()).screenView("my_account/sign_up/offers", "account");

        }
        //From instaply
        else if(getActivity().getIntent()!=null && getActivity().getIntent().getStringExtra("ORIGIN").equals("fromInstaply")){
            Analytics.getInstance(getContext()).screenView("my_account/sign_up/home", "account");
        }
        if (getArguments() != null) {
            String email = getArguments().getString("email", "");
            if (StringUtils.isNotEmpty(email)) {
                memail.setText(email);
                // setText has already run the watcher; this line then forces the button on for any
                // non-empty prefilled email, whatever the watcher decided.
                mbutton.setEnabled(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((LoyaltyActivity) getActivity()).showActionBar(false, true);
        // The title is set again on every resume, not only once at creation.
        getActivity().setTitle(getString(R.string.prehome_form_register_title));
    }

    @OnClick(R.id.form_loyalty_card_button)
    void cardClick(){
        // Logs the start of card signup, then pushes the barcode scanner.
        mServiceProxy.sendLogs("SUS4", "Begin signup by card recognition");
        ((LoyaltyActivity) getActivity()).changeMainFragment(new BarCodeScannerFragment(), true, true);
    }


    @OnClick(R.id.form_connection_button)
    void emailClick() {
        final String email = memail.getText().toString();
        mServiceProxy.sendLogs("SUS1", "Begin signup by email", email);
        mEmailTextInputLayout.setError(null);

        this.showProgress();
        // The request is not stored in a field, so nothing here cancels it if the view is
        // destroyed.
        mDataManager.checkEmail(email, "").subscribe(new Subscriber<OrchestratorResponse<Void>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LOGGER.e("checkEmail error : " + e);
                hideProgress();
                mServiceProxy.sendTechnicalErrorLogs("checkEmail", email);
                RegisterFragment.this.showWebServiceError();
            }

            @Override
            public void onNext(OrchestratorResponse<Void> orchestratorResponse) {
                hideProgress();
                // Any status other than 204 is treated as an email that is already known. Its
                // error details are cast to Gson's LinkedTreeMap, so a missing "origin" key passes
                // null to goToRedirectFlow.
                if (orchestratorResponse.getStatus() != 204) {
                    // email already known: redirect to the matching login flow
                    mServiceProxy.sendOrchestratorLogs(orchestratorResponse, email);
                    String origin = (String) ((LinkedTreeMap) orchestratorResponse.getErrorDetails()).get("origin");
                    RegisterFragment.this.goToRedirectFlow(email, origin);
                } else {
                    // SignUpFormFragment reads the email under "user_email", while
                    // RedirectionSignupFragment reads it under "email".
                    Bundle b = new Bundle();
                    b.putString("ORIGIN", LoyaltyActivity.Origin.EMAIL.getName());
                    b.putString("user_email", email);

                    URContainerFragment signupFragment = new SignUpFormFragment();
                    signupFragment.setArguments(b);
                    ((LoyaltyActivity) getActivity()).changeMainFragment(signupFragment, true, R.anim.push_in_right, 0, 0, R.anim.push_out_right);
                }
            }
        });
    }
        /**
         * Lists the CPU ABIs on which the card scan button is kept. contains needs an exact,
         * case-sensitive match, and a null ABI returns false because equals(null) is false.
         */
        public enum SupportedArchitecture {
            ARMEABI("armeabi"),
            ARMEABI_V7A("armeabi-v7a");

            private String name;

            SupportedArchitecture(String typeName) {
                this.name = typeName;
            }

            public static boolean contains(String test) {

                for (SupportedArchitecture choice : SupportedArchitecture.values()) {
                    if (choice.getName().equals(test)) {
                        return true;
                    }
                }

                return false;
            }

            private String getName() {
                return name;
            }

        }
    }
