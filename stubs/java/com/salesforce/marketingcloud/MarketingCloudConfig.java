/*
 * Stand-in for the Marketing Cloud core's configuration (the core is not served by a registry): the values the
 * app passes to MarketingCloudSdk.init, read back by the cloud-page classes and MCService.
 */
package com.salesforce.marketingcloud;

import android.app.Activity;

public final class MarketingCloudConfig {

    private final String mApplicationId;
    private final String mAccessToken;
    private final String mGcmSenderId;
    private final boolean mAnalyticsEnabled;
    private final boolean mPiAnalyticsEnabled;
    private final Class<? extends Activity> mNotificationRecipient;
    private final Class<? extends Activity> mOpenDirectRecipient;

    private MarketingCloudConfig(Builder builder) {
        mApplicationId = builder.mApplicationId;
        mAccessToken = builder.mAccessToken;
        mGcmSenderId = builder.mGcmSenderId;
        mAnalyticsEnabled = builder.mAnalyticsEnabled;
        mPiAnalyticsEnabled = builder.mPiAnalyticsEnabled;
        mNotificationRecipient = builder.mNotificationRecipient;
        mOpenDirectRecipient = builder.mOpenDirectRecipient;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String applicationId() {
        return mApplicationId;
    }

    public String accessToken() {
        return mAccessToken;
    }

    /** The app's builder calls have no cloud-page switch, so cloud pages stay off (the core's default). */
    public boolean cloudPagesEnabled() {
        return false;
    }

    Class<? extends Activity> notificationRecipient() {
        return mNotificationRecipient;
    }

    Class<? extends Activity> openDirectRecipient() {
        return mOpenDirectRecipient;
    }

    public static final class Builder {
        private String mApplicationId;
        private String mAccessToken;
        private String mGcmSenderId;
        private boolean mAnalyticsEnabled;
        private boolean mPiAnalyticsEnabled;
        private Class<? extends Activity> mNotificationRecipient;
        private Class<? extends Activity> mOpenDirectRecipient;

        Builder() {
        }

        public Builder setApplicationId(String applicationId) {
            mApplicationId = applicationId;
            return this;
        }

        public Builder setAccessToken(String accessToken) {
            mAccessToken = accessToken;
            return this;
        }

        public Builder setGcmSenderId(String gcmSenderId) {
            mGcmSenderId = gcmSenderId;
            return this;
        }

        public Builder setAnalyticsEnabled(boolean analyticsEnabled) {
            mAnalyticsEnabled = analyticsEnabled;
            return this;
        }

        public Builder setPiAnalyticsEnabled(boolean piAnalyticsEnabled) {
            mPiAnalyticsEnabled = piAnalyticsEnabled;
            return this;
        }

        public Builder setNotificationRecipient(Class<? extends Activity> notificationRecipient) {
            mNotificationRecipient = notificationRecipient;
            return this;
        }

        public Builder setOpenDirectRecipient(Class<? extends Activity> openDirectRecipient) {
            mOpenDirectRecipient = openDirectRecipient;
            return this;
        }

        public MarketingCloudConfig build() {
            return new MarketingCloudConfig(this);
        }
    }
}
