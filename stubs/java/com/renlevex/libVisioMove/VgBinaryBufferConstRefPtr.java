/*
 * Stand-in for the VisioMove renderer (not served by any registry): reference to a binary buffer.
 */
package com.renlevex.libVisioMove;

public class VgBinaryBufferConstRefPtr {

    private VgBinaryBuffer mBuffer;

    public VgBinaryBufferConstRefPtr() {
    }

    public void set(VgBinaryBuffer pBuffer) {
        mBuffer = pBuffer;
    }

    public boolean isValid() {
        return mBuffer != null;
    }

    VgBinaryBuffer get() {
        return mBuffer;
    }
}
