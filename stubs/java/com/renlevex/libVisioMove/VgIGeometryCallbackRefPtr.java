/*
 * Stand-in for the VisioMove renderer (not served by any registry): reference to a geometry
 * callback.
 */
package com.renlevex.libVisioMove;

public class VgIGeometryCallbackRefPtr {

    private final VgIGeometryCallback mCallback;

    public VgIGeometryCallbackRefPtr(VgIGeometryCallback pCallback) {
        mCallback = pCallback;
    }

    public boolean isValid() {
        return mCallback != null;
    }

    public VgIGeometryCallback get() {
        return mCallback;
    }
}
