/*
 * Copies one asset to a file as an AsyncTask. execute() is given the asset path, and only its
 * first argument is read. doInBackground streams the asset into the destination in 8192-byte
 * chunks. onPostExecute then turns the boolean result into a success() or fail() call on the
 * install helper.
 */
package com.renlevex.VisioSample.Utils;

import android.content.Context;
import android.os.AsyncTask;

import com.pritalia.helper.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a file of the assets to a path, off the UI thread, then tells the install helper on the
 * UI thread: success() when the copy is complete, fail() otherwise.
 */
public class CopyAssetThread extends AsyncTask<String, Void, Boolean> {

    private static final Logger LOGGER = Logger.getLogger(CopyAssetThread.class);
    private static final int BUFFER_SIZE = 8192;

    private final InstallHelper mInstallHelper;
    private final String mDestination;
    private final Context mContext;

    /** pDestination is the path of the copy (its folders are created as needed). */
    public CopyAssetThread(InstallHelper pInstallHelper, String pDestination, Context pContext) {
        mInstallHelper = pInstallHelper;
        mDestination = pDestination;
        // Keeps the application context rather than the given one, so a running copy holds no
        // reference to an activity context.
        mContext = pContext.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(String... pAssetPaths) {
        File lTarget = new File(mDestination);
        // Parent folders must exist before FileOutputStream opens the file; the result of mkdirs
        // is ignored, so a folder that cannot be made shows up as an IOException from that open.
        lTarget.getParentFile().mkdirs();
        try {
            InputStream lIn = mContext.getAssets().open(pAssetPaths[0]);
            try {
                // Opened only after the asset opened, so a missing asset creates no empty
                // destination file.
                OutputStream lOut = new FileOutputStream(lTarget);
                try {
                    byte[] lBuffer = new byte[BUFFER_SIZE];
                    int lRead;
                    while ((lRead = lIn.read(lBuffer)) != -1) {
                        lOut.write(lBuffer, 0, lRead);
                    }
                } finally {
                    // The nested finally blocks close the output first and then the input, even
                    // when a read or write throws.
                    lOut.close();
                }
            } finally {
                lIn.close();
            }
            // Reached only after read returned -1, that is after the whole asset has been written.
            return true;
        } catch (IOException e) {
            // Every IOException ends here, whether from opening the asset, creating the file or
            // copying, and the task then reports false.
            LOGGER.e("Map bundle " + pAssetPaths[0] + " not copied", e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean pDone) {
        // onPostExecute runs on the UI thread, so the helper is always told there, never on the
        // worker thread.
        if (pDone) {
            mInstallHelper.success();
        } else {
            mInstallHelper.fail();
        }
    }
}
