/*
 * Stand-in for GCM's InstanceID (not served by a registry): an id made once per install and kept in the
 * app's preferences.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class InstanceID {

    private static final String PREFS = "com.google.android.gms.iid";
    private static final String KEY_ID = "instance_id";
    private final Context mContext;

    private InstanceID(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getId() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            // The id here is a random UUID, while GCM's InstanceID derives its id from a generated
            // key pair.
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }
}
