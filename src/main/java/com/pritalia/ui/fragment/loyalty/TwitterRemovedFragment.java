/*
 * Lets the user request a password-reset email: the screen has an email field, an error label and
 * a send button, bound by ButterKnife once the layout is set. On click, the address is first
 * checked locally, then passed to GigyaManager.forgotPassword while progress is shown. The
 * callback hides progress and shows an error on a nonzero Gigya error code, or otherwise a
 * non-cancelable dialog whose OK pops this fragment off the LoyaltyActivity.
 */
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

public class TwitterRemovedFragment extends URFragment {

  @BindView(R.id.form_email_forgotten)
  EditText memail;

  @BindView(R.id.form_error_forgotten)
  TextView merror;

  /**
   * Set in afterSetContentView, so forgotClick relies on that method having run first.
   */
  GigyaManager gigyaManager;

  private static final Logger logger = Logger.getLogger(TwitterRemovedFragment.class);

  @Override
  protected void afterSetContentView() {
    View v = getMainLayout();
    ButterKnife.bind(this, v);
    gigyaManager = GigyaManager.getInstance(getActivity());
    // Prefills the field from the "email" argument; a missing key leaves it empty.
    if (getArguments() != null) {
      memail.setText(getArguments().getString("email", ""));
    }
  }

  @Override
  public int getMainLayoutId() {
    return R.layout.prehome_twitter_removed;
  }

  @Override
  public void onResume() {
    super.onResume();
    getActivity().setTitle(getString(R.string.prehome_forgotten_password_title));
  }

  @OnClick(R.id.form_password_forgotten)
  void forgotClick() {
    String email = memail.getText().toString();
    // An empty or malformed address shows the error and returns before any progress display or
    // network call.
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
        // Hidden before the isAdded check, so even an answer that is dropped below still ends the
        // progress display.
        hideProgress();
        // An answer that arrives after the user has left the screen is dropped.
        if (!isAdded()) {
          return;
        }
        // Any nonzero Gigya error code counts as failure; the response is sent to the service
        // proxy, logged and reported to analytics before the error text is shown.
        if (gsResponse.getErrorCode() != 0) {
          mServiceProxy.sendGigyaLogs(gsResponse);
          logger.d("Requête échouée : Reset password" + gsResponse);
          Analytics.getInstance(getContext()).error();
          merror.setText(R.string.prehome_forgotten_password_error);
          merror.setVisibility(View.VISIBLE);
        } else {
          merror.setVisibility(View.GONE);
          new AlertDialog.Builder(getActivity())
              .setTitle(R.string.prehome_forgotten_password_dialog_title)
              .setMessage(R.string.prehome_forgotten_password_dialog_message)
              .setCancelable(false)
              .setNeutralButton("OK",
                  new DialogInterface.OnClickListener() {
                    // Requires the host activity to be a LoyaltyActivity; since the dialog cannot
                    // be cancelled, this button is the only way to close it.
                    public void onClick(DialogInterface dialog, int id) {
                      ((LoyaltyActivity) getActivity()).popLastFragment();
                    }
                  })
              .show();
        }
      }
    });
  }
}
