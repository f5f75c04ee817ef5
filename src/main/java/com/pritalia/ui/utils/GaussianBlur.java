/*
 * Blurs bitmaps on the CPU. render can first shrink the image so its longest side is at most the
 * max size. blur then reads the pixels into an array, builds a normalised kernel, and applies it
 * in a horizontal pass into a temp array and a vertical pass back. The size and radius fields are
 * used only by render; blur is static and BlurTransformation calls it with its own radius.
 */
package com.pritalia.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Gaussian blur done in Java on the pixels, in two passes (rows then columns). Blurring a large
 * bitmap this way is slow, so callers usually let render shrink the image first: a blurred image
 * loses nothing visible by being drawn from a small one.
 */
public class GaussianBlur {

    /**
     * Defaults are a 120 px longest side and radius 10, until the setters change them.
     */
    private int mMaxImageSize = 120;
    private int mRadius = 10;

    public GaussianBlur(Context context) {
        // The blur needs no context; the constructor keeps the callers' form.
    }

    /**
     * @param maxImageSize largest side, in pixels, of the image blurred when render scales
     */
    public void setMaxImageSize(int maxImageSize) {
        mMaxImageSize = maxImageSize;
    }

    /**
     * @param radius blur radius in pixels of the blurred image
     */
    public void setRadius(int radius) {
        mRadius = radius;
    }

    /**
     * @param scale true to shrink the image to the max image size before blurring; the result
     *              is then that small image
     * @return a new blurred bitmap, or null for a null input
     */
    public Bitmap render(Bitmap bitmap, boolean scale) {
        if (bitmap == null) {
            return null;
        }
        Bitmap source = bitmap;
        int largest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // No shrink happens when the image is already small enough, or when the max size is 0 or
        // negative.
        if (scale && largest > mMaxImageSize && mMaxImageSize > 0) {
            float ratio = (float) mMaxImageSize / largest;
            // Keeps the aspect ratio, e.g. 480x240 with max 120 gives ratio 0.25 and 120x60.
            int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
            int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
            source = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return blur(source, mRadius);
    }

    static Bitmap blur(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        // A radius of 0 or less skips both passes and returns an unblurred ARGB_8888 copy.
        if (radius > 0) {
            float[] kernel = kernel(radius);
            int[] temp = new int[pixels.length];
            // The horizontal pass writes into temp and the vertical pass reads temp back into
            // pixels, so each pass reads only finished input.
            pass(pixels, temp, width, height, kernel, radius, true);
            pass(temp, pixels, width, height, kernel, radius, false);
        }
        // The result is always a new ARGB_8888 bitmap, whatever the source config.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Normalised weights of offsets -radius..radius, sigma a third of the radius so the curve
     * is nearly zero at its ends.
     */
    private static float[] kernel(int radius) {
        // The 0.5 floor keeps sigma above zero for small radii, e.g. radius 1 gives sigma 0.5
        // instead of 0.33.
        float sigma = Math.max(radius / 3f, 0.5f);
        float[] kernel = new float[2 * radius + 1];
        float sum = 0;
        for (int i = -radius; i <= radius; i++) {
            float weight = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            kernel[i + radius] = weight;
            sum += weight;
        }
        for (int i = 0; i < kernel.length; i++) {
            // Dividing by the sum makes the weights add up to 1, so a flat area keeps its colour
            // and alpha.
            kernel[i] /= sum;
        }
        return kernel;
    }

    /**
     * One direction of the blur; edge pixels are repeated past the border.
     */
    private static void pass(int[] in, int[] out, int width, int height, float[] kernel, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                float a = 0, r = 0, g = 0, b = 0;
                for (int k = -radius; k <= radius; k++) {
                    // Clamps the index: near a border the edge pixel is counted again for every
                    // offset past it.
                    int j = Math.min(length - 1, Math.max(0, i + k));
                    int pixel = horizontal ? in[line * width + j] : in[j * width + line];
                    float weight = kernel[k + radius];
                    // >>> keeps alpha unsigned, 0 to 255; with >> an opaque pixel would give a
                    // negative alpha.
                    a += weight * (pixel >>> 24);
                    r += weight * ((pixel >> 16) & 0xFF);
                    g += weight * ((pixel >> 8) & 0xFF);
                    b += weight * (pixel & 0xFF);
                }
                int index = horizontal ? line * width + i : i * width + line;
                // Each sum mixes 0..255 values with weights adding up to 1, so every rounded
                // channel fits its 8 bits of the packed ARGB value.
                out[index] = (Math.round(a) << 24) | (Math.round(r) << 16) | (Math.round(g) << 8) | Math.round(b);
            }
        }
    }
}
