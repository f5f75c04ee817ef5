/*
 * Opens a camera, shows its preview on a SurfaceHolder and passes the preview frames to a vision
 * Detector. Builder collects the requested rate, size, facing and focus mode; build creates the
 * FrameProcessor, and the private constructor makes Builder the only way in. start opens and
 * configures the camera under mCameraLock, gives it two frame buffers and starts a thread running
 * the processor. The camera thread drops frames into the processor, the processor thread hands the
 * latest one to the detector and then returns the buffer to the camera under the same lock. stop
 * ends the thread before releasing the camera, and release also releases the detector.
 */
package com.pritalia.ui.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.pritalia.helper.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Runs the camera preview and feeds its frames to a vision detector. Unlike the library's own
 * camera source it lets the caller choose the focus mode.
 */
@SuppressWarnings("deprecation")
public class CameraSource {

    /**
     * The values setFacing accepts, equal to the platform camera facing constants.
     */
    public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    public static final int CAMERA_FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    private static final Logger LOGGER = Logger.getLogger(CameraSource.class);

    private final Context mContext;
    /**
     * Guards mCamera across start, stop and the processing thread, which returns buffers to the
     * camera.
     */
    private final Object mCameraLock = new Object();
    private Camera mCamera;

    private int mFacing = CAMERA_FACING_BACK;
    /**
     * Quarter turns from 0 to 3, set in setRotation and put into every Frame.
     */
    private int mRotation;
    /**
     * The size actually used, chosen in createCamera; the buffers and every Frame use it.
     */
    private Size mPreviewSize;

    /**
     * Requested values only; createCamera picks the nearest ones the device supports.
     */
    private float mRequestedFps = 30.0f;
    private int mRequestedPreviewWidth = 1024;
    private int mRequestedPreviewHeight = 768;
    /**
     * Null leaves the device's default focus mode.
     */
    private String mFocusMode;

    private Detector<?> mDetector;
    private Thread mProcessingThread;
    private FrameProcessor mFrameProcessor;

    public static class Builder {
        private final CameraSource mCameraSource;

        public Builder(Context context, Detector<?> detector) {
            // Both arguments are checked here, so a built source always has a context and a
            // detector.
            if (context == null) {
                throw new IllegalArgumentException("No context supplied.");
            }
            if (detector == null) {
                throw new IllegalArgumentException("No detector supplied.");
            }
            mCameraSource = new CameraSource(context);
            mCameraSource.mDetector = detector;
        }

        public Builder setRequestedFps(float fps) {
            // Zero and negative rates are rejected.
            if (fps <= 0) {
                throw new IllegalArgumentException("Invalid fps: " + fps);
            }
            mCameraSource.mRequestedFps = fps;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            if (width <= 0 || height <= 0) {
                throw new IllegalArgumentException("Invalid preview size: " + width + "x" + height);
            }
            mCameraSource.mRequestedPreviewWidth = width;
            mCameraSource.mRequestedPreviewHeight = height;
            return this;
        }

        public Builder setFacing(int facing) {
            if (facing != CAMERA_FACING_BACK && facing != CAMERA_FACING_FRONT) {
                throw new IllegalArgumentException("Invalid camera: " + facing);
            }
            mCameraSource.mFacing = facing;
            return this;
        }

        public Builder setFocusMode(String focusMode) {
            mCameraSource.mFocusMode = focusMode;
            return this;
        }

        public CameraSource build() {
            // FrameProcessor is an inner class, so it is created from this source; this is the
            // only place mFrameProcessor is set.
            mCameraSource.mFrameProcessor = mCameraSource.new FrameProcessor(mCameraSource.mDetector);
            return mCameraSource;
        }
    }

    private CameraSource(Context context) {
        // The application context is kept, so the source does not hold on to an activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Stops the camera and releases the detector; the source cannot be started again.
     */
    public void release() {
        stop();
        // The detector is released only after stop has joined the processing thread, so it is not
        // released while a frame is being passed to it.
        mFrameProcessor.release();
    }

    /**
     * Opens the camera and starts the preview on the given surface and the frame processing.
     */
    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        synchronized (mCameraLock) {
            // A second start while the camera is open does nothing and returns the same source.
            if (mCamera != null) {
                return this;
            }
            // If createCamera throws, mCamera stays null and no thread is started.
            mCamera = createCamera();
            mCamera.setPreviewDisplay(surfaceHolder);
            mCamera.startPreview();

            // A new thread is made each time because a Thread cannot be started twice.
            mProcessingThread = new Thread(mFrameProcessor, "CameraSource frames");
            // Set before the thread starts, because after a stop mActive is false and run would
            // return at once.
            mFrameProcessor.setActive(true);
            mProcessingThread.start();
        }
        return this;
    }

