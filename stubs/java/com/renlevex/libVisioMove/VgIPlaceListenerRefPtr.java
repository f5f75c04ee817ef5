/*
 * Stand-in for the VisioMove renderer (not served by any registry): reference to a place listener.
 */
package com.renlevex.libVisioMove;

public class VgIPlaceListenerRefPtr {

    private VgIPlaceListener mListener;

    public VgIPlaceListenerRefPtr(VgIPlaceListener pListener) {
        mListener = pListener;
    }

    public boolean isValid() {
        return mListener != null;
    }

    public VgIPlaceListener get() {
        return mListener;
    }

    public void set(VgIPlaceListener pListener) {
        mListener = pListener;
    }
}
