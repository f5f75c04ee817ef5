/*
 * Stand-in for the VisioMove renderer (not served by any registry): reference to a line
 * descriptor.
 */
package com.renlevex.libVisioMove;

public class VgLineDescriptorRefPtr {

    private final VgLineDescriptor mDescriptor;

    VgLineDescriptorRefPtr(VgLineDescriptor pDescriptor) {
        mDescriptor = pDescriptor;
    }

    VgLineDescriptor get() {
        return mDescriptor;
    }

    public void setMPositions(VgPositionVector pPositions) {
        mDescriptor.mPositions = pPositions;
    }

    public void setMWidth(float pWidth) {
        mDescriptor.mWidth = pWidth;
    }

    public void setMTexture(VgITextureRefPtr pTexture) {
        mDescriptor.mTexture = pTexture;
    }
}
