/*
 * Stand-in for the VisioMove renderer (not served by any registry): a position moving from a start
 * to an end position between two times.
 */
package com.renlevex.libVisioMove;

public class VgVectorInterpolationFunctorDescriptor extends VgFunctorDescriptor {

    float mStartTime;
    float mEndTime;
    VgPosition mStartPosition = new VgPosition();
    VgPosition mEndPosition = new VgPosition();
    boolean mCubic;

    VgVectorInterpolationFunctorDescriptor() {
    }

    public static VgVectorInterpolationFunctorDescriptorRefPtr create() {
        return new VgVectorInterpolationFunctorDescriptorRefPtr(new VgVectorInterpolationFunctorDescriptor());
    }

    @Override
    void applyEnd(String pChannel, VgPoint pTarget) {
        if (VgAnimationChannels.getMscPositionChannel().equals(pChannel)) {
            pTarget.mPosition = new VgPosition(mEndPosition);
        }
    }
}
