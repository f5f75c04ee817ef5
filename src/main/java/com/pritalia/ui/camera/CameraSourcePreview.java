/*
 * Shows a CameraSource's preview on its one SurfaceView child. The camera is started only when two
 * flags are both set: start sets one when it gets a source, and the surface callback sets the
 * other when the surface is created. Each of these, and onLayout, calls startIfReady, so whichever
 * comes last starts the camera. onLayout also sizes the surface to cover the whole view at the
 * preview's ratio, centered, with the overflow cropped.
 */
package com.pritalia.ui.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.common.images.Size;
import com.pritalia.helper.Logger;

import java.io.IOException;

/**
 * Shows the preview of a CameraSource. The camera starts once both the source is given and the
 * surface exists, whichever comes last.
 */
public class CameraSourcePreview extends ViewGroup {

    private static final Logger LOGGER = Logger.getLogger(CameraSourcePreview.class);

    private final SurfaceView mSurfaceView;
    /**
     * Set by start when it stores a non-null source, and cleared once the camera has started, so a
     * later layout or surface creation does not start it again.
     */
    private boolean mStartRequested;
    /**
     * True between surfaceCreated and surfaceDestroyed; the holder is passed to the camera only
     * while it is true.
     */
    private boolean mSurfaceAvailable;
    private CameraSource mCameraSource;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStartRequested = false;
        mSurfaceAvailable = false;

        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(mSurfaceView);
    }

    /**
     * A null source first stops the current one and then replaces it, so nothing is left to start.
     * An IOException from CameraSource.start reaches the caller only when the surface already
     * exists; otherwise the camera starts later from the surface callback or onLayout, which log
     * such failures.
     */
    public void start(CameraSource cameraSource) throws IOException {
        if (cameraSource == null) {
            stop();
        }

        mCameraSource = cameraSource;

        if (mCameraSource != null) {
            mStartRequested = true;
            startIfReady();
        }
    }

    public void stop() {
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    /**
     * Frees the camera and forgets the source, so starting again needs a new CameraSource.
     */
    public void release() {
        if (mCameraSource != null) {
            mCameraSource.release();
            mCameraSource = null;
        }
    }

    private void startIfReady() throws IOException {
        if (mStartRequested && mSurfaceAvailable) {
            mCameraSource.start(mSurfaceView.getHolder());
            mStartRequested = false;
            // the preview size is known only once the camera is open
            requestLayout();
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            mSurfaceAvailable = true;
            // Surface callbacks cannot throw the checked IOException, so start failures are logged
            // here, including a missing camera permission, which arrives as SecurityException.
            try {
                startIfReady();
            } catch (SecurityException e) {
                LOGGER.e("Do not have permission to start the camera", e);
            } catch (IOException e) {
                LOGGER.e("Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            mSurfaceAvailable = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }

    /**
     * Fills the view's width with the preview at its aspect ratio, cropping the height if needed.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Fallback ratio used until the source reports a preview size.
        int previewWidth = 320;
        int previewHeight = 240;
        if (mCameraSource != null) {
            Size size = mCameraSource.getPreviewSize();
            if (size != null) {
                previewWidth = size.getWidth();
                previewHeight = size.getHeight();
            }
        }

        // In portrait the camera image is turned a quarter, so width and height swap.
        if (isPortraitMode()) {
            int tmp = previewWidth;
            previewWidth = previewHeight;
            previewHeight = tmp;
        }

        final int viewWidth = right - left;
        final int viewHeight = bottom - top;

        // Example in portrait, with a 1080x1920 view and a 640x480 preview swapped to 480x640:
        // fitting the width gives 1080 / 480 * 640 = 1440, which is shorter than 1920, so the
        // height is filled instead and the width becomes 1920 / 640 * 480 = 1440.
        int childWidth = viewWidth;
        int childHeight = (int) (((float) viewWidth / (float) previewWidth) * previewHeight);
        if (childHeight < viewHeight) {
            // too short: fill the height instead and crop the sides
            childHeight = viewHeight;
            childWidth = (int) (((float) viewHeight / (float) previewHeight) * previewWidth);
        }

        // Negative when the child is larger than the view, e.g. (1080 - 1440) / 2 = -180, which
        // centers the child so the view clips both sides equally.
        int childLeft = (viewWidth - childWidth) / 2;
        int childTop = (viewHeight - childHeight) / 2;
        for (int i = 0; i < getChildCount(); ++i) {
            getChildAt(i).layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        }

        // Catches a start requested before the surface and layout were ready. After the camera
        // starts, the requestLayout in startIfReady leads back here, where the cleared flag makes
        // this call do nothing.
        try {
            startIfReady();
        } catch (SecurityException e) {
            LOGGER.e("Do not have permission to start the camera", e);
        } catch (IOException e) {
            LOGGER.e("Could not start camera source.", e);
        }
    }

    /**
     * Any orientation other than landscape, including an undefined one, counts as portrait.
     */
    private boolean isPortraitMode() {
        return getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
