/*
 * Stand-in for the VisioMove renderer (not served by any registry): makes points, lines and
 * animations from their descriptors. They are on the map once put on a layer.
 */
package com.renlevex.libVisioMove;

public class VgIInstanceFactory {

    VgIInstanceFactory() {
    }

    public VgPointRefPtr instantiate(VgPointDescriptorRefPtr pDescriptor) {
        return new VgPointRefPtr(new VgPoint(VgPointDescriptor.create(pDescriptor).get()));
    }

    public VgAnimationRefPtr instantiate(VgAnimationDescriptorRefPtr pDescriptor) {
        return new VgAnimationRefPtr(new VgAnimation(pDescriptor.get()));
    }

    public VgLineRefPtr instantiate(VgLineDescriptorRefPtr pDescriptor) {
        return new VgLineRefPtr(new VgLine(pDescriptor.get()));
    }
}
