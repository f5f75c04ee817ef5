/*
 * Stand-in for the VisioMove renderer (not served by any registry): reference to a point.
 */
package com.renlevex.libVisioMove;

public class VgPointRefPtr {

    private final VgPoint mPoint;

    public VgPointRefPtr() {
        mPoint = null;
    }

    VgPointRefPtr(VgPoint pPoint) {
        mPoint = pPoint;
    }

    public boolean isValid() {
        return mPoint != null;
    }

    public VgPoint get() {
        return mPoint;
    }

    /** Puts the point on the layer; null takes it off the map. */
    public void setLayer(VgLayerRefPtr pLayer) {
        mPoint.setLayer(pLayer != null ? pLayer.mLayer : null);
    }

    public VgPosition getPosition() {
        return new VgPosition(mPoint.mPosition);
    }

    public void setPosition(VgPosition pPosition) {
        mPoint.mPosition = new VgPosition(pPosition);
    }

    /** Binds an animation to the point under a name (replacing the one bound before). */
    public void setAnimation(String pName, VgAnimationRefPtr pAnimation) {
        mPoint.mAnimations.put(pName, pAnimation);
        pAnimation.get().mTargets.add(mPoint);
    }

    /** The animation bound under the name; an invalid reference (never null) when none is. */
    public VgAnimationRefPtr getAnimation(String pName) {
        VgAnimationRefPtr lAnimation = mPoint.mAnimations.get(pName);
        return lAnimation != null ? lAnimation : new VgAnimationRefPtr(null);
    }

    public VgMarkerRefPtr editMarker(int pIndex) {
        return new VgMarkerRefPtr(pIndex >= 0 && pIndex < mPoint.mMarkers.size() ? mPoint.mMarkers.get(pIndex) : null);
    }

    /** Adds the callback told when the point is touched, once. */
    public void addListener(VgIGeometryCallbackRefPtr pCallback) {
        if (pCallback.isValid() && !mPoint.mListeners.contains(pCallback.get())) {
            mPoint.mListeners.add(pCallback.get());
        }
    }

    public VgOrientation getOrientation() {
        return new VgOrientation(mPoint.mOrientation);
    }

    public void setOrientation(VgOrientation pOrientation) {
        mPoint.mOrientation = new VgOrientation(pOrientation);
    }
}
