/*
 * Stand-in for the VisioMove renderer (not served by any registry): how an animation repeats.
 */
package com.renlevex.libVisioMove;

public final class VgLoopModes {

    private static final String LOOP = "Loop";

    private VgLoopModes() {
    }

    public static String getMscLoop() {
        return LOOP;
    }
}
