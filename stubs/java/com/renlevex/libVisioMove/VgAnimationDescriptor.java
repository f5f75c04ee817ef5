/*
 * Stand-in for the VisioMove renderer (not served by any registry): describes an animation
 * (duration, repetition, and a functor per channel).
 */
package com.renlevex.libVisioMove;

public class VgAnimationDescriptor {

    float mDuration;
    /** Null for an animation that plays once. */
    String mLoopMode;
    final VgFunctorDescriptorMap mFunctorDescriptors = new VgFunctorDescriptorMap();

    VgAnimationDescriptor() {
    }

    public static VgAnimationDescriptorRefPtr create() {
        return new VgAnimationDescriptorRefPtr(new VgAnimationDescriptor());
    }
}
