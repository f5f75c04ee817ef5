/*
 * Gson-mapped record pairing a center, an event id and name with a follow flag; the constructor's
 * primitive boolean is boxed into the nullable Boolean field serialized as "follow".
 */
package com.pritalia.webservice.data;

import com.google.gson.annotations.SerializedName;

public class GeolocatedEvent {

    @SerializedName("centerId")
    String mCenterId;

    @SerializedName("eventId")
    String mEventId;

    @SerializedName("eventName")
    String mEventName;

    @SerializedName("follow")
    Boolean isFollowing;

    public GeolocatedEvent(String centerId, String eventId, String eventName, boolean isFollowing) {
        mCenterId = centerId;
        mEventId = eventId;
        mEventName = eventName;
        this.isFollowing = isFollowing;
    }
}
