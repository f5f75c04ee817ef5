package com.pritalia.ui.fragment.loyalty;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.LoyaltyActivity;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.StringUtils;

/**
 * "Forgotten password" screen of the email sign-in: asks Gigya to send a reset email, then goes
 * back to the sign-in screen.
 */
public class ForgottenPasswordFragment extends URFragment {

    private static final Logger LOGGER = Logger.getLogger(ForgottenPasswordFragment.class);

    @BindView(R.id.form_email_forgotten)
    EditText memail;

    @BindView(R.id.form_error_forgotten)
    TextView merror;

    private GigyaManager gigyaManager;

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_forgotten_password;
    }

    @Override
    protected void afterSetContentView() {
        ButterKnife.bind(this, getMainLayout());
        gigyaManager = GigyaManager.getInstance(getActivity());
        if (getArguments() != null) {
            memail.setText(getArguments().getString("email", ""));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getString(R.string.prehome_forgotten_password_title));
    }

    @OnClick(R.id.form_password_forgotten)
    void forgotClick() {
        String email = memail.getText().toString();
        if (StringUtils.isEmpty(email) || StringUtils.isEmailInvalid(email)) {
            merror.setText(R.string.prehome_form_account_email_error);
            merror.setVisibility(View.VISIBLE);
            return;
        }
        merror.setVisibility(View.GONE);

        showProgress();
        gigyaManager.forgotPassword(email, new GSResponseListener() {
            @Override
            public void onGSResponse(String method, GSResponse gsResponse, Object context) {
                hideProgress();
                if (gsResponse.getErrorCode() != 0) {
                    mServiceProxy.sendGigyaLogs(gsResponse);
                    LOGGER.d("reset password failed: " + gsResponse);
                    Analytics.getInstance(getContext()).error();
                    merror.setText(R.string.prehome_forgotten_password_error);
                    merror.setVisibility(View.VISIBLE);
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.prehome_forgotten_password_dialog_title)
                            .setMessage(R.string.prehome_forgotten_password_dialog_message)
                            .setCancelable(false)
                            .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // back to the sign-in screen
                                    ((LoyaltyActivity) getActivity()).popLastFragment();
                                }
                            })
                            .show();
                }
            }
        });
    }
}
