/*
 * Stand-in for the VisioMove renderer (not served by any registry): reference to a texture.
 */
package com.renlevex.libVisioMove;

public class VgITextureRefPtr {

    private final VgITexture mTexture;

    VgITextureRefPtr(VgITexture pTexture) {
        mTexture = pTexture;
    }

    public boolean isValid() {
        return mTexture != null;
    }
}
