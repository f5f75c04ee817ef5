/*
 * Stand-in for the VisioMove renderer (not served by any registry): an animation bound to points.
 * Nothing is drawn, so no frame is ever in between: an animation that plays once gives its points
 * its end values as soon as it starts and is over; a looping one plays until its points go.
 */
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VgAnimation {

    private final VgAnimationDescriptor mDescriptor;
    final List<VgPoint> mTargets = new ArrayList<>();
    private boolean mPlaying;

    VgAnimation(VgAnimationDescriptor pDescriptor) {
        mDescriptor = pDescriptor;
    }

    void start() {
        if (mDescriptor.mLoopMode != null) {
            mPlaying = true;
            return;
        }
        for (Map.Entry<String, VgFunctorDescriptorRefPtr> lEntry : mDescriptor.mFunctorDescriptors.mFunctors.entrySet()) {
            for (VgPoint lTarget : mTargets) {
                lEntry.getValue().get().applyEnd(lEntry.getKey(), lTarget);
            }
        }
        mPlaying = false;
    }

    boolean isPlaying() {
        return mPlaying;
    }
}
