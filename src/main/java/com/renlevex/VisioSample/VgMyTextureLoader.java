/*
 * Turns named images into engine textures and keeps named markers that point to an image by name.
 * setImage encodes any bitmap to PNG and hands the bytes to the texture manager of the surface
 * view's application. The texture is stored under the name only when it is valid. getMarker looks
 * up the marker's image at call time, so a changed or reset image affects only descriptors made
 * afterwards. release clears both maps and drops the context and the view, after which neither
 * setImage can be used.
 */
package com.renlevex.VisioSample;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.renlevex.libVisioMove.VgBinaryBuffer;
import com.renlevex.libVisioMove.VgBinaryBufferConstRefPtr;
import com.renlevex.libVisioMove.VgITextureRefPtr;
import com.renlevex.libVisioMove.VgIconMarkerDescriptor;
import com.renlevex.libVisioMove.VgMarkerDescriptorRefPtr;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Named images made into map textures, and named markers showing one of those images. A marker
 * names its image: getMarker gives a descriptor with the image set under that name at that moment.
 */
public class VgMyTextureLoader {

    /** Size given to a drawable that has no size of its own (a colour, a shape). */
    private static final int DEFAULT_IMAGE_SIZE = 64;

    private Context mContext;
    private VgMySurfaceView mSurfaceView;
    /**
     * Image name to texture; only valid textures are ever stored.
     */
    private final Map<String, VgITextureRefPtr> mImages = new HashMap<>();
    /**
     * Marker name to image name; that image need not be set yet, or at all.
     */
    private final Map<String, String> mMarkers = new HashMap<>();

    public VgMyTextureLoader(Context pContext, VgMySurfaceView pSurfaceView) {
        mContext = pContext;
        mSurfaceView = pSurfaceView;
    }

    public boolean isImageSet(String pName) {
        return mImages.containsKey(pName);
    }

    /** Sets the image from a drawable resource (a bitmap, or any drawable drawn at its size). */
    public void setImage(String pName, int pDrawableRes) {
        // decodeResource gives null for resources that are not bitmaps, such as vector or shape
        // drawables, which are then drawn onto a new bitmap.
        Bitmap lBitmap = BitmapFactory.decodeResource(mContext.getResources(), pDrawableRes);
        if (lBitmap == null) {
            Drawable lDrawable = ContextCompat.getDrawable(mContext, pDrawableRes);
            // Example: a colour drawable reports -1 for both sizes and becomes a 64 by 64 bitmap,
            // while a vector drawable of 48 by 24 pixels stays 48 by 24.
            int lWidth = lDrawable.getIntrinsicWidth() > 0 ? lDrawable.getIntrinsicWidth() : DEFAULT_IMAGE_SIZE;
            int lHeight = lDrawable.getIntrinsicHeight() > 0 ? lDrawable.getIntrinsicHeight() : DEFAULT_IMAGE_SIZE;
            // ARGB_8888 keeps the alpha channel, which the PNG encoding below keeps too.
            lBitmap = Bitmap.createBitmap(lWidth, lHeight, Bitmap.Config.ARGB_8888);
            Canvas lCanvas = new Canvas(lBitmap);
            // A drawable draws only within its bounds, which start empty, so without setBounds the
            // bitmap would stay blank.
            lDrawable.setBounds(0, 0, lWidth, lHeight);
            lDrawable.draw(lCanvas);
        }
        setImage(pName, lBitmap);
    }

    /** Sets the image from a bitmap, replacing the image set before under that name. */
    public void setImage(String pName, Bitmap pBitmap) {
        ByteArrayOutputStream lStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 does not change the result; these
        // compressed bytes are all the texture manager receives.
        pBitmap.compress(Bitmap.CompressFormat.PNG, 100, lStream);
        VgBinaryBufferConstRefPtr lBuffer = new VgBinaryBufferConstRefPtr();
        lBuffer.set(new VgBinaryBuffer(lStream.toByteArray(), false));
        VgITextureRefPtr lTexture = mSurfaceView.getApplication().editEngine().editTextureManager().createTexture(lBuffer);
        // An invalid texture is dropped, and any earlier image under that name stays in place.
        if (lTexture.isValid()) {
            mImages.put(pName, lTexture);
        }
    }

    /** The texture of the image of that name; null while none is set. */
    public VgITextureRefPtr getImage(String pName) {
        return mImages.get(pName);
    }

    public void resetImage(String pName) {
        mImages.remove(pName);
    }

    public boolean isMarkerSet(String pName) {
        return mMarkers.containsKey(pName);
    }

    /** Sets a marker showing the image of that name. */
    public void setMarker(String pMarkerName, String pImageName) {
        mMarkers.put(pMarkerName, pImageName);
    }

    public void resetMarker(String pName) {
        mMarkers.remove(pName);
    }

    /**
     * An icon marker descriptor for the marker, its icon being the marker's image (an invalid
     * texture while that image is not set); null when no marker has that name.
     */
    public VgMarkerDescriptorRefPtr getMarker(String pName) {
        if (!mMarkers.containsKey(pName)) {
            return null;
        }
        VgIconMarkerDescriptor lDescriptor = new VgIconMarkerDescriptor();
        // The image is looked up now, so this descriptor holds whatever image the name points to
        // at this call.
        VgITextureRefPtr lImage = mImages.get(mMarkers.get(pName));
        // setMIcon is skipped when the image is missing, leaving the descriptor's own default
        // icon.
        if (lImage != null) {
            lDescriptor.setMIcon(lImage);
        }
        // A new descriptor is made on every call; none are cached or shared.
        return new VgMarkerDescriptorRefPtr(lDescriptor);
    }

    public void release() {
        mImages.clear();
        mMarkers.clear();
        mContext = null;
        mSurfaceView = null;
    }
}
