/*
 * Stand-in for the VisioMove renderer (not served by any registry): reference to a vector
 * interpolation functor descriptor.
 */
package com.renlevex.libVisioMove;

public class VgVectorInterpolationFunctorDescriptorRefPtr {

    private final VgVectorInterpolationFunctorDescriptor mDescriptor;

    VgVectorInterpolationFunctorDescriptorRefPtr(VgVectorInterpolationFunctorDescriptor pDescriptor) {
        mDescriptor = pDescriptor;
    }

    public VgVectorInterpolationFunctorDescriptor get() {
        return mDescriptor;
    }

    public void setMStartTime(float pTime) {
        mDescriptor.mStartTime = pTime;
    }

    public void setMEndTime(float pTime) {
        mDescriptor.mEndTime = pTime;
    }

    public void setMStartPosition(VgPosition pPosition) {
        mDescriptor.mStartPosition = new VgPosition(pPosition);
    }

    public void setMEndPosition(VgPosition pPosition) {
        mDescriptor.mEndPosition = new VgPosition(pPosition);
    }

    public void setMCubic(boolean pCubic) {
        mDescriptor.mCubic = pCubic;
    }
}
