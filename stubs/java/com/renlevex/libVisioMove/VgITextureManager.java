/*
 * Stand-in for the VisioMove renderer (not served by any registry): makes textures from encoded
 * images.
 */
package com.renlevex.libVisioMove;

public class VgITextureManager {

    VgITextureManager() {
    }

    /** A texture of the buffer's image; invalid when the buffer is invalid or empty. */
    public VgITextureRefPtr createTexture(VgBinaryBufferConstRefPtr pBuffer) {
        if (pBuffer == null || !pBuffer.isValid() || pBuffer.get().mData.length == 0) {
            return new VgITextureRefPtr(null);
        }
        return new VgITextureRefPtr(new VgITexture(pBuffer.get().mData));
    }
}
