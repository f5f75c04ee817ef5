/*
 * Stand-in for the VisioMove renderer (not served by any registry): names of what an animation
 * drives on a point.
 */
package com.renlevex.libVisioMove;

public final class VgAnimationChannels {

    private static final String LOCAL_SCALE = "LocalScale";
    private static final String POSITION = "Position";

    private VgAnimationChannels() {
    }

    public static String getMscLocalScaleChannel() {
        return LOCAL_SCALE;
    }

    public static String getMscPositionChannel() {
        return POSITION;
    }
}
