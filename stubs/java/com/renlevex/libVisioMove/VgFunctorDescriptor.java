/*
 * Stand-in for the VisioMove renderer (not served by any registry): describes how an animation
 * channel changes over time.
 */
package com.renlevex.libVisioMove;

public abstract class VgFunctorDescriptor {

    VgFunctorDescriptor() {
    }

    /** Gives the target, on the channel, the value the functor ends with. */
    abstract void applyEnd(String pChannel, VgPoint pTarget);
}
