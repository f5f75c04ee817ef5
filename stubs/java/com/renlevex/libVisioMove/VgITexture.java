/*
 * Stand-in for the VisioMove renderer (not served by any registry): an image made into a texture.
 */
package com.renlevex.libVisioMove;

public class VgITexture {

    final byte[] mImage;

    VgITexture(byte[] pImage) {
        mImage = pImage;
    }
}
