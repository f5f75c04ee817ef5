/*
 * Parses the whole index once, in the constructor, then hands out entries in order through a
 * cursor. Callers check isValid, then call getNext while finished() is false. A missing "maps"
 * array or any parse failure leaves the parser invalid and already finished.
 */
package com.renlevex.VisioSample.Blocks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the index file of a map server folder, entry by entry. The file is JSON:
 * {"maps":[{"name":"...","version":"...","licenseID":"...","secretCode":123}, ...]}.
 */
public class VgMyMapManagerListParser {

    /**
     * One listed map; valid when it has a name and a version.
     */
    public static class Entry {
        public boolean mValid;
        public String mName;
        public String mVersion;
        public String mLicenseID;
        /** Secret code of the map's licence; null when the entry gives none. */
        public Long mSecretCode;
    }

    private final JSONArray mMaps;
    /**
     * Index of the next entry; getNext advances it even when it returns null, so a loop on
     * finished() always ends.
     */
    private int mNext;

    /** Parses the index text; null or unreadable text gives an invalid parser. */
    public VgMyMapManagerListParser(String pIndex) {
        JSONArray lMaps = null;
        if (pIndex != null) {
            try {
                lMaps = new JSONObject(pIndex).getJSONArray("maps");
            } catch (JSONException e) {
                lMaps = null;
            }
        }
        mMaps = lMaps;
    }

    public boolean isValid() {
        return mMaps != null;
    }

    /** Whether every entry has been read. */
    public boolean finished() {
        return mMaps == null || mNext >= mMaps.length();
    }

    /** The next entry; null when it is not a JSON object. */
    public Entry getNext() {
        // Must be called only while finished() is false; on an invalid parser, mMaps is null.
        JSONObject lMap = mMaps.optJSONObject(mNext++);
        if (lMap == null) {
            return null;
        }
        Entry lEntry = new Entry();
        lEntry.mName = lMap.optString("name", "");
        lEntry.mVersion = lMap.optString("version", "");
        lEntry.mLicenseID = lMap.optString("licenseID", "");
        // has() decides between null and a value; a present value that is not a number becomes 0.
        lEntry.mSecretCode = lMap.has("secretCode") ? lMap.optLong("secretCode") : null;
        // For example, {"name":"mall","version":""} is read but marked invalid, because its
        // version is empty.
        lEntry.mValid = !lEntry.mName.isEmpty() && !lEntry.mVersion.isEmpty();
        return lEntry;
    }
}
