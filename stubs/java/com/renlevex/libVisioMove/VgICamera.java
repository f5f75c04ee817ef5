/*
 * Stand-in for the VisioMove renderer (not served by any registry): the camera. It looks at the
 * ground with a 60 degree horizontal field of view; nothing is drawn, but its viewpoint decides
 * what a tap picks.
 */
package com.renlevex.libVisioMove;

public class VgICamera {

    /** Lowest height, in metres above the positions, that a fitted viewpoint gets. */
    private static final double MIN_FIT_HEIGHT = 10.0;
    /** Viewport size assumed while the view has no size yet. */
    private static final int DEFAULT_VIEWPORT = 1000;

    private final VgIEngine mEngine;
    private VgIViewPoint mViewpoint = new VgIViewPoint(new VgPosition(0, 0, 100), -90, 0);

    VgICamera(VgIEngine pEngine) {
        mEngine = pEngine;
    }

    /** Viewpoint framing the positions with margins (pixels), keeping the camera's pitch and heading. */
    public VgIViewPoint getViewpointFromPositions(VgPositionVector pPositions, double pTop, double pBottom,
                                                  double pLeft, double pRight) {
        return getViewpointFromPositions(pPositions, pTop, pBottom, pLeft, pRight,
                mViewpoint.getMPitch(), mViewpoint.getMHeading());
    }

    /**
     * Viewpoint above the centre of the positions, high enough for all of them to fit inside the
     * viewport less the margins (pixels), with the given pitch and heading.
     */
    public VgIViewPoint getViewpointFromPositions(VgPositionVector pPositions, double pTop, double pBottom,
                                                  double pLeft, double pRight, double pPitch, double pHeading) {
        if (pPositions.size() == 0) {
            VgIViewPoint lSame = mViewpoint.copy();
            lSame.setMPitch(pPitch);
            lSame.setMHeading(pHeading);
            return lSame;
        }
        double lMinLon = Double.MAX_VALUE;
        double lMaxLon = -Double.MAX_VALUE;
        double lMinLat = Double.MAX_VALUE;
        double lMaxLat = -Double.MAX_VALUE;
        double lAltitudeSum = 0;
        for (int i = 0; i < pPositions.size(); i++) {
            VgPosition lPosition = pPositions.get(i);
            lMinLon = Math.min(lMinLon, lPosition.getMXOrLongitude());
            lMaxLon = Math.max(lMaxLon, lPosition.getMXOrLongitude());
            lMinLat = Math.min(lMinLat, lPosition.getMYOrLatitude());
            lMaxLat = Math.max(lMaxLat, lPosition.getMYOrLatitude());
            lAltitudeSum += lPosition.getMZOrAltitude();
        }
        double lCentreLon = (lMinLon + lMaxLon) / 2;
        double lCentreLat = (lMinLat + lMaxLat) / 2;
        double lWidth = VgGeo.eastMetres(lMinLon, lCentreLat, lMaxLon);
        double lHeight = VgGeo.northMetres(lMinLat, lMaxLat);

        int lViewWidth = mEngine.mViewportWidth > 0 ? mEngine.mViewportWidth : DEFAULT_VIEWPORT;
        int lViewHeight = mEngine.mViewportHeight > 0 ? mEngine.mViewportHeight : DEFAULT_VIEWPORT;
        double lUsableWidth = Math.max(1, lViewWidth - pLeft - pRight);
        double lUsableHeight = Math.max(1, lViewHeight - pTop - pBottom);
        // Ground width the whole screen must show for the box to fit in the usable part.
        double lGroundWidth = Math.max(lWidth * lViewWidth / lUsableWidth, lHeight * lViewWidth / lUsableHeight);
        double lCameraHeight = Math.max(MIN_FIT_HEIGHT, lGroundWidth / (2 * VgGeo.HALF_FOV_TAN));

        VgPosition lPosition = new VgPosition(lCentreLon, lCentreLat, lAltitudeSum / pPositions.size() + lCameraHeight);
        return new VgIViewPoint(lPosition, pPitch, pHeading);
    }

    public double getPitch() {
        return mViewpoint.getMPitch();
    }

    public double getHeading() {
        return mViewpoint.getMHeading();
    }

    public VgPosition getPosition() {
        return new VgPosition(mViewpoint.getMPosition());
    }

    public VgIViewPoint getViewpoint() {
        return mViewpoint.copy();
    }

    public void setViewpoint(VgIViewPoint pViewpoint) {
        mViewpoint = pViewpoint.copy();
    }

    /** Ground width in metres seen from the given height. */
    double groundWidth(double pHeight) {
        return 2 * Math.max(1.0, pHeight) * VgGeo.HALF_FOV_TAN;
    }

    /** Puts the camera straight above the whole map (every place of every layer). */
    void showWholeMap() {
        VgPositionVector lPositions = new VgPositionVector();
        for (VgPlace lPlace : mEngine.mData.mPlaces.values()) {
            lPositions.add(lPlace.getPosition());
        }
        mViewpoint = getViewpointFromPositions(lPositions, 0, 0, 0, 0, -90, 0);
    }
}
