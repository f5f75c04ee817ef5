/*
 * Maps the four configuration fields to keys of a private SharedPreferences file.
 * getFromPreferences reads them back into a new instance, and save() writes the current field
 * values through apply().
 */
package com.renlevex.VisioSample;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The map configuration in use (file, version, licence URL and secret), kept in its own
 * SharedPreferences file.
 */
public class VgMyConfigPreferences {

    private static final String PREFERENCES_FILE = "VgMyConfigPreferences";
    private static final String KEY_CONFIGURATION_FILE = "configurationFile";
    private static final String KEY_VERSION = "version";
    private static final String KEY_LICENSE_URL = "licenseURL";
    private static final String KEY_SECRET = "secret";

    /**
     * Null means no secret; save() then removes the key instead of storing a number.
     */
    public Long mSecret;
    public String mConfigurationFile;
    public String mVersion;
    public String mLicenseURL;

    public VgMyConfigPreferences() {
    }

    /** The saved configuration, or null when none has been saved. */
    public static VgMyConfigPreferences getFromPreferences(Context pContext) {
        SharedPreferences lPrefs = pContext.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        // The configuration file key alone decides whether anything was saved, and save() always
        // writes it, if need be as "".
        if (!lPrefs.contains(KEY_CONFIGURATION_FILE)) {
            return null;
        }
        VgMyConfigPreferences lConfig = new VgMyConfigPreferences();
        lConfig.mConfigurationFile = lPrefs.getString(KEY_CONFIGURATION_FILE, "");
        // Callers compare versions as strings, so an unknown version reads as "".
        lConfig.mVersion = lPrefs.getString(KEY_VERSION, "");
        // Defaults to null, so a missing URL reads back as null, not "".
        lConfig.mLicenseURL = lPrefs.getString(KEY_LICENSE_URL, null);
        // contains is checked first because getLong cannot return null; this keeps a saved 0
        // distinct from no secret.
        lConfig.mSecret = lPrefs.contains(KEY_SECRET) ? lPrefs.getLong(KEY_SECRET, 0L) : null;
        return lConfig;
    }

    public void save(Context pContext) {
        SharedPreferences.Editor lEditor = pContext.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE).edit();
        lEditor.putString(KEY_CONFIGURATION_FILE, mConfigurationFile != null ? mConfigurationFile : "");
        lEditor.putString(KEY_VERSION, mVersion != null ? mVersion : "");
        // On Android, putString with null removes the key, so a null URL reads back as null.
        lEditor.putString(KEY_LICENSE_URL, mLicenseURL);
        if (mSecret != null) {
            lEditor.putLong(KEY_SECRET, mSecret);
        } else {
            lEditor.remove(KEY_SECRET);
        }
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after save() already sees the new values.
        lEditor.apply();
    }
}
