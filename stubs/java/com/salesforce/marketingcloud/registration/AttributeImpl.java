/*
 * Stand-in for the Marketing Cloud core's attribute value (the core is not served by a registry): a key and an
 * optional value, written to JSON as {"key":..., "value":...} and read back by fromJson. Public so a Parcel can
 * reach its CREATOR.
 */
package com.salesforce.marketingcloud.registration;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.salesforce.marketingcloud.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class AttributeImpl extends Attribute {

    private static final String TAG = Logger.makeLogTag(AttributeImpl.class);
    private static final String KEY = "key";
    private static final String VALUE = "value";

    public static final Parcelable.Creator<AttributeImpl> CREATOR = new Parcelable.Creator<AttributeImpl>() {
        @Override
        public AttributeImpl createFromParcel(Parcel in) {
            return new AttributeImpl(in.readString(), in.readString());
        }

        @Override
        public AttributeImpl[] newArray(int size) {
            return new AttributeImpl[size];
        }
    };

    private final String mKey;
    private final String mValue;

    AttributeImpl(@NonNull String key, @Nullable String value) {
        mKey = key;
        mValue = value;
    }

    static Attribute fromJson(JSONObject json) throws JSONException {
        return new AttributeImpl(json.getString(KEY), json.isNull(VALUE) ? null : json.getString(VALUE));
    }

    @NonNull
    @Override
    public String key() {
        return mKey;
    }

    @Nullable
    @Override
    public String value() {
        return mValue;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY, mKey);
            // A null value leaves the key out, which fromJson reads back as null.
            json.put(VALUE, mValue);
        } catch (JSONException e) {
            Logger.e(TAG, e, "Unable to write attribute %s.", mKey);
        }
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mKey);
        dest.writeString(mValue);
    }
}
