/*
 * Stand-in for the Marketing Cloud core's entry point (the core is not served by a registry): init keeps the
 * configuration for MCService, builds the app's cloud-page component from it and starts it, then reports a
 * completed status to the caller; it contacts no server itself.
 */
package com.salesforce.marketingcloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.salesforce.marketingcloud.events.EventManager;
import com.salesforce.marketingcloud.messages.cloudpage.CloudPageMessageManager;
import com.salesforce.marketingcloud.network.HttpClient;
import com.salesforce.marketingcloud.requests.RequestManager;
import com.salesforce.marketingcloud.storage.Storage;

import java.util.UUID;

public final class MarketingCloudSdk {

    private static final String KEY_DEVICE_ID = "device_id";

    private static volatile MarketingCloudConfig sConfig;

    private MarketingCloudSdk() {
    }

    public interface InitializationListener {
        void complete(@NonNull InitializationStatus status);
    }

    public static void init(@NonNull Context context, @NonNull MarketingCloudConfig config,
                            @NonNull InitializationListener listener) {
        sConfig = config;
        Context app = context.getApplicationContext();
        Storage storage = new Storage(app);
        CloudPageMessageManager cloudPages = CloudPageMessageManager.createManager(app, config, storage,
                deviceId(storage), new RequestManager(app), new EventManager(), new HttpClient());

        InitializationStatus.Builder status = new InitializationStatus.Builder().status(InitializationStatus.Status.COMPLETED);
        cloudPages.onInitialized(status);
        listener.complete(status.build());
    }

    /** The configuration given to init, or null before it. */
    static MarketingCloudConfig config() {
        return sConfig;
    }

    /** An id made once per install, as the server knows the device by it. */
    private static String deviceId(Storage storage) {
        SharedPreferences preferences = storage.getPreferences();
        String id = preferences.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }
}
