/*
 * Stand-in for the VisioMove renderer (not served by any registry): reference to a point
 * descriptor; copies of the reference share the descriptor.
 */
package com.renlevex.libVisioMove;

public class VgPointDescriptorRefPtr {

    private final VgPointDescriptor mDescriptor;

    VgPointDescriptorRefPtr(VgPointDescriptor pDescriptor) {
        mDescriptor = pDescriptor;
    }

    public VgPointDescriptorRefPtr(VgPointDescriptorRefPtr pOther) {
        mDescriptor = pOther.mDescriptor;
    }

    public VgPointDescriptor get() {
        return mDescriptor;
    }

    public void setMAltitudeMode(VgAltitudeMode pMode) {
        mDescriptor.mAltitudeMode = pMode;
    }

    public void setMVisibilityRampStartVisible(float pDistance) {
        mDescriptor.mVisibilityRampStartVisible = pDistance;
    }

    public void setMVisibilityRampFullyVisible(float pDistance) {
        mDescriptor.mVisibilityRampFullyVisible = pDistance;
    }

    public void setMGeometryConstantSizeDistance(float pDistance) {
        mDescriptor.mGeometryConstantSizeDistance = pDistance;
    }

    public void setMAnchorPosition(VgAnchorMode pAnchor) {
        mDescriptor.mAnchorPosition = pAnchor;
    }

    public void setMDrawOnTop(boolean pDrawOnTop) {
        mDescriptor.mDrawOnTop = pDrawOnTop;
    }

    public void setMZIndex(int pZIndex) {
        mDescriptor.mZIndex = pZIndex;
    }

    public void setMScale(float pScale) {
        mDescriptor.mScale = pScale;
    }

    public void setMHeadingOrientationType(VgOrientationType pType) {
        mDescriptor.mHeadingOrientationType = pType;
    }

    public void setMPitchOrientationType(VgOrientationType pType) {
        mDescriptor.mPitchOrientationType = pType;
    }

    public void setMRollOrientationType(VgOrientationType pType) {
        mDescriptor.mRollOrientationType = pType;
    }

    public VgMarkerDescriptorVector getMMarkerDescriptors() {
        return mDescriptor.mMarkerDescriptors;
    }
}
