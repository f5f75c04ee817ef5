/*
 * Stand-in for the VisioMove renderer (not served by any registry): a marker showing an icon.
 */
package com.renlevex.libVisioMove;

public class VgIconMarker extends VgMarker {

    private VgITextureRefPtr mIcon;

    VgIconMarker() {
    }

    @Override
    public VgIconMarker asIconMarker() {
        return this;
    }

    public void setIcon(VgITextureRefPtr pIcon) {
        mIcon = pIcon;
    }
}
