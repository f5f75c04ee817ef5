/*
 * Stand-in for the VisioMove renderer (not served by any registry): what the map module tells
 * about a place (its layer and a viewpoint looking down at it).
 */
package com.renlevex.libVisioMove;

public class VgPlaceDescriptor {

    private VgIViewPoint mViewpoint = new VgIViewPoint();
    private String mLayerName = "";

    public VgPlaceDescriptor() {
    }

    /** The descriptor's own viewpoint: changing it changes the descriptor, not the map. */
    public VgIViewPoint getMViewpoint() {
        return mViewpoint;
    }

    public void setMViewpoint(VgIViewPoint pViewpoint) {
        mViewpoint = pViewpoint;
    }

    public String getMLayerName() {
        return mLayerName;
    }

    public void setMLayerName(String pLayerName) {
        mLayerName = pLayerName;
    }
}
