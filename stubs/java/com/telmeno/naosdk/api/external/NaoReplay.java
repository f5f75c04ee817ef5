/*
 * Stand-in for the NAO indoor positioning core (a native, device-backed SDK no registry serves):
 * instead of computing positions from the device's sensors, the handles replay a visit written in
 * a KML file the project ships (asset nao/nao.kml, or <external storage>/.nao/nao.kml for the
 * "emulator" key). Each Placemark is one event, in file order, with these optional parts:
 *   <Point><coordinates>lon,lat,altitude</coordinates></Point>   a position (altitude in metres)
 *   ExtendedData <Data name="..."><value>...</value></Data> with name
 *     delay       ms after the previous event (default 1000)
 *     accuracy    metres, for the position (default 3)
 *     alert       an alert name, fired through NAOGeofencingHandle
 *     status      a TNAOFIXSTATUS name
 *     site_enter / site_exit   a site name, for NAOLocationListener.onEnterSite / onExitSite
 *     wakeup      enter_gps_area, exit_gps_area, enter_beacon_area, exit_beacon_area or
 *                 exit_coverage, replayed to the wake-up notifier after enableOnSiteWakeUp
 */
package com.telmeno.naosdk.api.external;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class NaoReplay {

    private static final String TAG = "NaoReplay";
    static final String EMULATOR_KEY = "emulator";
    private static final String ASSET_PATH = "nao/nao.kml";
    private static final String EMULATOR_PATH = ".nao/nao.kml";
    private static final long DEFAULT_DELAY_MS = 1000;
    private static final float DEFAULT_ACCURACY = 3f;

    /** Handles started per service class: the service runs while one of them does. */
    private static final Map<Class<?>, Set<Object>> sRunningHandles = new HashMap<>();

    static final class Step {
        long delayMs = DEFAULT_DELAY_MS;
        /** Time of the event from the start of the replay. */
        long atMs;
        String name;
        boolean hasPosition;
        double longitude;
        double latitude;
        double altitude;
        float accuracy = DEFAULT_ACCURACY;
        String alert;
        String wakeup;
        String siteEnter;
        String siteExit;
        TNAOFIXSTATUS status;
    }

    interface Sink {
        void onStep(Step step);
    }

    private NaoReplay() {
    }

    static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    static List<Step> load(Context context, String apiKey) throws IOException {
        File emulated = new File(Environment.getExternalStorageDirectory(), EMULATOR_PATH);
        InputStream in = EMULATOR_KEY.equals(apiKey) && emulated.isFile()
                ? new FileInputStream(emulated)
                : context.getAssets().open(ASSET_PATH);
        try {
            return parse(in);
        } catch (XmlPullParserException | IllegalArgumentException e) {
            throw new IOException("Invalid replay file: " + e.getMessage(), e);
        } finally {
            in.close();
        }
    }

    static List<Step> parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        List<Step> steps = new ArrayList<>();
        Step current = null;
        String dataName = null;
        long at = 0;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if ("Placemark".equals(tag)) {
                    current = new Step();
                } else if (current != null) {
                    if ("name".equals(tag)) {
                        current.name = parser.nextText().trim();
                    } else if ("Data".equals(tag)) {
                        dataName = parser.getAttributeValue(null, "name");
                    } else if ("value".equals(tag) && dataName != null) {
                        setData(current, dataName, parser.nextText().trim());
                    } else if ("coordinates".equals(tag)) {
                        setCoordinates(current, parser.nextText().trim());
                    }
                }
            } else if (event == XmlPullParser.END_TAG && "Placemark".equals(parser.getName()) && current != null) {
                at += current.delayMs;
                current.atMs = at;
                steps.add(current);
                current = null;
            }
        }
        return steps;
    }

    private static void setData(Step step, String name, String value) {
        switch (name) {
            case "delay":
                step.delayMs = Long.parseLong(value);
                break;
            case "accuracy":
                step.accuracy = Float.parseFloat(value);
                break;
            case "alert":
                step.alert = value;
                break;
            case "status":
                step.status = TNAOFIXSTATUS.valueOf(value);
                break;
            case "site_enter":
                step.siteEnter = value;
                break;
            case "site_exit":
                step.siteExit = value;
                break;
            case "wakeup":
                step.wakeup = value;
                break;
            default:
                Log.w(TAG, "Unknown replay data: " + name);
        }
    }

    private static void setCoordinates(Step step, String coordinates) {
        String[] parts = coordinates.split(",");
        step.longitude = Double.parseDouble(parts[0].trim());
        step.latitude = Double.parseDouble(parts[1].trim());
        step.altitude = parts.length > 2 ? Double.parseDouble(parts[2].trim()) : 0;
        step.hasPosition = true;
    }

    static Location toLocation(Step step) {
        Location location = new Location("nao");
        location.setLongitude(step.longitude);
        location.setLatitude(step.latitude);
        location.setAltitude(step.altitude);
        location.setAccuracy(step.accuracy);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Posts every step at its time from now; handler.removeCallbacksAndMessages(null) cancels them.
     */
    static void schedule(Handler handler, List<Step> steps, final Sink sink) {
        for (final Step step : steps) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sink.onStep(step);
                }
            }, step.atMs);
        }
    }

    /**
     * A device asks for the radios the positioning needs when they are off.
     */
    static void askForSensors(Context context, NAOSensorsListener listener) {
        if (listener == null) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            listener.requiresBLEOn();
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null || !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            listener.requiresLocationOn();
        }
    }

    static synchronized void onHandleStarted(Context context, Class<?> serviceClass, Object handle) {
        if (serviceClass == null) {
            return;
        }
        Set<Object> handles = sRunningHandles.get(serviceClass);
        if (handles == null) {
            handles = new HashSet<>();
            sRunningHandles.put(serviceClass, handles);
        }
        if (handles.isEmpty()) {
            try {
                context.startService(new Intent(context, serviceClass));
            } catch (IllegalStateException | SecurityException e) {
                // Background start limits: the replay does not need the service to run.
                Log.w(TAG, "Cannot start " + serviceClass.getName() + ": " + e);
            }
        }
        handles.add(handle);
    }

    static synchronized void onHandleStopped(Context context, Class<?> serviceClass, Object handle) {
        Set<Object> handles = serviceClass == null ? null : sRunningHandles.get(serviceClass);
        if (handles != null && handles.remove(handle) && handles.isEmpty()) {
            context.stopService(new Intent(context, serviceClass));
        }
    }
}
