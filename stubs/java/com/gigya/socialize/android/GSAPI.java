// Stand-in for the Gigya sign-in service SDK's GSAPI (com.gigya.socialize.android), which no
// registry serves. Account calls go over HTTP to the service at the configured domain (the stand-in
// back end, which holds the customers' accounts): POST <domain>/<method> with the parameters and the
// session's token as JSON, answered with {errorCode, errorMessage, errorDetails, data}; answers come
// on the main thread as the SDK's would. Social provider sign-in takes the provider's account signed
// in on the device (the AccountManager account of that provider's type) in place of the provider's
// page, and opens a session for it; without such an account the user has nothing to sign in with
// ("operation canceled"). Written from the project's calls.
package com.gigya.socialize.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.event.GSSocializeEventListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

public class GSAPI {

    public enum LoginBehavior {
        WEBVIEW_DIALOG
    }

    public static int OPTION_REQUEST_TIMEOUT_MS = 10000;
    public static boolean OPTION_CHECK_CONNECTIVITY = false;

    static final int OK = 0;
    static final int ERROR_GENERAL = 500001;
    static final int ERROR_OPERATION_CANCELED = 500023;

    private static GSAPI sInstance;

    private final SecureRandom mRandom = new SecureRandom();
    private String mApiKey;
    private String mDomain;
    private LoginBehavior mLoginBehavior = LoginBehavior.WEBVIEW_DIALOG;
    private GSSocializeEventListener mEventListener;
    private GSSession mSession;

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
        GSObject profile = new GSObject();
        profile.put("email", email);
        final GSObject user = new GSObject();
        user.put("UID", uid);
        user.put("email", email);
        user.put("loginProvider", provider);
        user.put("profile", profile);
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

    /**
     * This stub ignores useHTTPS: the request always goes to the configured domain exactly as
     * given, whereas the SDK uses HTTPS when useHTTPS is true.
     */
    public void sendRequest(final String method, GSObject params, boolean useHTTPS, final GSResponseListener listener, final Object context) {
        final JSONObject request = read(params);
        try {
            request.put("sessionToken", mSession != null && mSession.isValid() ? mSession.getToken() : null);
        } catch (JSONException e) {
            // not reached: the key is not null
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                call(method, request, listener, context);
            }
        }, "gigya-request").start();
    }

    /** One call to the service, off the main thread. */
    private void call(String method, JSONObject request, GSResponseListener listener, Object context) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mDomain + "/" + method).openConnection();
            connection.setConnectTimeout(OPTION_REQUEST_TIMEOUT_MS);
            connection.setReadTimeout(OPTION_REQUEST_TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            JSONObject answer;
            try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
                answer = new JSONObject(in.useDelimiter("\\A").next());
            }
            JSONObject data = answer.optJSONObject("data");
            answer(method, answer.getInt("errorCode"), answer.optString("errorMessage"), answer.optString("errorDetails", null),
                    data != null ? toGSObject(data) : null, listener, context);
        } catch (IOException | JSONException e) {
            answer(method, ERROR_GENERAL, "General server error", String.valueOf(e), listener, context);
        }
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
