// Stand-in for the Gigya sign-in service SDK's GSSession (com.gigya.socialize.android), which no
// registry serves: a session token and secret. Written from the project's calls.
package com.gigya.socialize.android;

public class GSSession {

    private final String mToken;
    private final String mSecret;

    /**
     * An empty session, not valid.
     */
    public GSSession() {
        this("", "");
    }

    public GSSession(String token, String secret) {
        mToken = token != null ? token : "";
        mSecret = secret != null ? secret : "";
    }

    public boolean isValid() {
        return !mToken.isEmpty() && !mSecret.isEmpty();
    }

    public String getToken() {
        return mToken;
    }

    public String getSecret() {
        return mSecret;
    }
}
