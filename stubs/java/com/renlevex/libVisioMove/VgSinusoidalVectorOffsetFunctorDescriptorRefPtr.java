/*
 * Stand-in for the VisioMove renderer (not served by any registry): reference to a sinusoidal
 * functor descriptor.
 */
package com.renlevex.libVisioMove;

public class VgSinusoidalVectorOffsetFunctorDescriptorRefPtr {

    private final VgSinusoidalVectorOffsetFunctorDescriptor mDescriptor;

    VgSinusoidalVectorOffsetFunctorDescriptorRefPtr(VgSinusoidalVectorOffsetFunctorDescriptor pDescriptor) {
        mDescriptor = pDescriptor;
    }

    public VgSinusoidalVectorOffsetFunctorDescriptor get() {
        return mDescriptor;
    }

    public void setMStartPhase(double pPhase) {
        mDescriptor.mStartPhase = pPhase;
    }

    public void setMEndPhase(double pPhase) {
        mDescriptor.mEndPhase = pPhase;
    }

    public void setMBaseVector(float[] pVector) {
        mDescriptor.mBaseVector = pVector.clone();
    }

    public void setMVector(float[] pVector) {
        mDescriptor.mVector = pVector.clone();
    }
}
