/*
 * Callbacks through which a named provider reports its location piece by piece: position, floor,
 * accuracy, context, heading and status each arrive in separate calls. The floor is given as a
 * layer name, and enabling and disabling of the provider come as calls of their own.
 */
package com.renlevex.VisioSample.Interfaces;

import com.renlevex.libVisioMove.VgPosition;

/**
 * Told by a location provider (named by pProvider) about the location it gives.
 */
public interface VgMyLocationListener {

    void notifyPositionDidChange(String pProvider, VgPosition pPosition);

    void notifyFloorDidChange(String pProvider, String pFloor);

    void notifyAccuracyDidChange(String pProvider, double pAccuracy);

    void notifyContextDidChange(String pProvider, int pContext);

    void notifyHeadingDidChange(String pProvider, double pHeading);

    /** pStatus is the ordinal of a {@link VgMyLocationProvider.Status}. */
    void notifyStatusDidChange(String pProvider, int pStatus);

    void notifyLocationProviderEnabled(String pProvider);

    void notifyLocationProviderDisabled(String pProvider);
}
