/*
 * Stand-in for the VisioMove renderer (not served by any registry): reference to an animation
 * descriptor.
 */
package com.renlevex.libVisioMove;

public class VgAnimationDescriptorRefPtr {

    private final VgAnimationDescriptor mDescriptor;

    VgAnimationDescriptorRefPtr(VgAnimationDescriptor pDescriptor) {
        mDescriptor = pDescriptor;
    }

    VgAnimationDescriptor get() {
        return mDescriptor;
    }

    public void setMDuration(float pDuration) {
        mDescriptor.mDuration = pDuration;
    }

    public void setMLoopMode(String pLoopMode) {
        mDescriptor.mLoopMode = pLoopMode;
    }

    public VgFunctorDescriptorMap getMFunctorDescriptors() {
        return mDescriptor.mFunctorDescriptors;
    }
}
