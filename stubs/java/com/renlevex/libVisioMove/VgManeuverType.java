/*
 * Stand-in for the VisioMove renderer (not served by any registry): what a navigation instruction
 * asks to do. swigValue() is a dense index; eVgManeuverTypeMax is the count, above all others.
 */
package com.renlevex.libVisioMove;

public enum VgManeuverType {
    eVgManeuverTypeStart,
    eVgManeuverTypeEnd,
    eVgManeuverTypeWaypoint,
    eVgManeuverTypeGoStraight,
    eVgManeuverTypeTurnGentleLeft,
    eVgManeuverTypeTurnGentleRight,
    eVgManeuverTypeTurnLeft,
    eVgManeuverTypeTurnRight,
    eVgManeuverTypeTurnSharpLeft,
    eVgManeuverTypeTurnSharpRight,
    eVgManeuverTypeUTurnLeft,
    eVgManeuverTypeUTurnRight,
    eVgManeuverTypeGoUp,
    eVgManeuverTypeGoDown,
    eVgManeuverTypeChangeLayer,
    eVgManeuverTypeChangeModality,
    eVgManeuverTypeMax;

    public int swigValue() {
        return ordinal();
    }
}
