/*
 * Stand-in for the Marketing Cloud core's initialization status (the core is not served by a registry): the
 * outcome handed to the app's InitializationListener and to each SdkComponent.
 */
package com.salesforce.marketingcloud;

import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;

public final class InitializationStatus {

    public enum Status {
        COMPLETED,
        COMPLETED_WITH_DEGRADED_FUNCTIONALITY,
        FAILED
    }

    private final Status mStatus;
    private final boolean mLocationsError;
    private final boolean mMessagingPermissionError;
    private final int mLocationPlayServicesStatus;

    private InitializationStatus(Builder builder) {
        mStatus = builder.mStatus;
        mLocationsError = builder.mLocationsError;
        mMessagingPermissionError = builder.mMessagingPermissionError;
        mLocationPlayServicesStatus = builder.mLocationPlayServicesStatus;
    }

    public boolean isUsable() {
        return mStatus != Status.FAILED;
    }

    @NonNull
    public Status status() {
        return mStatus;
    }

    public boolean locationsError() {
        return mLocationsError;
    }

    public boolean messagingPermissionError() {
        return mMessagingPermissionError;
    }

    /** A Play Services result code, for GoogleApiAvailability when locationsError() is true. */
    public int locationPlayServicesStatus() {
        return mLocationPlayServicesStatus;
    }

    public static final class Builder {
        private Status mStatus = Status.COMPLETED;
        // The stand-in has no location or messaging module that could fail, so these stay clear.
        private boolean mLocationsError;
        private boolean mMessagingPermissionError;
        private int mLocationPlayServicesStatus = ConnectionResult.SUCCESS;

        Builder() {
        }

        Builder status(Status status) {
            mStatus = status;
            return this;
        }

        InitializationStatus build() {
            return new InitializationStatus(this);
        }
    }
}
