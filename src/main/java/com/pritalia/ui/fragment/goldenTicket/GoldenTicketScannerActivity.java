/*
 * Runs a back-camera preview with an EAN-13 barcode detector and finishes with the first code
 * read. The camera source is built in onCreate when the camera permission is already granted, or
 * in the permission callback otherwise. onResume starts it, onPause stops the preview and
 * onDestroy releases it. Detections arrive off the main thread and are handed to the UI thread,
 * where returnCode sets the result only once.
 */
package com.pritalia.ui.fragment.goldenTicket;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.pritalia.R;
import com.pritalia.helper.Logger;
import com.pritalia.ui.camera.CameraSource;
import com.pritalia.ui.camera.CameraSourcePreview;

import java.io.IOException;

/**
 * Scans a golden ticket's EAN-13 code with the camera and returns it to GoldenTicketFragment in
 * the "value" extra.
 */
public class GoldenTicketScannerActivity extends AppCompatActivity {

    private static final Logger LOGGER = Logger.getLogger(GoldenTicketScannerActivity.class);

    /**
     * Request code matched in onRequestPermissionsResult; results for other codes go to the
     * superclass.
     */
    private static final int REQUEST_PERMISSION_CAMERA = 100;

    private CameraSourcePreview mPreview;
    private CameraSource mCameraSource;

    /**
     * Set on the first code read, so later frames cannot answer a second time.
     */
    private boolean mCodeFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_golden_ticket_scanner);
        mPreview = (CameraSourcePreview) findViewById(R.id.golden_ticket_scanner_preview);

        // Without the permission no source is built here, so the following onResume starts nothing
        // until the permission callback builds and starts it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            createCameraSource();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_PERMISSION_CAMERA) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // An empty result array is treated as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            createCameraSource();
            startCameraSource();
        } else {
            // Nothing to scan without the camera: back to the form, which keeps its field.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCameraSource();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the preview is stopped; mCameraSource is kept so onResume can start it again.
        mPreview.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPreview.release();
    }

    private void createCameraSource() {
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.EAN_13)
                .build();
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                SparseArray<Barcode> barcodes = detections.getDetectedItems();
                // Only the first code detected in a frame is used; frames with no code are
                // ignored.
                if (barcodes.size() > 0) {
                    final String value = barcodes.valueAt(0).displayValue;
                    // Detections arrive on the camera's processing thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            returnCode(value);
                        }
                    });
                }
            }
        });
        // This is only logged; the camera source is built either way.
        if (!barcodeDetector.isOperational()) {
            LOGGER.w("Barcode detector is not operational yet");
        }

        // Requests a 1024 by 768 preview at 15 frames per second from the back camera with
        // continuous-picture focus; the detector configured above receives its frames.
        mCameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1024, 768)
                .setRequestedFps(15.0f)
                .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                .build();
    }

    private void startCameraSource() {
        // A null source means none has been built yet or a start failed, so the call does nothing.
        if (mCameraSource != null) {
            try {
                mPreview.start(mCameraSource);
            } catch (IOException e) {
                LOGGER.e("Unable to start camera source.", e);
                // A source that failed to start is released and dropped, so later onResume calls
                // skip it instead of retrying.
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }

    private void returnCode(String value) {
        // Several frames can be queued before finish takes effect, so a second code, or one that
        // arrives while the activity is finishing, is ignored.
        if (mCodeFound || isFinishing()) {
            return;
        }
        mCodeFound = true;
        Intent data = new Intent();
        // The value is the detector's displayValue, which is the code as text.
        data.putExtra("value", value);
        setResult(RESULT_OK, data);
        finish();
    }
}
