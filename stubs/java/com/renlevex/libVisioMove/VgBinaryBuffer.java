/*
 * Stand-in for the VisioMove renderer (not served by any registry): bytes handed to the renderer.
 */
package com.renlevex.libVisioMove;

public class VgBinaryBuffer {

    final byte[] mData;

    /** Keeps the bytes, or a copy of them when pCopy is set. */
    public VgBinaryBuffer(byte[] pData, boolean pCopy) {
        mData = pCopy ? pData.clone() : pData;
    }
}
