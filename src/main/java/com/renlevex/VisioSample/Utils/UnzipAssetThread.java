/*
 * Unpacks one zip asset as an AsyncTask. The asset path given to execute() is opened, and its
 * stream is handed to ZipExtractor.unzip with the destination folder. The boolean outcome becomes
 * success() or fail() on the install helper in onPostExecute.
 */
package com.renlevex.VisioSample.Utils;

import android.content.Context;
import android.os.AsyncTask;

import com.pritalia.helper.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Unpacks a zip archive of the assets into a folder, off the UI thread, then tells the install
 * helper on the UI thread: success() when every entry is written, fail() otherwise.
 */
public class UnzipAssetThread extends AsyncTask<String, Void, Boolean> {

    private static final Logger LOGGER = Logger.getLogger(UnzipAssetThread.class);

    private final InstallHelper mInstallHelper;
    private final String mDestination;
    private final Context mContext;

    /** pDestination is the folder the archive is unpacked into. */
    public UnzipAssetThread(InstallHelper pInstallHelper, String pDestination, Context pContext) {
        mInstallHelper = pInstallHelper;
        mDestination = pDestination;
        // The application context is kept, so the task holds no reference to an activity context
        // while it runs.
        mContext = pContext.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(String... pAssetPaths) {
        try {
            InputStream lIn = mContext.getAssets().open(pAssetPaths[0]);
            try {
                // unzip throws a ZipException, which is an IOException, for an entry that would
                // escape the folder, so that case also ends in fail().
                ZipExtractor.unzip(lIn, new File(mDestination));
            } finally {
                // The asset stream is closed here because unzip never closes the stream it is
                // given.
                lIn.close();
            }
            return true;
        } catch (IOException e) {
            LOGGER.e("Map bundle " + pAssetPaths[0] + " not unpacked", e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean pDone) {
        if (pDone) {
            mInstallHelper.success();
        } else {
            mInstallHelper.fail();
        }
    }
}
