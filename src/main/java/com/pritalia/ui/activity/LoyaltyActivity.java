/*
 * Hosts the loyalty sign-in, sign-up, card-scan and profile-edit fragments in one activity,
 * picking the first fragment from the "prehomeReason" intent extra. The toolbar starts hidden;
 * fragments call showActionBar and hideActionBar, and the showClose flag links showActionBar to
 * the cancel item built in onCreateOptionsMenu. Cancelling through closePrehome asks the server to
 * delete the account, clears the ContainerActivity user and token and both preference files, and
 * finishes with RESULT_CANCELED. backToContainerActivity is the success exit: it returns RESULT_OK
 * with an optional deep link chosen from the "ORIGIN" extra.
 */
package com.pritalia.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import com.pritalia.R;
import com.pritalia.datas.bean.OrchestratorResponse;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.common.URActivity;
import com.pritalia.ui.fragment.account.EditProfileFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.fragment.loyalty.BarCodeScannerFragment;
import com.pritalia.ui.fragment.loyalty.LoginFragment;
import com.pritalia.ui.fragment.loyalty.RegisterFragment;
import com.pritalia.ui.fragment.loyalty.SignUpFormFragment;
import com.pritalia.ui.utils.StringUtils;

import rx.Subscriber;

/**
 * Activité de connexion au Loyalty
 */
public class LoyaltyActivity extends URActivity {

    // region Variable Members

    private static final Logger LOGGER = Logger.getLogger(LoyaltyActivity.class);

    /**
     * May stay null when no support action bar is set, so every use below checks it first.
     */
    private ActionBar mActionBar;
    /**
     * Read by onCreateOptionsMenu to show or hide the cancel item and written by showActionBar; it
     * starts true, so the item is visible until a fragment says otherwise.
     */
    private boolean showClose = true;

    /**
     * Each constant carries the lowercase string returned by getName(), for example CARD_SCANNER
     * gives "physical" and GOOGLE_PLUS gives "googleplus".
     */
    public enum Origin {
        FACEBOOK("facebook"),
        TWITTER("twitter"),
        GOOGLE_PLUS("googleplus"),
        EMAIL("email"),
        CARD_SCANNER("physical"),
        UNDEFINED("undefined");

        Origin(String name) {
            this.name = name;
        }

        private String name;

        public String getName() {
            return name;
        }
    }

    // endregion

