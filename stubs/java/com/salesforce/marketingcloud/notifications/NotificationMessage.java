/*
 * Stand-in for the Marketing Cloud core's push message (the core is not served by a registry): the text and URL of
 * a received push, carried as an intent extra to the activity that shows it.
 */
package com.salesforce.marketingcloud.notifications;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

public final class NotificationMessage implements Parcelable {

    public static final Parcelable.Creator<NotificationMessage> CREATOR = new Parcelable.Creator<NotificationMessage>() {
        @Override
        public NotificationMessage createFromParcel(Parcel in) {
            return new NotificationMessage(in.readString(), in.readString());
        }

        @Override
        public NotificationMessage[] newArray(int size) {
            return new NotificationMessage[size];
        }
    };

    private final String mAlert;
    private final String mUrl;

    public NotificationMessage(String alert, @Nullable String url) {
        mAlert = alert;
        mUrl = url;
    }

    public String alert() {
        return mAlert;
    }

    @Nullable
    public String url() {
        return mUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAlert);
        dest.writeString(mUrl);
    }
}
