/*
 * Draws the loaded bitmap through a colour filter onto a bitmap of the same size and config. That
 * bitmap is taken from Glide's pool when one is free.
 */
package com.pritalia.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation laying a colour over the image, e.g. a light black to darken a picture
 * behind white text. Transparent pixels stay transparent.
 */
public class ColorFilterTransformation extends BitmapTransformation {

    private int mColor;

    public ColorFilterTransformation(Context context, int color) {
        super(context);
        mColor = color;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // A bitmap can report a null config; ARGB_8888 is used then, so pool.get and createBitmap
        // always get a real config.
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = pool.get(width, height, config);
        // The pool may have no bitmap of that size and config; a new one is created instead.
        if (result == null) {
            result = Bitmap.createBitmap(width, height, config);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // SRC_ATOP paints the colour only where the source has alpha, blended by the colour's own
        // alpha, which is why transparent pixels stay transparent.
        paint.setColorFilter(new PorterDuffColorFilter(mColor, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(toTransform, 0, 0, paint);
        return result;
    }

    @Override
    public String getId() {
        // Glide caches by this id, so two colours must give two ids.
        return "ColorFilterTransformation(color=" + mColor + ")";
    }
}
