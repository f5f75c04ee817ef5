/*
 * Stand-in for the VisioMove renderer (not served by any registry): describes a point (a marked
 * spot on a layer: avatar, pin...). The display settings are kept as given; only the markers matter
 * to a renderer that draws nothing.
 */
package com.renlevex.libVisioMove;

public class VgPointDescriptor {

    VgAltitudeMode mAltitudeMode;
    float mVisibilityRampStartVisible;
    float mVisibilityRampFullyVisible;
    float mGeometryConstantSizeDistance;
    VgAnchorMode mAnchorPosition;
    boolean mDrawOnTop;
    int mZIndex;
    float mScale = 1f;
    VgOrientationType mHeadingOrientationType;
    VgOrientationType mPitchOrientationType;
    VgOrientationType mRollOrientationType;
    final VgMarkerDescriptorVector mMarkerDescriptors = new VgMarkerDescriptorVector();

    VgPointDescriptor() {
    }

    public static VgPointDescriptorRefPtr create() {
        return new VgPointDescriptorRefPtr(new VgPointDescriptor());
    }

    /** A new descriptor with the same settings and markers as the given one. */
    public static VgPointDescriptorRefPtr create(VgPointDescriptorRefPtr pFrom) {
        VgPointDescriptor lFrom = pFrom.get();
        VgPointDescriptor lCopy = new VgPointDescriptor();
        lCopy.mAltitudeMode = lFrom.mAltitudeMode;
        lCopy.mVisibilityRampStartVisible = lFrom.mVisibilityRampStartVisible;
        lCopy.mVisibilityRampFullyVisible = lFrom.mVisibilityRampFullyVisible;
        lCopy.mGeometryConstantSizeDistance = lFrom.mGeometryConstantSizeDistance;
        lCopy.mAnchorPosition = lFrom.mAnchorPosition;
        lCopy.mDrawOnTop = lFrom.mDrawOnTop;
        lCopy.mZIndex = lFrom.mZIndex;
        lCopy.mScale = lFrom.mScale;
        lCopy.mHeadingOrientationType = lFrom.mHeadingOrientationType;
        lCopy.mPitchOrientationType = lFrom.mPitchOrientationType;
        lCopy.mRollOrientationType = lFrom.mRollOrientationType;
        lCopy.mMarkerDescriptors.mDescriptors.addAll(lFrom.mMarkerDescriptors.mDescriptors);
        return new VgPointDescriptorRefPtr(lCopy);
    }
}
