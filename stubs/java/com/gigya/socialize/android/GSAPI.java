// Stand-in for the Gigya sign-in service SDK's GSAPI (com.gigya.socialize.android), which no
// registry serves. No network: accounts live in memory for the process, keyed by the UID the app
// sends (or, without one, by the session token), and answers come on the main thread as the SDK's
// would. Social provider sign-in takes the provider's account signed in on the device (the
// AccountManager account of that provider's type) in place of the provider's page, and opens a
// session for it; without such an account the user has nothing to sign in with ("operation
// canceled"). Written from the project's calls.
package com.gigya.socialize.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.event.GSSocializeEventListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class GSAPI {

    public enum LoginBehavior {
        WEBVIEW_DIALOG
    }

    public static int OPTION_REQUEST_TIMEOUT_MS = 10000;
    public static boolean OPTION_CHECK_CONNECTIVITY = false;

    static final int OK = 0;
    static final int ERROR_INVALID_PARAMETER = 400006;
    static final int ERROR_INVALID_CREDENTIALS = 403042;
    static final int ERROR_UNAUTHORIZED = 403005;
    static final int ERROR_GENERAL = 500001;
    static final int ERROR_OPERATION_CANCELED = 500023;

    private static GSAPI sInstance;

    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, StoredAccount> mAccounts = new HashMap<>();
    private String mApiKey;
    private String mDomain;
    private LoginBehavior mLoginBehavior = LoginBehavior.WEBVIEW_DIALOG;
    private GSSocializeEventListener mEventListener;
    private GSSession mSession;

    private static class StoredAccount {
        JSONObject profile = new JSONObject();
        String password;
    }

    /** The device account type each provider signs in with. */
    private static final Map<String, String> PROVIDER_ACCOUNT_TYPES = new HashMap<>();

    static {
        PROVIDER_ACCOUNT_TYPES.put("facebook", "com.facebook.auth.login");
        PROVIDER_ACCOUNT_TYPES.put("googleplus", "com.google");
    }

    /** The main thread's handler, taken at each answer: the instance may outlive the looper it met first. */
    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    public static synchronized GSAPI getInstance() {
        if (sInstance == null) {
            sInstance = new GSAPI();
        }
        return sInstance;
    }

    public void initialize(Activity activity, String apiKey, String domain) {
        mApiKey = apiKey;
        mDomain = domain;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        mLoginBehavior = loginBehavior;
    }

    public void setSocializeEventListener(GSSocializeEventListener listener) {
        mEventListener = listener;
    }

    public GSSession getSession() {
        return mSession;
    }

    public void setSession(GSSession session) {
        mSession = session;
    }

    public void login(Activity activity, GSObject params, GSResponseListener listener, Object context) {
        String provider = read(params).optString("provider");
        String accountType = PROVIDER_ACCOUNT_TYPES.get(provider);
        Account[] accounts = accountType != null ? AccountManager.get(activity).getAccountsByType(accountType) : new Account[0];
        if (accounts.length == 0) {
            answer("login", ERROR_OPERATION_CANCELED,
                    "Operation canceled: no " + provider + " account on this device", null, listener, context);
            return;
        }
        String email = accounts[0].name;
        // The same provider account always gets the same UID, as with the real service
        String uid = UUID.nameUUIDFromBytes((provider + ":" + email).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        mSession = new GSSession(newToken(), newToken());
        StoredAccount account = mAccounts.get(uid);
        if (account == null) {
            account = new StoredAccount();
            mAccounts.put(uid, account);
        }
        try {
            account.profile.put("email", email);
        } catch (JSONException e) {
            // not reached: the key is not null
        }
        final GSObject user = new GSObject();
        user.put("UID", uid);
        user.put("email", email);
        user.put("loginProvider", provider);
        user.put("profile", toGSObject(account.profile));
        if (mEventListener != null) {
            final String signedInWith = provider;
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    mEventListener.onLogin(signedInWith, user, null);
                }
            });
        }
        answer("login", OK, "OK", null, user, listener, context);
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        mRandom.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format(Locale.ROOT, "%02x", b));
        }
        return token.toString();
    }

    public void logout() {
        mSession = null;
        if (mEventListener != null) {
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    mEventListener.onLogout(null);
                }
            });
        }
    }

    public void sendRequest(String method, GSObject params, boolean useHTTPS, GSResponseListener listener, Object context) {
        JSONObject request = read(params);
        switch (method) {
            case "accounts.getAccountInfo":
            case "socialize.getUserInfo":
                getAccountInfo(method, request, listener, context);
                break;
            case "accounts.setAccountInfo":
                setAccountInfo(method, request, listener, context);
                break;
            case "accounts.resetPassword":
                String loginId = request.optString("loginID");
                if (Patterns.EMAIL_ADDRESS.matcher(loginId).matches()) {
                    // A reset e-mail would go out here; the account itself does not change.
                    answer(method, OK, "OK", null, listener, context);
                } else {
                    answer(method, ERROR_INVALID_PARAMETER, "Invalid parameter value", "loginID", listener, context);
                }
                break;
            default:
                answer(method, ERROR_GENERAL, "General server error", "Method not served by this stand-in", listener, context);
        }
    }

    private void getAccountInfo(String method, JSONObject request, GSResponseListener listener, Object context) {
        String uid = accountKey(request);
        StoredAccount account = uid != null ? mAccounts.get(uid) : null;
        if (mSession == null || !mSession.isValid() || account == null) {
            answer(method, ERROR_UNAUTHORIZED, "Unauthorized user", null, listener, context);
            return;
        }
        GSObject data = new GSObject();
        data.put("UID", uid);
        data.put("profile", toGSObject(account.profile));
        answer(method, OK, "OK", null, data, listener, context);
    }

    private void setAccountInfo(String method, JSONObject request, GSResponseListener listener, Object context) {
        String uid = accountKey(request);
        if (uid == null) {
            answer(method, ERROR_UNAUTHORIZED, "Unauthorized user", "No UID and no valid session", listener, context);
            return;
        }
        StoredAccount account = mAccounts.get(uid);
        if (account == null) {
            account = new StoredAccount();
            mAccounts.put(uid, account);
        }
        if (request.has("newPassword")) {
            // The first change of an account met here sets the password it is checked against.
            if (account.password != null && !account.password.equals(request.optString("password"))) {
                answer(method, ERROR_INVALID_CREDENTIALS, "Invalid LoginID", "Wrong current password", listener, context);
                return;
            }
            account.password = request.optString("newPassword");
        }
        JSONObject profile = request.optJSONObject("profile");
        if (profile != null) {
            Iterator<String> keys = profile.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    account.profile.put(key, profile.get(key));
                } catch (JSONException e) {
                    answer(method, ERROR_INVALID_PARAMETER, "Invalid parameter value", key, listener, context);
                    return;
                }
            }
        }
        answer(method, OK, "OK", null, listener, context);
    }

    /**
     * The UID sent, or else the valid session's token; null without either.
     */
    private String accountKey(JSONObject request) {
        String uid = request.optString("UID");
        if (!uid.isEmpty()) {
            return uid;
        }
        return mSession != null && mSession.isValid() ? mSession.getToken() : null;
    }

    private static JSONObject read(GSObject params) {
        try {
            return new JSONObject(params != null ? params.toJsonString() : "{}");
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static GSObject toGSObject(JSONObject json) {
        GSObject object = new GSObject();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value instanceof Integer) {
                object.put(key, (Integer) value);
            } else if (value instanceof JSONObject) {
                object.put(key, toGSObject((JSONObject) value));
            } else {
                object.put(key, String.valueOf(value));
            }
        }
        return object;
    }

    private void answer(String method, int errorCode, String message, String details,
                        GSResponseListener listener, Object context) {
        answer(method, errorCode, message, details, null, listener, context);
    }

    private void answer(final String method, int errorCode, String message, String details, GSObject data,
                        final GSResponseListener listener, final Object context) {
        final GSResponse response = new GSResponse(method, errorCode, message, details, data);
        if (listener == null) {
            return;
        }
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onGSResponse(method, response, context);
            }
        });
    }
}
