/*
 * Stand-in for the NAO indoor positioning core (a native, device-backed SDK no registry serves):
 * its global settings. enableOnSiteWakeUp remembers the notifier class and, once registered,
 * replays the "wakeup" events of the replay file (see NaoReplay) to it on the main looper;
 * notifyGPSAreaTransition hands it the GPS geofence events that Play Services reports. Nothing is
 * uploaded: there is no log server behind this stand-in.
 */
package com.telmeno.naosdk.api.external;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.List;

public final class NAOServicesConfig {

    private static final String TAG = "NAOServicesConfig";
    /** Version of this stand-in, in the core's "V<version>-<build>" form. */
    private static final String SOFTWARE_VERSION = "V1.0.0-1";
    private static final String PREFS_NAME = "nao_wakeup";
    private static final String PREF_NOTIFIER = "notifier_class";

    /** Wake-up events still to come from the last registration. */
    private static Handler sWakeUpHandler;

    private NAOServicesConfig() {
    }

    public static String getSoftwareVersion() {
        return SOFTWARE_VERSION;
    }

    /**
     * Kept in the device log only, as this stand-in has no server to send logs to.
     */
    public static void uploadNAOLogInfo(String description) throws NAOException {
        Log.i(TAG, "log upload asked (kept local): " + description);
    }

    /**
     * Registers notifierClass for the on-site wake-up of the site of apiKey. The listener hears
     * REGISTERED, or REGISTER_ERROR with the reason, on the main looper.
     */
    public static synchronized void enableOnSiteWakeUp(Context context, String apiKey,
                                                       Class<? extends NAOWakeUpNotifier> notifierClass,
                                                       final NAOWakeUpRegistrationListener listener) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sWakeUpHandler != null) {
            // A new registration replaces the previous one and its pending events.
            sWakeUpHandler.removeCallbacksAndMessages(null);
        }
        sWakeUpHandler = new Handler(Looper.getMainLooper());
        List<NaoReplay.Step> steps = null;
        String error = null;
        if (NaoReplay.isEmpty(apiKey)) {
            error = "No API key";
        } else if (notifierClass == null) {
            error = "No wake-up notifier class";
        } else {
            try {
                steps = NaoReplay.load(appContext, apiKey);
            } catch (IOException e) {
                error = e.getMessage();
            }
        }
        if (error != null) {
            postStatus(listener, TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, error);
            return;
        }
        // Kept in preferences so that a geofence event reaching a new process still finds it.
        prefs(appContext).edit().putString(PREF_NOTIFIER, notifierClass.getName()).apply();
        postStatus(listener, TNAOWAKEUP_REGISTER_STATUS.REGISTERED, "On-site wake-up registered");
        NaoReplay.schedule(sWakeUpHandler, steps, new NaoReplay.Sink() {
            @Override
            public void onStep(NaoReplay.Step step) {
                if (step.wakeup != null) {
                    fireWakeUp(appContext, step.wakeup);
                }
            }
        });
    }

    /**
     * Play Services reported that the device entered (or left) a GPS wake-up geofence.
     */
    public static void notifyGPSAreaTransition(Context context, boolean entered) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        fireWakeUp(appContext, entered ? "enter_gps_area" : "exit_gps_area");
    }

    private static void postStatus(final NAOWakeUpRegistrationListener listener,
                                   final TNAOWAKEUP_REGISTER_STATUS status, final String message) {
        Log.i(TAG, "wake-up " + status + ": " + message);
        if (listener == null) {
            return;
        }
        sWakeUpHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStatusChanged(status, message);
            }
        });
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    static void fireWakeUp(Context context, String event) {
        String className = prefs(context).getString(PREF_NOTIFIER, null);
        if (className == null) {
            Log.w(TAG, "No wake-up notifier registered for " + event);
            return;
        }
        NAOWakeUpNotifier notifier;
        try {
            notifier = (NAOWakeUpNotifier) Class.forName(className).newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | ClassCastException e) {
            Log.e(TAG, "Cannot make the wake-up notifier " + className, e);
            return;
        }
        notifier.setContext(context);
        switch (event) {
            case "enter_gps_area":
                notifier.onEnterGPSArea();
                break;
            case "exit_gps_area":
                notifier.onExitGPSArea();
                break;
            case "enter_beacon_area":
                notifier.onEnterBeaconArea();
                break;
            case "exit_beacon_area":
                notifier.onExitBeaconArea();
                break;
            case "exit_coverage":
                notifier.onExitCoverage();
                break;
            default:
                Log.w(TAG, "Unknown wake-up event " + event);
        }
    }
}
