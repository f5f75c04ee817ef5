/*
 * Stand-in for the NAO indoor positioning core (a native, device-backed SDK no registry serves):
 * the service that hosts the core while a location or geofencing handle runs (the handles start
 * the app's subclass, e.g. MyNaoService). It keeps the CPU awake while it lives and gives access
 * to the core's context and sensors.
 */
package com.telmeno.naosdk.managers;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

public class NaoServiceManager extends Service {

    private static final long WAKE_LOCK_TIMEOUT_MS = 10 * 60 * 1000;

    private static NaoServiceManager sService;
    private static PowerManager.WakeLock sWakeLock;

    private NaoContext mNaoContext;

    /** The running service, or null when none runs. */
    public static NaoServiceManager getService() {
        return sService;
    }

    /** Lets the CPU sleep again; nothing happens when no wake lock is held. */
    public static synchronized void releaseWakeLock() {
        if (sWakeLock != null && sWakeLock.isHeld()) {
            sWakeLock.release();
        }
    }

    private static synchronized void acquireWakeLock(Context context) {
        if (sWakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager == null) {
                return;
            }
            sWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "nao:service");
        }
        if (!sWakeLock.isHeld()) {
            sWakeLock.acquire(WAKE_LOCK_TIMEOUT_MS);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNaoContext = new NaoContext(this);
        sService = this;
        acquireWakeLock(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The handles start it again when they run.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        if (sService == this) {
            sService = null;
        }
        releaseWakeLock();
        super.onDestroy();
    }

    public NaoContext getNaoContext() {
        return mNaoContext;
    }
}
