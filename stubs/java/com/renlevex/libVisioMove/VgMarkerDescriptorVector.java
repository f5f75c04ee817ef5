/*
 * Stand-in for the VisioMove renderer (not served by any registry): the marker descriptors of a
 * point descriptor.
 */
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.List;

public class VgMarkerDescriptorVector {

    final List<VgMarkerDescriptorRefPtr> mDescriptors = new ArrayList<>();

    VgMarkerDescriptorVector() {
    }

    public void add(VgMarkerDescriptorRefPtr pDescriptor) {
        mDescriptors.add(pDescriptor);
    }
}
