/*
 * Stand-in for the VisioMove renderer (not served by any registry): reference to a navigation
 * instruction.
 */
package com.renlevex.libVisioMove;

public class VgINavigationInstructionConstRefPtr {

    private final VgINavigationInstruction mInstruction;

    VgINavigationInstructionConstRefPtr(VgINavigationInstruction pInstruction) {
        mInstruction = pInstruction;
    }

    public VgManeuverType getManeuverType() {
        return mInstruction.getManeuverType();
    }

    public String getLayer() {
        return mInstruction.getLayer();
    }

    public String getNextLayer() {
        return mInstruction.getNextLayer();
    }

    public VgPosition getPosition() {
        return mInstruction.getPosition();
    }

    public String getPlaceId() {
        return mInstruction.getPlaceId();
    }

    public double getDistance() {
        return mInstruction.getDistance();
    }
}
