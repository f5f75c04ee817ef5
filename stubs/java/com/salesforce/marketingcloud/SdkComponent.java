/*
 * Stand-in for the Marketing Cloud core's component base (the core is not served by a registry): the hooks the
 * core calls on each of its parts, such as the cloud-page manager.
 */
package com.salesforce.marketingcloud;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

public abstract class SdkComponent {

    @NonNull
    protected abstract String componentName();

    /** The state the component reports about itself; by default what toJson builds. */
    @Nullable
    protected JSONObject componentState() {
        return toJson();
    }

    /** A component with nothing to report returns null. */
    @Nullable
    protected JSONObject toJson() {
        return null;
    }

    /** Called once the core has started; a component with nothing to set up ignores it. */
    protected void onInitialized(InitializationStatus.Builder status) {
    }

    /** Called when the app turns the component on or off; nothing to do by default. */
    protected void onEnabledChanged(boolean enabled) {
    }
}
