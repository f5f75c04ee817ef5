/*
 * Blurs a bitmap by shrinking it to a quarter of each side and running GaussianBlur on the small
 * copy. It does this both when Glide calls transform and when a caller passes a bitmap directly.
 */
package com.pritalia.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Blur for Glide loads (the profile background) and for bitmaps in hand (screen captures behind
 * overlays). The bitmap is first shrunk by SAMPLING, which keeps the Java blur fast and makes the
 * blur wider for the same radius; the small result is stretched back where it is drawn.
 */
public class BlurTransformation extends BitmapTransformation {

    private static final int SAMPLING = 4;

    private int mRadius;

    public BlurTransformation(Context context, int radius) {
        super(context);
        mRadius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Glide's call takes the same path as a direct call, so both give the same small blurred
        // bitmap.
        return transform(toTransform);
    }

    /**
     * @return a new blurred bitmap, a SAMPLING-th of the size, or null for a null input
     */
    public Bitmap transform(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Integer division with a floor of 1 pixel: a 1000x3 bitmap becomes 250x1, never 0 wide or
        // high.
        int width = Math.max(1, bitmap.getWidth() / SAMPLING);
        int height = Math.max(1, bitmap.getHeight() / SAMPLING);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        return GaussianBlur.blur(small, mRadius);
    }

    @Override
    public String getId() {
        // Glide keys its cache on this id, so it must change whenever the radius or the sampling
        // does.
        return "BlurTransformation(radius=" + mRadius + ", sampling=" + SAMPLING + ")";
    }
}
