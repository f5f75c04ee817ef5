/*
 * Stand-in for the VisioMove renderer (not served by any registry): describes an icon marker.
 */
package com.renlevex.libVisioMove;

public class VgIconMarkerDescriptor extends VgMarkerDescriptor {

    private VgITextureRefPtr mIcon = new VgITextureRefPtr(null);

    public VgIconMarkerDescriptor() {
    }

    /** The icon texture; an invalid reference while none is set. */
    public VgITextureRefPtr getMIcon() {
        return mIcon;
    }

    public void setMIcon(VgITextureRefPtr pIcon) {
        mIcon = pIcon;
    }

    @Override
    VgMarker instantiate() {
        VgIconMarker lMarker = new VgIconMarker();
        lMarker.setIcon(mIcon);
        return lMarker;
    }
}
