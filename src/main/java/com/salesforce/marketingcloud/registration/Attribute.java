package com.salesforce.marketingcloud.registration;

import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import com.salesforce.marketingcloud.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attributes are ordered by key only, ignoring case, so values never take part in comparisons.
 */
public abstract class Attribute implements Parcelable, Serializable, Comparable {

  /**
   * Create an Attribute
   *
   * @param key   the string attribute name
   * @param value the string value for the given attribute key
   */
  @RestrictTo(RestrictTo.Scope.LIBRARY)
  public static Attribute create(@NonNull final String key, @Nullable final String value) {
    return new AttributeImpl(key, value);
  }

  @RestrictTo(RestrictTo.Scope.LIBRARY) private static Attribute fromJson(JSONObject json) throws JSONException {
    return AttributeImpl.fromJson(json);
  }

  /**
   * @return the attribute key
   */
  public abstract @NonNull @Keep String key();

  /**
   * The attribute value can be {@code null}
   *
   * @return the value of the attribute or null
   */
  public abstract @Nullable @Keep String value();

  /**
   * Implement this method in order to serialize ur data to a {@link JSONObject}
   * You get to define your JSON contract.
   *
   * @return the {@link JSONObject}
   */
  public abstract JSONObject toJson();

  /**
   * Compares the key of another Attribute to this one.
   * Attribute keys are NOT case sensitive therefore result of doing
   * attr.key().equalsIgnoreCase(compare.key()) == attr.compare(compare) == 0
   *
   * @param compare Attribute to compare to
   * @return 0 if the keys are the same (using a case insensitive comparison) any other integer value means they are not the same key and their order is based on the result of {@link String#compareToIgnoreCase(String)}
   */
  public final int compareKeys(final Attribute compare) {
    // A null key on either side, or a null argument, compares as 0, meaning equal to anything. For
    // example, "Age" against "age" gives 0, and "a" against "B" gives a negative number.
    return !(key() == null || compare == null || compare.key() == null) ? key().compareToIgnoreCase(
        compare.key()) : 0;
  }

  @Override public int compareTo(Object o) {
    // Throws ClassCastException if the argument is not an Attribute.
    return compareKeys((Attribute) o);
  }

  @RestrictTo(RestrictTo.Scope.LIBRARY) public static final class JsonHelper {

    private static final String LOG_TAG = Logger.makeLogTag(JsonHelper.class);

    public List<Attribute> parseList(final JSONObject json, final String name) {
      // A missing or non-array field logs an error and returns the shared immutable empty list. A
      // present but empty array does the same, so callers must not add to the result.
      List<Attribute> list = Collections.<Attribute>emptyList();
      try {
        JSONArray attrs = json.getJSONArray(name);
        int count = attrs.length();
        if (count > 0) {
          list = new ArrayList<>();
          for (int i = 0; i < count; i++) {
            try {
              list.add(Attribute.fromJson(attrs.getJSONObject(i)));
            } catch (Exception ex) {
              Logger.e(LOG_TAG, ex, "Unable to parse key.");
            }
          }
        }
      } catch (JSONException e) {
        Logger.e(LOG_TAG, e, "Unable to read keys from json payload");
      }

      return list;
    }

    public void writeList(final JSONObject json, final String name, List<Attribute> list) {
      try {
        JSONArray attrs = new JSONArray();
        if (!list.isEmpty()) {
          for (Attribute attr : list) {
            attrs.put(attr.toJson());
          }
        }

        // The field is always written, as an empty array for an empty list. A JSONException is
        // ignored, so the field can be left unset.
        json.put(name, attrs);
      } catch (JSONException ignored) {
      }
    }
  }
}
