/*
 * Stand-in for the VisioMove renderer (not served by any registry): reference to a marker
 * descriptor.
 */
package com.renlevex.libVisioMove;

public class VgMarkerDescriptorRefPtr {

    private final VgMarkerDescriptor mDescriptor;

    public VgMarkerDescriptorRefPtr(VgMarkerDescriptor pDescriptor) {
        mDescriptor = pDescriptor;
    }

    public VgMarkerDescriptor get() {
        return mDescriptor;
    }
}
