/*
 * Drives social sign-in and sign-up with Facebook or Google through GigyaManager, then hands the
 * result to the backend through mDataManager. A button click logs the start of the flow. Google
 * first passes a READ_CONTACTS permission check, and login() then asks GigyaManager for a social
 * login whose response yields an email and a UID. These build a User for logUserWithSocialNetwork.
 * The reply opens the signup form, stores the user and token and returns to the container
 * activity, or falls to goToRedirectFlow, which picks a screen by origin. The pending backend call
 * is kept so onDestroy can unsubscribe it.
 */
package com.pritalia.ui.fragment.loyalty;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.PermissionChecker;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.LoginResponse;
import com.pritalia.datas.bean.OrchestratorResponse;
import com.pritalia.datas.bean.User;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.LoyaltyActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.LocaleUtils;
import com.pritalia.ui.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;

/**
 * Declared abstract, so only subclasses are created; the "Register" check in both click handlers
 * lets one class serve both the signup and the signin screens.
 */
public abstract class ConnectionFragment extends URFragment {

    /**
     * Static and not final: it stays null until afterSetContentView first runs, and every instance
     * shares the last value written.
     */
    protected static String LOYALTY_CARD;
    /**
     * Provider names wrapped in HTML bold tags, in the same form as LOYALTY_CARD.
     */
    protected static final String GOOGLE = "<b>Google +</b>";
    protected static final String FACEBOOK = "<b>Facebook</b>";

    private static final Logger LOGGER = Logger.getLogger(ConnectionFragment.class);

    protected GigyaManager gigyaManager;
    /**
     * Request code matched in onRequestPermissionsResult to resume the Google login after the
     * contacts prompt.
     */
    private final int REQUEST_PERMISSION_CONTACT = 100;
    /**
     * Holds only the most recent backend login call; it stays null until a Gigya response with a
     * usable email reaches logUserWithSocialNetwork.
     */
    private Subscription mLoginSubscription;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Rebuilds the host activity's options menu for this screen.
        getActivity().supportInvalidateOptionsMenu();

