// Stand-in for the Gigya sign-in service SDK's GSObject (com.gigya.socialize), which no registry
// serves: a JSON object of request parameters and response data. Written from the project's calls.
package com.gigya.socialize;

import org.json.JSONException;
import org.json.JSONObject;

public class GSObject {

    private final JSONObject mJson = new JSONObject();

    public GSObject() {
    }

    public void put(String key, String value) {
        putValue(key, value);
    }

    public void put(String key, int value) {
        putValue(key, value);
    }

    public void put(String key, GSObject value) {
        putValue(key, value != null ? value.mJson : null);
    }

    public String toJsonString() {
        return mJson.toString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }

    private void putValue(String key, Object value) {
        try {
            mJson.put(key, value);
        } catch (JSONException e) {
            // Only a null key fails, which is a caller's slip.
            throw new IllegalArgumentException(e);
        }
    }
}
