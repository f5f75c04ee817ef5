/*
 * Stand-in for the Marketing Cloud core's storage (the core is not served by a registry): one private preferences
 * file holding the request bookkeeping (such as retry-after times) and the cloud-page messages.
 */
package com.salesforce.marketingcloud.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.salesforce.marketingcloud.util.Crypto;

public class Storage {

    private static final String PREFERENCES_NAME = "marketingcloud_storage";

    private final SharedPreferences mPreferences;
    private final Crypto mCrypto;
    private final CloudPageMessageStorage mCloudPageMessageStorage;

    public Storage(@NonNull Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        mCrypto = new Crypto();
        mCloudPageMessageStorage = new CloudPageMessageStorage(mPreferences);
    }

    public Crypto getCrypto() {
        return mCrypto;
    }

    public CloudPageMessageStorage getCloudPageMessageStorage() {
        return mCloudPageMessageStorage;
    }

    public SharedPreferences getPreferences() {
        return mPreferences;
    }
}
