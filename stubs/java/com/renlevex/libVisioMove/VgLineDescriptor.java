/*
 * Stand-in for the VisioMove renderer (not served by any registry): describes a line (a drawn
 * path, such as a route): its positions, width and texture.
 */
package com.renlevex.libVisioMove;

public class VgLineDescriptor {

    VgPositionVector mPositions = new VgPositionVector();
    float mWidth = 1f;
    VgITextureRefPtr mTexture = new VgITextureRefPtr(null);

    VgLineDescriptor() {
    }

    public static VgLineDescriptorRefPtr create() {
        return new VgLineDescriptorRefPtr(new VgLineDescriptor());
    }
}
