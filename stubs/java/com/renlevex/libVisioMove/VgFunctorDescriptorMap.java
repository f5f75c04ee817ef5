/*
 * Stand-in for the VisioMove renderer (not served by any registry): the functor driving each
 * channel of an animation.
 */
package com.renlevex.libVisioMove;

import java.util.LinkedHashMap;
import java.util.Map;

public class VgFunctorDescriptorMap {

    final Map<String, VgFunctorDescriptorRefPtr> mFunctors = new LinkedHashMap<>();

    VgFunctorDescriptorMap() {
    }

    public void set(String pChannel, VgFunctorDescriptorRefPtr pFunctor) {
        mFunctors.put(pChannel, pFunctor);
    }
}
