/*
 * Stand-in for the Marketing Cloud core's entry point (the core is not served by a registry): init keeps the
 * configuration for MCService and reports a completed status to the caller; it contacts no server.
 */
package com.salesforce.marketingcloud;

import android.content.Context;
import android.support.annotation.NonNull;

public final class MarketingCloudSdk {

    private static volatile MarketingCloudConfig sConfig;

    private MarketingCloudSdk() {
    }

    public interface InitializationListener {
        void complete(@NonNull InitializationStatus status);
    }

    public static void init(@NonNull Context context, @NonNull MarketingCloudConfig config,
                            @NonNull InitializationListener listener) {
        sConfig = config;
        listener.complete(new InitializationStatus.Builder().status(InitializationStatus.Status.COMPLETED).build());
    }

    /** The configuration given to init, or null before it. */
    static MarketingCloudConfig config() {
        return sConfig;
    }
}