        gigyaManager = GigyaManager.getInstance(getActivity());
        // Calls logout on the GigyaManager before any login button can be pressed.
        gigyaManager.logout();
        // Locale config is applied here and again in onConfigurationChanged, so both paths use the
        // same LocaleUtils call.
        LocaleUtils.updateConfig(getActivity().getApplication(), getResources().getConfiguration());
    }

    @Override
    protected void afterSetContentView() {
        View v = getMainLayout();
        ButterKnife.bind(this, v);


        // Built only once the view is bound and resources are available; the localized label is
        // wrapped in bold tags.
        LOYALTY_CARD = "<b>" + getString(R.string.label_loyaltycard) + "</b>";

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleUtils.updateConfig(getActivity().getApplication(), newConfig);
    }

    @Override
    public void onDestroy() {
        // Null when no backend login was ever started.
        if (mLoginSubscription != null) {
            mLoginSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.connection_fragment;
    }

    /**
     * Back is always consumed: the method returns true after asking LoyaltyActivity to close the
     * prehome, so default back handling never runs. The host must be a LoyaltyActivity or the cast
     * throws.
     */
    @Override
    public boolean overrideBackPressed() {
        ((LoyaltyActivity) getActivity()).closePrehome();
        return true;
    }

    /**
     * Logs SUS2 when getAnalyticsFragmentName equals "Register" ignoring case, SIS2 otherwise,
     * then starts the Facebook login at once.
     */
    @OnClick(R.id.form_facebook_button)
    void facebookClick() {
        if (getAnalyticsFragmentName().equalsIgnoreCase("Register"))
            mServiceProxy.sendLogs("SUS2", "Begin signup by Facebook");
        else
            mServiceProxy.sendLogs("SIS2", "Begin signin by Facebook");
        login(GigyaManager.Provider.FACEBOOK);
    }

    /**
     * Logs SUS3 or SIS3 by the same rule, but goes through the contacts permission check instead
     * of logging in directly.
     */
    @OnClick(R.id.form_google_button)
    void googleClick() {
        if (getAnalyticsFragmentName().equalsIgnoreCase("Register"))
            mServiceProxy.sendLogs("SUS3", "Begin signup by Google");
        else
            mServiceProxy.sendLogs("SIS3", "Begin signin by Google");
        showLocationPermission();
    }

    /**
     * Runs a Gigya social login for the provider. In the callback it reads email and UID, then
     * branches on the Gigya error code: code 0 or 403043 continues to the backend, and any other
     * code ends in a dialog or silently.
     */
    protected void login(final GigyaManager.Provider provider) {
        gigyaManager.loginWithSocialService(provider, new GSResponseListener() {
            @Override
            public void onGSResponse(String s, GSResponse gsResponse, Object o) {
                int gigyaErrorCode = gsResponse.getErrorCode();
                JSONObject data;
                try {
                    // Converts the Gigya data to org.json so optString returns "" for missing keys
                    // instead of throwing; if parsing fails, the empty object makes email and UID
                    // both empty.
                    data = new JSONObject(gsResponse.getData().toJsonString());
                } catch (JSONException e) {
                    data = new JSONObject();
                    e.printStackTrace();
                }

                String email;

                // With error 403043 the email comes from existingLoginID instead of email.
                if (gigyaErrorCode == 403043) {
                    email = data.optString("existingLoginID");
                } else {
                    email = data.optString("email");
                }
                final String gigyaId = data.optString("UID");

                // Saved before the error code is checked, so failing responses also write
                // preferences, possibly with an empty UID.
                gigyaManager.setPreferences(gigyaId, provider.getName());

                // Every non-zero code is reported, including 403043, which still goes on to the
                // backend below.
                if (gigyaErrorCode != 0) {
                    mServiceProxy.sendGigyaLogs(gsResponse);
                }

                //Success, or email already used
                if (gigyaErrorCode == 403043 || gigyaErrorCode == 0) {
                    // Without an email no User can be built, so the flow logs code 99999, hides
                    // progress, shows that error and stops.
                    if (StringUtils.isEmpty(email)) {
                        mServiceProxy.sendLogs(String.valueOf(99999), "Error, no permission to retrieve the email", null, null, false);
                        hideProgress();
                        showWebServiceError(99999, null);
                    } else {
                        final User user = new User();
                        // The centre id comes from a config string through Integer.valueOf; a
                        // non-numeric value throws NumberFormatException here.
                        user.setCenterID(Integer.valueOf(Centre.getInstance().getConfig().getFidXebiaCentreId()));
                        user.setGigyaId(gigyaId);
                        user.setOrigin(provider.getName());
                        user.setEmail(email);
                        // Final copy so the anonymous subscriber below can read the email.
                        final String userEmail = email;

                        // The Gigya session token and secret travel with the user, so the backend
                        // call depends on the login that just finished.
                        mLoginSubscription = mDataManager.logUserWithSocialNetwork(gigyaManager.getSessionToken(), gigyaManager.getSessionSecret(), user)
                                .subscribe(new Subscriber<OrchestratorResponse<LoginResponse>>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // Logs the failure under "checkEmail" with the user's
                                        // email and shows the generic web service error.
                                        LOGGER.e("onError", e);
                                        mServiceProxy.sendTechnicalErrorLogs("checkEmail", userEmail);
                                        showWebServiceError();
                                    }

                                    @Override
                                    public void onNext(OrchestratorResponse<LoginResponse> orchestratorResponse) {
                                        hideProgress();
                                        // Both 200 and 202 carry a session and customer. 202 sends
                                        // the user to SignUpFormFragment with that customer; 200
                                        // completes the login.
                                        if (orchestratorResponse.getStatus() == 200 || orchestratorResponse.getStatus() == 202) {
                                            LoginResponse.GigyaSession gigyaSession = orchestratorResponse.getResponse().getSession();
                                            User user = orchestratorResponse.getResponse().getCustomer();

                                            if (orchestratorResponse.getStatus() == 202) {
                                                Bundle b = new Bundle();
                                                // The returned customer goes to the signup form
                                                // under "user_temp", with the provider name under
                                                // "ORIGIN".
                                                b.putSerializable("user_temp", user);
                                                b.putString("ORIGIN", provider.getName());

                                                URContainerFragment signupFragment = new SignUpFormFragment();
                                                signupFragment.setArguments(b);

                                                ((LoyaltyActivity) getActivity()).changeMainFragment(signupFragment, true, R.anim.slide_up, 0, 0, R.anim.slide_down);

                                            } else {
                                                // Full login: the user and authorization are set on
                                                // ContainerActivity, persisted as JSON plus token in
                                                // private shared preferences, and the Gigya session
                                                // is replaced with the token and secret the backend
                                                // returned.
                                                ContainerActivity.setUser(user);
                                                ContainerActivity.setToken(gigyaSession.getAuthorization());

                                                String userJson = new Gson().toJson(user);

                                                getContext()
                                                        .getSharedPreferences("com.pritalia.fidelite.SHARED_PREF", Context.MODE_PRIVATE)
                                                        .edit()
                                                        .putString("com.pritalia.fidelite.SHARED_PREF_USER", userJson)
                                                        .putString("com.pritalia.fidelite.SHARED_PREF_AUTHORIZATION", gigyaSession.getAuthorization())
                                                        .apply();

                                                gigyaManager.setSession(gigyaSession.getGtoken(), gigyaSession.getGsecret());

                                                int statusCode;
                                                String message;

                                                // Log code 221 for Facebook and 222 for any other
                                                // provider, which here is Google.
                                                if (provider.getName().equals(GigyaManager.Provider.FACEBOOK.getName())) {
                                                    statusCode = 221;
                                                    message = "Successful login by Facebook";
                                                } else {
                                                    statusCode = 222;
                                                    message = "Successful login by Google+";
                                                }
                                                mServiceProxy.sendLogs(String.valueOf(statusCode), message, user.getCustomerId(), user.getEmail());

                                                ((LoyaltyActivity) getActivity()).backToContainerActivity();
                                            }
                                        } else {
                                            // Any other status is logged, and the "origin" entry
                                            // of the error details picks the redirect screen. The
                                            // cast assumes Gson parsed the details as a map; null
                                            // details give origin "", which goToRedirectFlow
                                            // answers with error 999.
                                            mServiceProxy.sendOrchestratorLogs(orchestratorResponse, userEmail);

                                            LinkedTreeMap details = (LinkedTreeMap) orchestratorResponse.getErrorDetails();
                                            String origin = details != null ? (String) details.get("origin") : "";
                                            goToRedirectFlow(userEmail, origin);
                                        }
                                    }
                                });
                    }
                } else {
                    // Codes 200001 and 500023 only hide progress, with no dialog. Any other code
                    // shows a no-connection dialog when offline, otherwise the error message
                    // followed by the numeric Gigya code.
                    if (gigyaErrorCode != 200001 && gigyaErrorCode != 500023) {
                        hideProgress();
                        //show error message
                        if (!Utils.isInternetConnected(getActivity())) {
                            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.prehome_webservice_error_title)
                                    .setMessage(getString(R.string.label_error_internet_no_connection))
                                    .setCancelable(true)
                                    .setNeutralButton("OK", null)
                                    .create();
                            dialog.show();
                        } else {
                            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.prehome_webservice_error_title)
                                    .setMessage(getString(R.string.prehome_webservice_error_message) + "\n" + getString(R.string.prehome_webservice_error_code, gigyaErrorCode))
                                    .setCancelable(true)
                                    .setNeutralButton("OK", null)
                                    .create();
                            dialog.show();
                        }
                    } else {
                        hideProgress();
                    }
                }
            }

        });
    }

    /**
     * Chooses the follow-up screen from the backend origin. Facebook, Google+, email and undefined
     * lead to RedirectionSignupFragment, Twitter to TwitterRemovedFragment, and card scanner to
     * EmailInUseLoyaltycardFragment. Example: origin "" matches none, so fragment stays null, code
     * 999 "No origin available" is logged and shown.
     */
    protected void goToRedirectFlow(String email, String origin) {
        URFragment fragment = null;
        Bundle b = new Bundle();
        b.putString("email", email);
        b.putString("ORIGIN", origin);
        // Origin can be null when the details map has no "origin" key; the 999 error branch then
        // handles it.
        if (origin != null) {
            if (origin.equals(LoyaltyActivity.Origin.FACEBOOK.getName()) ||
                    origin.equals(LoyaltyActivity.Origin.GOOGLE_PLUS.getName()) ||
                    origin.equals(LoyaltyActivity.Origin.EMAIL.getName()) ||
                    origin.equals(LoyaltyActivity.Origin.UNDEFINED.getName())) {
                fragment = new RedirectionSignupFragment();
            } else if (origin.equals(LoyaltyActivity.Origin.TWITTER.getName())) {
                //No more twitter connection
                fragment = new TwitterRemovedFragment();
            } else if (origin.equals(LoyaltyActivity.Origin.CARD_SCANNER.getName())) {
                //Loyalty card already used
                fragment = new EmailInUseLoyaltycardFragment();
            }
        }

        // The chosen screen receives the bundle with "email" and "ORIGIN" and is pushed with the
        // flag set to true.
        if (fragment != null) {
            fragment.setArguments(b);
            ((LoyaltyActivity) getActivity()).changeMainFragment(fragment, true);
        } else {
            mServiceProxy.sendLogs(String.valueOf(999), "No origin available", null, email, false);
            showWebServiceError(999);
        }
    }

    /**
     * Below API 23 permissions are granted at install, so Google login starts at once. Otherwise
     * READ_CONTACTS is checked, and if it is missing it is requested first and login waits for the
     * result.
     */
    private void showLocationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            login(GigyaManager.Provider.GOOGLE);
        } else {
            int permissionCheck = PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.READ_CONTACTS, REQUEST_PERMISSION_CONTACT);
            } else {
                login(GigyaManager.Provider.GOOGLE);
            }
        }
    }

    /**
     * The version guard keeps Fragment.requestPermissions, an API 23 call, off older devices;
     * there the method does nothing.
     */
    private void requestPermission(String permissionName, int permissionRequestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.requestPermissions(
                    new String[]{permissionName}, permissionRequestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the contacts request is handled here. A denied or cancelled prompt leaves the
        // Google login unstarted with no message, and any other code goes to super.
        switch (requestCode) {
            case REQUEST_PERMISSION_CONTACT: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    login(GigyaManager.Provider.GOOGLE);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
