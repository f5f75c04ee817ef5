/*
 * Gson-mapped log entry that ServiceProxy sends, holding a code, message text, device id,
 * timestamp, customer, email and managed flag under the JSON keys in the annotations.
 */
package com.pritalia.webservice.data;

import com.google.gson.annotations.SerializedName;

public class Log {

    @SerializedName("code")
    String mCode;

    @SerializedName("content")
    String mContent;

    @SerializedName("deviceId")
    String mDeviceId;

    @SerializedName("timestamp")
    long mTimestamp;

    /**
     * The JSON key "customerId" comes from the annotation, so renaming this field does not change
     * the payload.
     */
    @SerializedName("customerId")
    String mCustomId;

    @SerializedName("email")
    String mEmail;

    @SerializedName("managed")
    boolean mManaged;

    public Log(final String code, final String content, final String deviceId, long timestamp,
            String customerId, final String email, boolean managed) {
        mCode = code;
        mContent = content;
        mDeviceId = deviceId;
        mTimestamp = timestamp;
        mCustomId = customerId;
        mEmail = email;
        mManaged = managed;
    }
}
