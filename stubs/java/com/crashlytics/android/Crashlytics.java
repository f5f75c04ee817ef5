/*
 * Stand-in for Crashlytics (crash reporting service, not served by a registry): a kit that reports nothing.
 */
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private final CrashlyticsCore mCore;

    Crashlytics(CrashlyticsCore core) {
        mCore = core;
    }

    public static class Builder {
        private CrashlyticsCore mCore;

        public Builder core(CrashlyticsCore core) {
            mCore = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(mCore != null ? mCore : new CrashlyticsCore.Builder().build());
        }
    }
}
