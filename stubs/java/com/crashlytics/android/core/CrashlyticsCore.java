/*
 * Stand-in for Crashlytics' core kit (crash reporting service, not served by a registry): keeps its settings only.
 */
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {

    private final boolean mDisabled;

    CrashlyticsCore(boolean disabled) {
        mDisabled = disabled;
    }

    public static class Builder {
        private boolean mDisabled;

        public Builder disabled(boolean disabled) {
            mDisabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(mDisabled);
        }
    }
}
