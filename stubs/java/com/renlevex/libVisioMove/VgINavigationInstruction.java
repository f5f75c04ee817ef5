/*
 * Stand-in for the VisioMove renderer (not served by any registry): one instruction of a
 * navigation: the maneuver, where it happens, and the walk that follows it.
 */
package com.renlevex.libVisioMove;

public class VgINavigationInstruction {

    private final VgManeuverType mManeuverType;
    private final String mLayer;
    private final String mNextLayer;
    private final VgPosition mPosition;
    private final String mPlaceId;
    double mDistance;

    VgINavigationInstruction(VgManeuverType pManeuverType, String pLayer, String pNextLayer,
                             VgPosition pPosition, String pPlaceId) {
        mManeuverType = pManeuverType;
        mLayer = pLayer;
        mNextLayer = pNextLayer;
        mPosition = pPosition;
        mPlaceId = pPlaceId;
    }

    public VgManeuverType getManeuverType() {
        return mManeuverType;
    }

    /** Layer the maneuver happens on. */
    public String getLayer() {
        return mLayer;
    }

    /** Layer the route goes on with after the maneuver (another one only for a layer change). */
    public String getNextLayer() {
        return mNextLayer;
    }

    public VgPosition getPosition() {
        return new VgPosition(mPosition);
    }

    /** Place the maneuver happens at when it is a start, stop or end on a place, else "". */
    public String getPlaceId() {
        return mPlaceId;
    }

    /** Metres walked from this maneuver to the next one (0 for the last). */
    public double getDistance() {
        return mDistance;
    }
}
