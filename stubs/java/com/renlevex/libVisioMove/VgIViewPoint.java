/*
 * Stand-in for the VisioMove renderer (not served by any registry): a camera viewpoint (position,
 * pitch and heading in degrees; pitch -90 looks straight down, heading is clockwise from north).
 */
package com.renlevex.libVisioMove;

public class VgIViewPoint {

    private VgPosition mPosition;
    private double mPitch;
    private double mHeading;

    public VgIViewPoint() {
        this(new VgPosition(), -90, 0);
    }

    VgIViewPoint(VgPosition pPosition, double pPitch, double pHeading) {
        mPosition = pPosition;
        mPitch = pPitch;
        mHeading = pHeading;
    }

    VgIViewPoint copy() {
        return new VgIViewPoint(new VgPosition(mPosition), mPitch, mHeading);
    }

    /** The viewpoint's own position object: changing it changes the viewpoint. */
    public VgPosition getMPosition() {
        return mPosition;
    }

    public double getMPitch() {
        return mPitch;
    }

    public void setMPitch(double pPitch) {
        mPitch = pPitch;
    }

    public double getMHeading() {
        return mHeading;
    }

    public void setMHeading(double pHeading) {
        mHeading = pHeading;
    }
}
