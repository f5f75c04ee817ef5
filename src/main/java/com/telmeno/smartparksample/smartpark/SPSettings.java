package com.telmeno.smartparksample.smartpark;

import android.content.Context;
import android.content.SharedPreferences;

public class SPSettings {

    /**
     * Not final, so the preference file name can be changed at runtime, which would make
     * earlier-stored keys unreadable.
     */
    public static String PREFS_NAME = "smartpark";
    public static final String PREF_API_KEY = "[smartpark]api_key";

    /**
     * Store API key in sharedPreferences
     * @param context
     * @param apiKey Your SmartPark API key
     */
    public static boolean setSmartParkKey(Context context, String apiKey) {
        boolean ret = false;
        if(context != null) {
            SharedPreferences settings = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // apiKey must not be null, since trim is called on it; the stored key has surrounding
            // whitespace removed.
            editor.putString(PREF_API_KEY, apiKey.trim());
            // commit writes synchronously and returns whether it succeeded; false is also returned
            // for a null context.
            ret = editor.commit();
        }
        return ret;
    }

    /**
     * Return SmartPark API key saved in sharedPreferences
     * @param context
     * @return SmartPark API key
     */
    public static String getSmartParkKey(Context context) {
        if(context != null){
            SharedPreferences settings = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // Returns an empty string, never null, when no key is stored or context is null.
            return settings.getString(PREF_API_KEY, "" );
        }
        return "";
    }

}
