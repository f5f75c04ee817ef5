/*
 * A single registry, reached through getInstance(), that keeps a listener list per provider name.
 * Providers call the notify methods with their name, and only the listeners registered under that
 * name are told. Registration is synchronized. Each notify walks a copy taken under the lock, so
 * listeners are called outside the lock and may add or remove themselves while being told.
 */
package com.renlevex.VisioSample;

import com.renlevex.VisioSample.Interfaces.VgMyLocationListener;
import com.renlevex.libVisioMove.VgPosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands what location providers publish, under their name, to the listeners of that provider.
 */
public class VgMyLocationManager {

    /**
     * Created on the first getInstance() call and kept for the rest of the process.
     */
    private static VgMyLocationManager sInstance;

    private final Map<String, List<VgMyLocationListener>> mListeners = new HashMap<>();

    private VgMyLocationManager() {
    }

    /**
     * synchronized so that two threads calling at once get the same instance.
     */
    public static synchronized VgMyLocationManager getInstance() {
        if (sInstance == null) {
            sInstance = new VgMyLocationManager();
        }
        return sInstance;
    }

    /** Adds a listener of the named provider, once. */
    public synchronized void addListener(String pProvider, VgMyLocationListener pListener) {
        List<VgMyLocationListener> lListeners = mListeners.get(pProvider);
        if (lListeners == null) {
            lListeners = new ArrayList<>();
            // A provider's list exists only while it has listeners, because removeListener drops
            // it once it is empty.
            mListeners.put(pProvider, lListeners);
        }
        // The contains check keeps a listener from being added twice under the same provider, so
        // it is told each event once.
        if (!lListeners.contains(pListener)) {
            lListeners.add(pListener);
        }
    }

    /** Removes a listener of the named provider. */
    public synchronized void removeListener(String pProvider, VgMyLocationListener pListener) {
        List<VgMyLocationListener> lListeners = mListeners.get(pProvider);
        if (lListeners != null) {
            lListeners.remove(pListener);
            if (lListeners.isEmpty()) {
                // Removing the last listener drops the entry, so provider names no one listens to
                // are not kept.
                mListeners.remove(pProvider);
            }
        }
    }

    private synchronized List<VgMyLocationListener> listenersOf(String pProvider) {
        List<VgMyLocationListener> lListeners = mListeners.get(pProvider);
        // Returns a copy, an empty one for an unknown provider, so callers loop without null
        // checks and outside the lock.
        return lListeners != null ? new ArrayList<>(lListeners) : new ArrayList<VgMyLocationListener>();
    }

    public void notifyLocationProviderEnabled(String pProvider) {
        // The copy is taken before the loop, so a listener added during it misses this event and a
        // removed one still receives it; the other notify methods work the same way.
        for (VgMyLocationListener lListener : listenersOf(pProvider)) {
            lListener.notifyLocationProviderEnabled(pProvider);
        }
    }

    public void notifyLocationProviderDisabled(String pProvider) {
        for (VgMyLocationListener lListener : listenersOf(pProvider)) {
            lListener.notifyLocationProviderDisabled(pProvider);
        }
    }

    /**
     * pStatus is an ordinal of VgMyLocationProvider.Status, for example 2 for AVAILABLE.
     */
    public void notifyStatusDidChange(String pProvider, int pStatus) {
        for (VgMyLocationListener lListener : listenersOf(pProvider)) {
            lListener.notifyStatusDidChange(pProvider, pStatus);
        }
    }

    public void notifyFloorDidChange(String pProvider, String pFloor) {
        for (VgMyLocationListener lListener : listenersOf(pProvider)) {
            lListener.notifyFloorDidChange(pProvider, pFloor);
        }
    }

    public void notifyPositionDidChange(String pProvider, VgPosition pPosition) {
        for (VgMyLocationListener lListener : listenersOf(pProvider)) {
            lListener.notifyPositionDidChange(pProvider, pPosition);
        }
    }
}
