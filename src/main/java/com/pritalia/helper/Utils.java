/*
 * Static helpers used across the app: network status, reading streams, files and assets into
 * strings, checks on strings and lists, a date-window test, locale formatting, map-version lookup
 * from a bundled JSON asset, dp-to-pixel conversion, and wrappers that send events and jobs
 * through the Azure Engagement agent. No method keeps state. convertFileToString relies on
 * convertStreamToString, and getMapVersionFromFile relies on loadJSONFromAsset.
 */
package com.pritalia.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.microsoft.azure.engagement.EngagementAgent;
import com.pritalia.ui.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    public static boolean isInternetConnected(Context ctx) {
        boolean connected = false;
        try {
            ConnectivityManager connectivityMng = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo is null when no network is active, so it is checked before
            // isConnected.
            if (connectivityMng != null
                    && (connectivityMng.getActiveNetworkInfo() != null)
                    && (connectivityMng.getActiveNetworkInfo().isConnected())) {
                connected = true;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return connected;
    }

    public static String convertStreamToString(InputStream is) {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        try {
            br = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = br.readLine()) != null) {
                // readLine strips line terminators and none are added back, so "a\nb" comes out as
                // "ab"; an IOException ends the loop, and the text read so far is returned.
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * A file that cannot be opened gives null.
     */
    public static String convertFileToString(String filePath) {
        File fl = new File(filePath);
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(fl);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Only a failure to open the file gives null; a read error after opening still returns
            // a string, possibly empty.
            return null;
        }
        String ret = convertStreamToString(fin);
        try {
            fin.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static boolean isStringEmpty(String value) {
        // Only null, "" or exactly one space count as empty; two spaces or a tab do not.
        return value == null || value.equals("") || value.equals(" ");
    }

    public static void logEvent(Context ctx, String eventName) {
        logEvent(ctx, eventName, new Bundle());
    }

    public static void logEvent(Context ctx, String eventName, Bundle bundle) {
        EngagementAgent mai = EngagementAgent.getInstance(ctx);
        mai.sendEvent(eventName, bundle);
    }

    public static void logAppInfo(Context ctx, Bundle bundle) {
        EngagementAgent mai = EngagementAgent.getInstance(ctx);
        mai.sendAppInfo(bundle);
    }

    public static void logJobBegin(Context ctx, String jobId) {
        EngagementAgent mai = EngagementAgent.getInstance(ctx);
        // The job starts with no extra data attached.
        mai.startJob(jobId, null);
    }

    public static void logJobEnd(Context ctx, String jobId) {
        EngagementAgent mai = EngagementAgent.getInstance(ctx);
        mai.endJob(jobId);
    }

    public static String getVersion(Context context) {
        // Always returns the same fixed string, whatever the context.
        return "5.6.1";
    }

    public static boolean isNowBetweenDates(Date startDate, Date endDate) {
        boolean result = false;
        Date now = new Date();
        // A null end date means the window is open-ended, and a null start date means it has no
        // lower bound; a non-null start is exclusive.
        if (endDate == null) {
            if (startDate == null || now.after(startDate)) result = true;
        } else {
            // Moves the end forward a day so the end date itself is included, on a copy so the
            // caller's Date object stays as it was.
            endDate = new Date(endDate.getTime() + 24 * 3600 * 1000);
            if (startDate == null) {
                result = now.before(endDate);
            } else {
                // Example: an end date at midnight keeps this true until midnight of the following
                // day, and a start at noon is true only strictly after noon.
                if (now.after(startDate) && now.before(endDate))
                    result = true;
            }
        }
        return result;
    }

    public static boolean deviceCanTelephone(Context context) {
        boolean result = false;
        try {
            PackageManager pm = context.getPackageManager();
            result = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public static boolean isNotEmptyList(List list) {
        return list != null && !list.isEmpty();
    }

    public static boolean isEmptyList(List list) {
        return !isNotEmptyList(list);
    }

    public static void addItemIfNotNull(Object object, List list) {
        if (object != null) list.add(object);
    }

    public static String getCorrectLanguage() {
        String lang = Locale.getDefault().toString();

        // Locale.toString joins parts with underscores; a trailing underscore is dropped,
        // otherwise every underscore becomes a hyphen, so "en_US" becomes "en-US".
        if (lang.endsWith("_")) {
            lang = lang.substring(0, lang.length() - 1);
        } else {
            lang = lang.replace('_', '-');
        }
        return lang;
    }

    private static String loadJSONFromAsset(Context context, String fileName) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // The bytes are decoded as UTF-8; any IOException while opening or reading gives null.
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    public static String getMapVersionFromFile(Context context){
        String version = "0";
        String json = loadJSONFromAsset(context, "renlevex.json");
        if(StringUtils.isNotEmpty(json)) {
            try {
                JSONObject configJSON = new JSONObject(json);
                JSONArray mapsJSON = configJSON.optJSONArray("maps");
                if (mapsJSON != null && mapsJSON.length() > 0) {
                    // Only the first entry of "maps" is read; its "timestamp" string is the
                    // version, and a missing file, missing array, empty timestamp or JSON error
                    // leaves "0".
                    JSONObject map = (JSONObject) mapsJSON.get(0);
                    if(map != null) {
                        version = map.optString("timestamp");
                        if(StringUtils.isEmpty(version)) version = "0";
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    public static int convertDpToPixels(float dp, Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * metrics.density;
        // The cast truncates: 10 dp at density 1.5 gives 15 px, while 3 dp at density 1.5 gives
        // 4.5, returned as 4.
        return (int) px;
    }
}
