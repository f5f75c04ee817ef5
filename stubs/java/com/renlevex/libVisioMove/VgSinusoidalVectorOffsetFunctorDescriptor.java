/*
 * Stand-in for the VisioMove renderer (not served by any registry): a vector swinging around a
 * base, value = base + vector * sin(phase), the phase running from start to end.
 */
package com.renlevex.libVisioMove;

public class VgSinusoidalVectorOffsetFunctorDescriptor extends VgFunctorDescriptor {

    double mStartPhase;
    double mEndPhase;
    float[] mBaseVector = {0f, 0f, 0f};
    float[] mVector = {0f, 0f, 0f};

    VgSinusoidalVectorOffsetFunctorDescriptor() {
    }

    public static VgSinusoidalVectorOffsetFunctorDescriptorRefPtr create() {
        return new VgSinusoidalVectorOffsetFunctorDescriptorRefPtr(new VgSinusoidalVectorOffsetFunctorDescriptor());
    }

    @Override
    void applyEnd(String pChannel, VgPoint pTarget) {
        if (VgAnimationChannels.getMscLocalScaleChannel().equals(pChannel)) {
            float[] lScale = new float[3];
            for (int i = 0; i < 3; i++) {
                lScale[i] = (float) (mBaseVector[i] + mVector[i] * Math.sin(mEndPhase));
            }
            pTarget.mLocalScale = lScale;
        }
    }
}
