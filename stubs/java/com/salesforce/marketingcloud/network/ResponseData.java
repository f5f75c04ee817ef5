/*
 * Stand-in for the Marketing Cloud core's stored-response values (the core is not served by a registry): the
 * fields ParcelableResponse writes to and reads from a Parcel.
 */
package com.salesforce.marketingcloud.network;

import android.os.Parcelable;

import java.util.List;

public abstract class ResponseData implements Parcelable {

    private final String mBody;
    private final String mMessage;
    private final long mTimestamp;
    private final String mPath;
    private final boolean mCached;
    private final String mEtag;
    private final List<String> mHeaders;

    ResponseData(String body, String message, long timestamp, String path, boolean cached, String etag, List<String> headers) {
        mBody = body;
        mMessage = message;
        mTimestamp = timestamp;
        mPath = path;
        mCached = cached;
        mEtag = etag;
        mHeaders = headers;
    }

    public String getBody() {
        return mBody;
    }

    public String getMessage() {
        return mMessage;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public String getPath() {
        return mPath;
    }

    public boolean isCached() {
        return mCached;
    }

    public String getEtag() {
        return mEtag;
    }

    public List<String> getHeaders() {
        return mHeaders;
    }
}
