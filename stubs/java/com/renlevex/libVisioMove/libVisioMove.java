/*
 * Stand-in for the VisioMove renderer (not served by any registry): its casts. It loads no native
 * library: the stand-in is plain Java.
 */
package com.renlevex.libVisioMove;

public final class libVisioMove {

    private libVisioMove() {
    }

    /** The module as a map module, or null when it is another module. */
    public static VgIMapModule castToIMapModule(VgIModule pModule) {
        return pModule instanceof VgIMapModule ? (VgIMapModule) pModule : null;
    }

    /** The marker descriptor as an icon marker descriptor, or null when it is another kind. */
    public static VgIconMarkerDescriptor castToIconMarkerDescriptor(VgMarkerDescriptor pDescriptor) {
        return pDescriptor instanceof VgIconMarkerDescriptor ? (VgIconMarkerDescriptor) pDescriptor : null;
    }
}
