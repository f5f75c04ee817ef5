/*
 * Stand-in for the NAO indoor positioning core (a native, device-backed SDK no registry serves):
 * the core's context inside its service, and its site data on disk. getGeofenceGPS reads the GPS
 * wake-up geofences from <NAO root>/app.json, in this stand-in's form:
 *   {"gps_geofences": [{"name": "...", "lat": 0.0, "lon": 0.0, "radius": 100}]}
 */
package com.telmeno.naosdk.managers;

import android.content.Context;
import android.util.Log;

import com.telmeno.naosdk.api.GeofencePDB;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;

public class NaoContext {

    private static final String TAG = "NaoContext";
    private static final String APP_FILE = "app.json";

    private final SensorsManager mSensorsManager;

    public NaoContext(Context context) {
        mSensorsManager = new SensorsManager(context);
    }

    public SensorsManager getSensorsManager() {
        return mSensorsManager;
    }

    /**
     * The GPS wake-up geofences of the site, empty when the site data has none or is missing.
     */
    public static Collection<GeofencePDB> getGeofenceGPS(String naoRootDir, String appId) {
        Collection<GeofencePDB> geofences = new ArrayList<GeofencePDB>();
        File file = new File(naoRootDir, APP_FILE);
        if (!file.isFile()) {
            Log.w(TAG, "No " + APP_FILE + " in " + naoRootDir + " for " + appId);
            return geofences;
        }
        try {
            JSONArray array = new JSONObject(read(file)).optJSONArray("gps_geofences");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject geofence = array.getJSONObject(i);
                geofences.add(new GeofencePDB(geofence.getString("name"), geofence.getDouble("lat"),
                        geofence.getDouble("lon"), (float) geofence.getDouble("radius")));
            }
        } catch (IOException | JSONException e) {
            Log.w(TAG, "Cannot read " + file + ": " + e);
        }
        return geofences;
    }

    private static String read(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int offset = 0;
            int read;
            while (offset < bytes.length && (read = in.read(bytes, offset, bytes.length - offset)) != -1) {
                offset += read;
            }
        } finally {
            in.close();
        }
        return new String(bytes, Charset.forName("UTF-8"));
    }
}
