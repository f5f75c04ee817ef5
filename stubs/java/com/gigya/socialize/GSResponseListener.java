// Stand-in for the Gigya sign-in service SDK's GSResponseListener (com.gigya.socialize), which no
// registry serves: receives the answer of a request on the main thread.
package com.gigya.socialize;

public interface GSResponseListener {

    void onGSResponse(String method, GSResponse response, Object context);
}
