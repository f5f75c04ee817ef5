/*
 * Makes a ResponseData passable through an Android Parcel. writeToParcel writes seven fields in a
 * fixed order, and CREATOR reads them back in that same order, so the two must change together.
 */
package com.salesforce.marketingcloud.network;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

final class ParcelableResponse extends ResponseData {

    public static final Parcelable.Creator<ParcelableResponse> CREATOR = new Parcelable.Creator<ParcelableResponse>() {
        @Override
        public ParcelableResponse createFromParcel(Parcel in) {
            // The int read before the message is a presence flag: 0 means a string follows,
            // anything else means null. cached is rebuilt from 1 or 0.
            return new ParcelableResponse(
                    in.readString(),
                    in.readInt() == 0 ? in.readString() : null,
                    in.readLong(),
                    in.readString(),
                    in.readInt() == 1,
                    in.readString(),
                    in.readArrayList(String.class.getClassLoader())
            );
        }

        @Override
        public ParcelableResponse[] newArray(int size) {
            return new ParcelableResponse[size];
        }
    };

    ParcelableResponse(String body, String message, long timestamp, String path, boolean cached, String etag, List<String> headers) {
        super(body, message, timestamp, path, cached, etag, headers);
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getBody());
        // Writing 1 with no string for a null message keeps the reader from taking the next field
        // as the message.
        if (getMessage() == null) dest.writeInt(1);
        else {
            dest.writeInt(0);
            dest.writeString(getMessage());
        }
        dest.writeLong(getTimestamp());
        dest.writeString(getPath());
        dest.writeInt(isCached() ? 1 : 0);
        dest.writeString(getEtag());
        dest.writeList(getHeaders());
    }

}
