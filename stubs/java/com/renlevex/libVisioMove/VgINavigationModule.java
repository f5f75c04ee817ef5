/*
 * Stand-in for the VisioMove renderer (not served by any registry): the navigation module. It turns
 * a route into instructions: a start, a turn where the walk bends by 20 degrees or more, a layer
 * change (up, down or level) where the route leaves a layer, a waypoint at each intermediate stop,
 * and an end.
 */
package com.renlevex.libVisioMove;

public class VgINavigationModule extends VgIModule {

    /** Bends smaller than this, in degrees, count as going straight on. */
    private static final double STRAIGHT_LIMIT = 20;
    private static final double GENTLE_LIMIT = 60;
    private static final double TURN_LIMIT = 120;
    private static final double SHARP_LIMIT = 160;

    VgINavigationModule() {
    }

    /** The navigation of a route; an invalid reference for an invalid route. */
    public VgINavigationConstRefPtr computeNavigation(VgIRouteRefPtr pRoute) {
        if (pRoute == null || !pRoute.isValid() || pRoute.get().getNumPoints() == 0) {
            return new VgINavigationConstRefPtr(null);
        }
        VgIRoute lRoute = pRoute.get();
        int lCount = (int) lRoute.getNumPoints();
        VgINavigation lNavigation = new VgINavigation();

        lNavigation.mInstructions.add(instruction(VgManeuverType.eVgManeuverTypeStart, lRoute, 0, 0));
        double lWalked = 0;
        for (int i = 1; i < lCount; i++) {
            lWalked += segmentLength(lRoute, i - 1, i);
            VgManeuverType lType = null;
            if (i == lCount - 1) {
                lType = VgManeuverType.eVgManeuverTypeEnd;
            } else if (lRoute.mLayers.get(i + 1) != lRoute.mLayers.get(i)) {
                double lClimb = lRoute.mLayers.get(i + 1).mAltitude - lRoute.mLayers.get(i).mAltitude;
                lType = lClimb > 0 ? VgManeuverType.eVgManeuverTypeGoUp
                        : lClimb < 0 ? VgManeuverType.eVgManeuverTypeGoDown
                        : VgManeuverType.eVgManeuverTypeChangeLayer;
            } else if (lRoute.isStop(i)) {
                lType = VgManeuverType.eVgManeuverTypeWaypoint;
            } else if (lRoute.mLayers.get(i - 1) == lRoute.mLayers.get(i)) {
                lType = turn(lRoute, i);
            }
            if (lType != null) {
                lNavigation.mInstructions.get(lNavigation.mInstructions.size() - 1).mDistance = lWalked;
                lNavigation.mInstructions.add(instruction(lType, lRoute, i, i == lCount - 1 ? i : i + 1));
                lWalked = 0;
            }
        }
        if (lCount == 1) {
            // A route of one point: start and end at the same spot.
            lNavigation.mInstructions.add(instruction(VgManeuverType.eVgManeuverTypeEnd, lRoute, 0, 0));
        }
        return new VgINavigationConstRefPtr(lNavigation);
    }

    private static VgINavigationInstruction instruction(VgManeuverType pType, VgIRoute pRoute, int pIndex, int pNextIndex) {
        boolean lOnPlace = pType == VgManeuverType.eVgManeuverTypeStart || pType == VgManeuverType.eVgManeuverTypeEnd
                || pType == VgManeuverType.eVgManeuverTypeWaypoint;
        return new VgINavigationInstruction(pType, pRoute.getLayer(pIndex), pRoute.getLayer(pNextIndex),
                pRoute.getPosition(pIndex), lOnPlace ? pRoute.getPlaceId(pIndex) : "");
    }

    private static double segmentLength(VgIRoute pRoute, int pFrom, int pTo) {
        VgPosition lFrom = pRoute.mPositions.get(pFrom);
        VgPosition lTo = pRoute.mPositions.get(pTo);
        return VgGeo.groundDistance(lFrom.getMXOrLongitude(), lFrom.getMYOrLatitude(),
                lTo.getMXOrLongitude(), lTo.getMYOrLatitude());
    }

    /** The turn made at point i, or null when the walk goes on (nearly) straight. */
    private static VgManeuverType turn(VgIRoute pRoute, int pIndex) {
        VgPosition lBefore = pRoute.mPositions.get(pIndex - 1);
        VgPosition lAt = pRoute.mPositions.get(pIndex);
        VgPosition lAfter = pRoute.mPositions.get(pIndex + 1);
        double lIn = VgGeo.bearing(lBefore.getMXOrLongitude(), lBefore.getMYOrLatitude(), lAt.getMXOrLongitude(), lAt.getMYOrLatitude());
        double lOut = VgGeo.bearing(lAt.getMXOrLongitude(), lAt.getMYOrLatitude(), lAfter.getMXOrLongitude(), lAfter.getMYOrLatitude());
        // Bend in -180..180, positive to the right (bearings grow clockwise).
        double lBend = ((lOut - lIn) % 360 + 540) % 360 - 180;
        double lAbs = Math.abs(lBend);
        boolean lRight = lBend > 0;
        if (lAbs < STRAIGHT_LIMIT) {
            return null;
        } else if (lAbs < GENTLE_LIMIT) {
            return lRight ? VgManeuverType.eVgManeuverTypeTurnGentleRight : VgManeuverType.eVgManeuverTypeTurnGentleLeft;
        } else if (lAbs < TURN_LIMIT) {
            return lRight ? VgManeuverType.eVgManeuverTypeTurnRight : VgManeuverType.eVgManeuverTypeTurnLeft;
        } else if (lAbs < SHARP_LIMIT) {
            return lRight ? VgManeuverType.eVgManeuverTypeTurnSharpRight : VgManeuverType.eVgManeuverTypeTurnSharpLeft;
        }
        return lRight ? VgManeuverType.eVgManeuverTypeUTurnRight : VgManeuverType.eVgManeuverTypeUTurnLeft;
    }
}
