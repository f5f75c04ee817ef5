/*
 * Stand-in for the VisioMove renderer (not served by any registry): reference to a functor
 * descriptor.
 */
package com.renlevex.libVisioMove;

public class VgFunctorDescriptorRefPtr {

    private final VgFunctorDescriptor mDescriptor;

    public VgFunctorDescriptorRefPtr(VgFunctorDescriptor pDescriptor) {
        mDescriptor = pDescriptor;
    }

    VgFunctorDescriptor get() {
        return mDescriptor;
    }
}
