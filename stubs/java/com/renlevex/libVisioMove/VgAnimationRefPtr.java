/*
 * Stand-in for the VisioMove renderer (not served by any registry): reference to an animation.
 */
package com.renlevex.libVisioMove;

public class VgAnimationRefPtr {

    private final VgAnimation mAnimation;

    VgAnimationRefPtr(VgAnimation pAnimation) {
        mAnimation = pAnimation;
    }

    VgAnimation get() {
        return mAnimation;
    }

    public void start() {
        mAnimation.start();
    }

    /** False for an invalid reference: no animation is playing. */
    public boolean isPlaying() {
        return mAnimation != null && mAnimation.isPlaying();
    }
}
