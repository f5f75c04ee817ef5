/*
 * Gson writes the two fields under the names "aid" and "inCenter", whatever the Java field names
 * are.
 */
package com.pritalia.webservice.data;

import com.google.gson.annotations.SerializedName;

/**
 * Request body sent with the device's advertising id, telling whether the device is in the centre.
 */
public class Aid {

    @SerializedName("aid")
    String mAid;

    @SerializedName("inCenter")
    boolean mInCenter;

    public Aid(final String aid, final boolean inCenter) {
        mAid = aid;
        mInCenter = inCenter;
    }
}
