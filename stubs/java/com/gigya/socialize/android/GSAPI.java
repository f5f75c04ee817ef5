// Stand-in for the Gigya sign-in service SDK's GSAPI (com.gigya.socialize.android), which no
// registry serves. No network: accounts live in memory for the process, keyed by the UID the app
// sends (or, without one, by the session token), and answers come on the main thread as the SDK's
// would. Social provider sign-in needs the provider's own page, which cannot be shown here, so
// login answers "operation canceled". Written from the project's calls.
package com.gigya.socialize.android;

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

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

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

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Account> mAccounts = new HashMap<>();
    private String mApiKey;
    private String mDomain;
    private LoginBehavior mLoginBehavior = LoginBehavior.WEBVIEW_DIALOG;
    private GSSocializeEventListener mEventListener;
    private GSSession mSession;

    private static class Account {
        JSONObject profile = new JSONObject();
        String password;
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
        answer("login", ERROR_OPERATION_CANCELED,
                "Operation canceled: the " + provider + " sign-in page cannot be shown without network", null, listener, context);
    }

    public void logout() {
        mSession = null;
        if (mEventListener != null) {
            mMainHandler.post(new Runnable() {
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
        Account account = uid != null ? mAccounts.get(uid) : null;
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
        Account account = mAccounts.get(uid);
        if (account == null) {
            account = new Account();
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
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGSResponse(method, response, context);
            }
        });
    }
}