    /**
     * Stops the preview and the frame processing and releases the camera. start() may be called
     * again afterwards.
     */
    public void stop() {
        // The processing thread takes mCameraLock to return its buffer, so it is joined before
        // the lock is taken here.
        mFrameProcessor.setActive(false);
        // Null when start was never called or the camera failed to open.
        if (mProcessingThread != null) {
            try {
                mProcessingThread.join();
            } catch (InterruptedException e) {
                LOGGER.d("frame processing thread interrupted on stop");
                // Puts back the interrupt flag for the caller.
                Thread.currentThread().interrupt();
            }
            mProcessingThread = null;
        }

        synchronized (mCameraLock) {
            if (mCamera != null) {
                mCamera.stopPreview();
                // Detaches the processor so no further frames reach it.
                mCamera.setPreviewCallbackWithBuffer(null);
                try {
                    mCamera.setPreviewDisplay(null);
                } catch (IOException e) {
                    LOGGER.e("Failed to clear camera preview", e);
                }
                mCamera.release();
                mCamera = null;
            }
        }
    }

    public Size getPreviewSize() {
        return mPreviewSize;
    }

    public int getCameraFacing() {
        return mFacing;
    }

    private Camera createCamera() throws IOException {
        // -1 when no camera has the requested facing.
        int cameraId = getIdForFacing(mFacing);
        if (cameraId == -1) {
            throw new IOException("Could not find requested camera.");
        }
        Camera camera = Camera.open(cameraId);
        if (camera == null) {
            throw new IOException("Could not open camera " + cameraId);
        }

        Camera.Parameters parameters = camera.getParameters();

        // Example: for a request of 1024x768, 1280x720 scores 256+48=304 and 800x600 scores
        // 224+168=392, so 1280x720 is chosen.
        Camera.Size previewSize = choosePreviewSize(parameters.getSupportedPreviewSizes());
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            mPreviewSize = new Size(previewSize.width, previewSize.height);
        } else {
            // With no size list, the camera's current preview size is kept and recorded.
            Camera.Size current = parameters.getPreviewSize();
            mPreviewSize = new Size(current.width, current.height);
        }

