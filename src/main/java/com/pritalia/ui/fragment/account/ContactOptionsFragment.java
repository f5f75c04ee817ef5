/*
 * Lets the user switch email and SMS contact consent on or off, in a list with one title row and
 * two switch rows. Each toggle writes the new value onto the cached user and then sends that whole
 * user with patchCustomer. A failure or a non-200 reply flips the switch back and restores the
 * flag. Turning SMS on without a phone number is refused locally with an error message, and no
 * request is sent. Each switch's text, "email" or "sms", tells the handler which option changed,
 * and the shared listener is detached whenever the code flips a switch itself.
 */
package com.pritalia.ui.fragment.account;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.bean.OrchestratorResponse;
import com.pritalia.datas.bean.User;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.AccountSettingsAdapter;
import com.pritalia.ui.bean.AccountSettingsRowBean;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;

public class ContactOptionsFragment extends URFragment {

    private static final Logger logger = Logger.getLogger(ContactOptionsFragment.class);

    /**
     * Used as the switches' text and compared in changeContactingUserOption to find which option a
     * toggle belongs to.
     */
    private static final String EMAIL = "email";
    private static final String SMS = "sms";

    @BindView(R.id.settingsList)
    ListView listView;

    private AccountSettingsAdapter adapter;
    /**
     * Read from ContainerActivity in afterSetContentView; it must be non-null there, because its
     * opt-in flags are read at once.
     */
    private User user;
    private CompoundButton.OnCheckedChangeListener listener;
    private CompoundButton toggleEmail, toggleSms;
    /**
     * Only the most recent patch request is kept here, and onDestroyView unsubscribes it.
     */
    private Subscription subscription;

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_account_settings;
    }

    @Override
    protected void afterSetContentView() {
        View view = getMainLayout();

        ButterKnife.bind(this, view);

        List<AccountSettingsRowBean> rows = new ArrayList<AccountSettingsRowBean>();

        toggleEmail = new Switch(getActivity());
        ((Switch) toggleEmail).setTextOn(getString(R.string.label_yes));
        ((Switch) toggleEmail).setTextOff(getString(R.string.label_no));
        toggleSms = new Switch(getActivity());
        ((Switch) toggleSms).setTextOn(getString(R.string.label_yes));
        ((Switch) toggleSms).setTextOff(getString(R.string.label_no));

        toggleEmail.setId(R.id.toggle_email);
        // The text serves as a key, not a label, so it is drawn in a transparent colour; the
        // visible labels come from the row beans.
        toggleEmail.setText(EMAIL);
        toggleEmail.setTextColor(getResources().getColor(android.R.color.transparent));
        toggleSms.setId(R.id.toggle_sms);
        toggleSms.setText(SMS);
        toggleSms.setTextColor(getResources().getColor(android.R.color.transparent));

        // row type 0: title, row type 1: switch
        rows.add(new AccountSettingsRowBean(0, getString(R.string.prehome_form_account_accept, getString(R.string.pritalia_mall_name))));
        rows.add(new AccountSettingsRowBean(1, getString(R.string.label_by_email), toggleEmail));
        rows.add(new AccountSettingsRowBean(1, getString(R.string.label_by_SMS), toggleSms));


        adapter = new AccountSettingsAdapter(getActivity(), rows);

        listView.setAdapter(adapter);

        user = ContainerActivity.getUser();
        // Initial states are set before the listener is attached, so loading them does not send a
        // patch.
        toggleEmail.setChecked(user.isOptinEmail());
        toggleSms.setChecked(user.isOptinSMS());

        listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeContactingUserOption(buttonView);

            }
        };
        toggleEmail.setOnCheckedChangeListener(listener);
        toggleSms.setOnCheckedChangeListener(listener);

        Analytics.getInstance(getContext()).screenView("my_account/settings/contact", "account");
    }

    @Override
    public void onDestroyView() {
        if (subscription != null) subscription.unsubscribe();
        super.onDestroyView();
    }

    /**
     * Example: with no phone stored, turning SMS on sets optinSMS true. The check below then sees
     * it, flips the switch back off, sets the flag false and shows the error, and nothing is sent.
     */
    private void changeContactingUserOption(final CompoundButton toggle) {
        // The field is set on the cached user before the server replies, and it is reset when the
        // switch is toggled back or the update fails.
        if (toggle.getText().equals(EMAIL))
            user.setOptinEmail(toggle.isChecked());
        else
         if (toggle.getText().equals(SMS))
            user.setOptinSMS(toggle.isChecked());

        // On ne peut pas activer les sms sans avoir de telephone renseigné
        if (user.isOptinSMS() && StringUtils.isEmpty(user.getPhone())) {

            // on annule le toggle
            toggle.setOnCheckedChangeListener(null);
            // toggle() fires onCheckedChanged, so the listener is removed around it; otherwise
            // this method would run again and send a request.
            toggle.toggle();
            toggle.setOnCheckedChangeListener(listener);

            user.setOptinSMS(false);

            // The error view is looked up in the fragment's layout each time it is needed.
            TextView error = (TextView) findViewById(R.id.error);

            error.setText(getString(R.string.error_accept_sms));
            error.setVisibility(View.VISIBLE);

        } else {

            // The whole cached user is sent, so the other opt-in flag and all other cached fields
            // go along with the change.
            subscription = mDataManager.patchCustomer(ContainerActivity.getToken(), user)
                    .subscribe(new Subscriber<OrchestratorResponse<User>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideProgress();

                            mServiceProxy.sendTechnicalErrorLogs("patchCustomer", user.getEmail());

                            logger.e("Error update customer: " + e);
                            Analytics.getInstance(getContext()).error();
                            Toast.makeText(getActivity(), getString(R.string.profile_password_change_error), Toast.LENGTH_SHORT).show();
                            // on annule le toggle
                            toggle.setOnCheckedChangeListener(null);
                            toggle.toggle();
                            toggle.setOnCheckedChangeListener(listener);
                            // After the switch has been flipped back, isChecked() returns the
                            // previous value, so this restores the flag that the update had
                            // changed.
                            if (toggle.getText().equals(EMAIL)) user.setOptinEmail(toggle.isChecked());
                            else if (toggle.getText().equals(SMS)) user.setOptinSMS(toggle.isChecked());
                        }

                        @Override
                        public void onNext(OrchestratorResponse<User> orchestratorResponse) {
                            hideProgress();
                            if (orchestratorResponse.getStatus() != 200) {
                                mServiceProxy.sendOrchestratorLogs(orchestratorResponse, user.getEmail(), "patchCustomer");

                                logger.e("Error update customer: " + orchestratorResponse.getErrorMessage());
                                Analytics.getInstance(getContext()).error();
                                Toast.makeText(getActivity(), getString(R.string.profile_password_change_error), Toast.LENGTH_SHORT).show();

                                // on annule le toggle
                                toggle.setOnCheckedChangeListener(null);
                                toggle.toggle();
                                toggle.setOnCheckedChangeListener(listener);
                                if (toggle.getText().equals(EMAIL)) user.setOptinEmail(toggle.isChecked());
                                else if (toggle.getText().equals(SMS)) user.setOptinSMS(toggle.isChecked());

                            } else {
                                // On success the shared user in ContainerActivity is replaced by
                                // the server's copy. The fragment's own user field still refers to
                                // the object read in afterSetContentView.
                                User user = orchestratorResponse.getResponse();
                                ContainerActivity.setUser(user);
                            }
                        }
                    });
        }
    }
}