    // region Management lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The toolbar becomes the support action bar and is hidden at once, so each fragment
        // decides itself whether to call showActionBar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.container_toolbar);
        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setShowHideAnimationEnabled(false);
            mActionBar.setDisplayHomeAsUpEnabled(false);
        }
        hideActionBar();

        Intent myIntent = getIntent();
        String reason = myIntent.getStringExtra("prehomeReason");

        // A null or empty reason places no fragment at all, and a reason outside the four cases
        // below does the same.
        if (StringUtils.isNotEmpty(reason)) {
            hasOtherActivity = true;

            switch (reason) {
                case "prehomeRegister":
                    URFragment fragment = new RegisterFragment();
                    Bundle args = new Bundle();
                    // Forwards the caller's card-registration flag to the register fragment,
                    // defaulting to false when the extra is absent.
                    args.putBoolean("cardRegistration", myIntent.getBooleanExtra("cardRegistration", false));
                    fragment.setArguments(args);

                    changeMainFragment(fragment, false);
                    break;
                case "prehomeLogin":
                    changeMainFragment(new LoginFragment(), false);
                    break;
                case "prehomeScan":
                    // Logs the SUS4 event before the scanner opens, so the start of a card sign-up
                    // is recorded even if the scan is abandoned.
                    mServiceProxy.sendLogs("SUS4", "Begin signup by card recognition");
                    changeMainFragment(new BarCodeScannerFragment(), false);
                    break;
                case "loyaltyEdit":
                    Bundle b = new Bundle();
                    // Profile editing needs a "TYPE" extra for the fragment; without it the
                    // activity finishes at once and shows nothing.
                    if (getIntent().hasExtra("TYPE")) {
                        b.putString("TYPE", getIntent().getStringExtra("TYPE"));
                        URContainerFragment editProfileFragment = new EditProfileFragment();
                        editProfileFragment.setArguments(b);
                        changeMainFragment(editProfileFragment, false);
                    } else {
                        finish();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        // The exit animation follows the reason: profile editing slides back sideways, and every
        // other reason, or none, slides the screen down.
        if (getIntent() != null && getIntent().hasExtra("prehomeReason")) {
            if (getIntent().getStringExtra("prehomeReason").equals("loyaltyEdit")) {
                overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
            } else {
                overridePendingTransition(R.anim.hold, R.anim.slide_down);
            }
        } else {
            overridePendingTransition(R.anim.hold, R.anim.slide_down);
        }
        super.onPause();
    }

    // endregion

    @Override
    public int getMainLayoutId() {
        return R.layout.activity_pre_home;
    }

    @Override
    public void onChangeMainFragment(boolean addToBackStack) {

    }

    @Override
    public void onBackPressed() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the soft keyboard of the focused view, if there is one, before the normal back
        // handling runs.
        if (inputMethodManager != null && getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    0);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_actionbar_connection, menu);
        // Visibility follows showClose, so the invalidateOptionsMenu call in showActionBar re-runs
        // this method and reapplies the flag.
        menu.findItem(R.id.actionbar_cancel).setVisible(showClose);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks
        boolean handled = true;

        switch (item.getItemId()) {
            // The up arrow behaves exactly like the back key, keyboard hiding included.
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.actionbar_cancel: // Click on close button
                // Only the sign-up form asks for confirmation before cancelling; "no" closes the
                // dialog and leaves the form as it is, and on any other fragment the cancel is
                // immediate.
                if (getCurrentFragment() instanceof SignUpFormFragment) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.prehome_dialog_title)
                            .setMessage(R.string.prehome_stop_inscription)
                            .setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    closePrehome();
                                }

                            })
                            .setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            })
                            .show();
                } else {
                    closePrehome();
                }
                break;

            default:
                // Items not handled here go to the superclass, and its return value is passed on.
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }


    public void closePrehome() {

        // deleteGigyaAccount reads "regToken" synchronously before subscribing, so clearing the
        // "gigya" preferences just below does not change the id sent to the server.
        deleteGigyaAccount();

        ContainerActivity.setUser(null);
        ContainerActivity.setToken(null);
        SharedPreferences settings = getSharedPreferences("gigya", 0);
        settings.edit().clear().apply();
        SharedPreferences preferences = getSharedPreferences("appPreferences", MODE_PRIVATE);
        preferences.edit().clear().apply();
        // The caller sees the flow as cancelled; backToContainerActivity is the path that reports
        // RESULT_OK.
        setResult(RESULT_CANCELED);
        finish();
    }


    /**
     * Delete a gigya account
     */
    public void deleteGigyaAccount() {
        final SharedPreferences settings = getSharedPreferences("gigya", 0);
        // With no stored token, an empty string is passed as the id.
        String gigyaId = settings.getString("regToken", "");
        mDataManager.deleteGigyaAccount(gigyaId)
                .subscribe(new Subscriber<OrchestratorResponse<Void>>() {
                    @Override
                    public void onCompleted() {
                        // Ignore
                    }

                    @Override
                    public void onError(Throwable e) {
                        LOGGER.e("DeleteGigyaAccount : Technical Error");
                    }

                    @Override
                    public void onNext(OrchestratorResponse<Void> voidOrchestratorResponse) {
                        // Only HTTP 204 counts as success, so a 200 reply is logged as a server
                        // error; an error from the request goes to onError and is only logged, and
                        // closePrehome never waits for any of this.
                        if (voidOrchestratorResponse.getStatus() != 204) {
                            LOGGER.e("DeleteGigyaAccount : Server Error");
                        } else {
                            LOGGER.e("DeleteGigyaAccount : Success");
                        }
                    }
                });
    }

    public void backToContainerActivity() {
        Intent intent = new Intent();

        // Result data is set only for a known origin with a connected user; otherwise an empty
        // intent is returned, still with RESULT_OK.
        if (getIntent() != null && getIntent().hasExtra("ORIGIN")) {
            if (getIntent().getStringExtra("ORIGIN").equals("fromDiscover") && ContainerActivity.isUserConnected()) { //true si l'utilisateur vient de Discover
                String uriParse = getString(R.string.app_scheme) + "://menu?target=account";
                intent.setData(Uri.parse(uriParse));
            } else if (getIntent().getStringExtra("ORIGIN").equals("fromMap") && ContainerActivity.isUserConnected()) {
                String uriParse = getString(R.string.app_scheme) + "://menu?target=map";
                intent.setData(Uri.parse(uriParse));
                // Unlike the account link, the map link also carries a "fromLoyalty" flag for the
                // receiving screen.
                intent.putExtra("fromLoyalty", true);
            }
        }

        setResult(RESULT_OK, intent);
        finish();
    }

    // region Navigator at Top (Actionbar)

    /**
     * Show the ActionBar with the options :
     *
     * @param showArrow visualisation of the left arrow
     * @param showCross visualisation of the cross
     */
    public void showActionBar(boolean showArrow, boolean showCross) {
        if (mActionBar != null) {
            mActionBar.show();
            // The cross flag drives both the home icon and, through showClose, the cancel menu
            // item.
            mActionBar.setDisplayShowHomeEnabled(showCross);
            mActionBar.setDisplayHomeAsUpEnabled(showArrow);
        }
        showClose = showCross;
        // Forces the menu to be rebuilt so the new showClose value takes effect.
        invalidateOptionsMenu();
    }

    /**
     * Hide the ActionBar
     */
    public void hideActionBar() {
        if (mActionBar != null) {
            mActionBar.hide();
        }
    }

    // endregion

}