        // With no range list, the camera's own rate range is kept.
        int[] fpsRange = chooseFpsRange(parameters.getSupportedPreviewFpsRange());
        if (fpsRange != null) {
            parameters.setPreviewFpsRange(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                    fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
        // NV21 matches the format given to each Frame and the bits per pixel used to size the
        // buffers.
        parameters.setPreviewFormat(ImageFormat.NV21);

        if (mFocusMode != null) {
            List<String> focusModes = parameters.getSupportedFocusModes();
            // An unsupported mode is only logged, and the device default stays.
            if (focusModes != null && focusModes.contains(mFocusMode)) {
                parameters.setFocusMode(mFocusMode);
            } else {
                LOGGER.i("Focus mode " + mFocusMode + " is not supported on this device.");
            }
        }

        // Called before setParameters so that the rotation set on parameters is applied with the
        // rest.
        setRotation(camera, parameters, cameraId);
        camera.setParameters(parameters);

        // Two buffers: the camera fills one while the detector reads the other.
        camera.setPreviewCallbackWithBuffer(mFrameProcessor);
        // mPreviewSize must already be set above, since both buffers are sized from it.
        camera.addCallbackBuffer(createPreviewBuffer(mPreviewSize));
        camera.addCallbackBuffer(createPreviewBuffer(mPreviewSize));
        return camera;
    }

    private static int getIdForFacing(int facing) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Returns the first camera with the requested facing.
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The supported size nearest to the requested one.
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        Camera.Size selected = null;
        int minDiff = Integer.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // The sum of width and height differences; on a tie the earlier size in the list
                // is kept.
                int diff = Math.abs(size.width - mRequestedPreviewWidth) + Math.abs(size.height - mRequestedPreviewHeight);
                if (diff < minDiff) {
                    selected = size;
                    minDiff = diff;
                }
            }
        }
        return selected;
    }

    /**
     * The supported range nearest to the requested rate (ranges are in fps * 1000).
     */
    private int[] chooseFpsRange(List<int[]> ranges) {
        // Example: 30.0f gives 30000. A range of [15000, 30000] then scores 15000 and [30000,
        // 30000] scores 0, so the fixed range is chosen.
        int desired = (int) (mRequestedFps * 1000.0f);
        int[] selected = null;
        int minDiff = Integer.MAX_VALUE;
        if (ranges != null) {
            for (int[] range : ranges) {
                int diff = Math.abs(desired - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                        + Math.abs(desired - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
                if (diff < minDiff) {
                    selected = range;
                    minDiff = diff;
                }
            }
        }
        return selected;
    }

    /**
     * Turns the preview to match the screen and keeps the rotation the detector needs.
     */
    private void setRotation(Camera camera, Camera.Parameters parameters, int cameraId) {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        int rotation = windowManager.getDefaultDisplay().getRotation();
        // Turns the display rotation constant into degrees, e.g. ROTATION_90 gives 90.
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);

        int angle;
        int displayAngle;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example for the front camera: orientation 270 with the display at 90 gives angle 0
            // and displayAngle 0.
            angle = (cameraInfo.orientation + degrees) % 360;
            // the front camera preview is mirrored
            displayAngle = (360 - angle) % 360;
        } else {
            // Example for the back camera: orientation 90 with the display at 0 gives angle 90 and
            // displayAngle 90, so mRotation is 1. Adding 360 keeps the result from going negative.
            angle = (cameraInfo.orientation - degrees + 360) % 360;
            displayAngle = angle;
        }

        // Frame rotation constants count quarter turns.
        mRotation = angle / 90;
        // setDisplayOrientation turns the on-screen preview, while parameters.setRotation sets the
        // orientation recorded for captured pictures.
        camera.setDisplayOrientation(displayAngle);
        parameters.setRotation(angle);
    }

    private static byte[] createPreviewBuffer(Size previewSize) {
        int bitsPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.NV21);
        // Computed in long so a large size cannot overflow before the division.
        long sizeInBits = (long) previewSize.getHeight() * previewSize.getWidth() * bitsPerPixel;
        // Example: 1280x720 at 12 bits per pixel is 11059200 bits, which is 1382400 bytes, plus
        // one, giving 1382401.
        return new byte[(int) Math.ceil(sizeInBits / 8.0d) + 1];
    }

    /**
     * Hands the latest preview frame to the detector on its own thread. A frame that arrives while
     * the detector is busy replaces the waiting one, so the detector never falls behind.
     */
    private class FrameProcessor implements Runnable, Camera.PreviewCallback {
        /**
         * Set to null by release, after which frames are no longer passed on.
         */
        private Detector<?> mFrameDetector;
        /**
         * Frame timestamps count from the moment this processor was created.
         */
        private final long mStartTimeMillis = SystemClock.elapsedRealtime();
        /**
         * Guards mActive and the pending frame fields, which the camera thread and the processing
         * thread both use.
         */
        private final Object mLock = new Object();
        private boolean mActive = true;
        /**
         * At most one frame waits; null when none does.
         */
        private byte[] mPendingFrame;
        /**
         * Incremented for every frame that arrives, dropped ones included, so detector frame ids
         * can skip numbers.
         */
        private int mPendingFrameId;
        private long mPendingTimeMillis;

        FrameProcessor(Detector<?> detector) {
            mFrameDetector = detector;
        }

        void release() {
            if (mFrameDetector != null) {
                mFrameDetector.release();
                mFrameDetector = null;
            }
        }

        void setActive(boolean active) {
            synchronized (mLock) {
                mActive = active;
                // Wakes a waiting run loop so it sees the new state; false makes it return.
                mLock.notifyAll();
            }
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            synchronized (mLock) {
                if (mPendingFrame != null) {
                    // the waiting frame is dropped: its buffer goes back to the camera
                    camera.addCallbackBuffer(mPendingFrame);
                }
                // Runs on the camera's callback thread. The buffer now belongs to the processor
                // until it is returned to the camera.
                mPendingFrame = data;
                mPendingFrameId++;
                mPendingTimeMillis = SystemClock.elapsedRealtime() - mStartTimeMillis;
                // Wakes the processing thread waiting in run.
                mLock.notifyAll();
            }
        }

        @Override
        public void run() {
            while (true) {
                byte[] data;
                Frame frame;
                synchronized (mLock) {
                    // A loop rather than a single wait, so a wake-up with no frame and still
                    // active simply waits again.
                    while (mActive && mPendingFrame == null) {
                        try {
                            mLock.wait();
                        } catch (InterruptedException e) {
                            // An interrupt ends the thread.
                            return;
                        }
                    }
                    // Checked before taking a frame, so once stop clears mActive no more frames
                    // reach the detector.
                    if (!mActive) {
                        return;
                    }
                    data = mPendingFrame;
                    mPendingFrame = null;
                    // Built while holding the lock, so the id and timestamp belong to the same
                    // frame as data.
                    frame = new Frame.Builder()
                            .setImageData(ByteBuffer.wrap(data), mPreviewSize.getWidth(), mPreviewSize.getHeight(), ImageFormat.NV21)
                            .setId(mPendingFrameId)
                            .setTimestampMillis(mPendingTimeMillis)
                            .setRotation(mRotation)
                            .build();
                }

                // The detector runs outside mLock, so the camera thread can keep delivering and
                // replacing frames in the meantime.
                try {
                    if (mFrameDetector != null) {
                        mFrameDetector.receiveFrame(frame);
                    }
                } catch (RuntimeException e) {
                    // A failing detector is only logged, and the loop goes on to the next frame.
                    LOGGER.e("Exception thrown from the detector", e);
                } finally {
                    // The buffer goes back in finally, even after a detector error, so the camera
                    // keeps its two buffers. After stop has released the camera, mCamera is null
                    // and the buffer is simply dropped.
                    synchronized (mCameraLock) {
                        if (mCamera != null) {
                            mCamera.addCallbackBuffer(data);
                        }
                    }
                }
            }
        }
    }
}
