/*
 * Stand-in for the Marketing Cloud core's JSON helpers (the core is not served by a registry): the date parser the
 * cloud-page messages use for their ISO-8601 dates.
 */
package com.salesforce.marketingcloud.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

    private JsonUtils() {
    }

    public static class DateParser {

        // With and without milliseconds, with a zone ("Z" or "+01:00") or without one, which means UTC.
        private static final String[] PATTERNS = {
                "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
                "yyyy-MM-dd'T'HH:mm:ssXXX",
                "yyyy-MM-dd'T'HH:mm:ss.SSS",
                "yyyy-MM-dd'T'HH:mm:ss"
        };

        public DateParser() {
        }

        public Date parse(JSONObject json, String key) throws JSONException {
            String value = json.getString(key);
            for (String pattern : PATTERNS) {
                // A format per call: SimpleDateFormat is not thread-safe and a parser is shared.
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                format.setLenient(false);
                ParsePosition position = new ParsePosition(0);
                Date date = format.parse(value, position);
                if (date != null && position.getIndex() == value.length()) {
                    return date;
                }
            }
            throw new JSONException("Value " + value + " at " + key + " is not an ISO-8601 date");
        }
    }
}
