/*
 * list() and downloadMap() build a URL from the configured server and hash, then do the network
 * and file work on a new thread. deliver() posts the outcome to the main thread and runs the
 * callback only if the manager is not released and the owner fragment is still added. list() reads
 * the whole index into memory and passes a parser to listFinished. downloadMap() stores the
 * archive in the temp directory, unzips it into a fresh map folder and reports through
 * mapDownloadFinished. release() only sets a flag: running threads finish, but their results are
 * dropped.
 */
package com.renlevex.VisioSample.Blocks;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.pritalia.helper.Logger;
import com.renlevex.VisioSample.Interfaces.VgMyRemoteMapManager;
import com.renlevex.VisioSample.Utils.ZipExtractor;
import com.renlevex.libVisioMove.VgIApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipException;

/**
 * Talks to the map server over HTTP. Server layout, under mServerURL: "<hash>/<index file>" lists
 * the maps (see VgMyMapManagerListParser), "<hash>/<map id>.zip" holds each map, the map id being
 * "<name>_<version>". Downloads are unpacked under "<storage>/RemoteMaps/<map id>". Requests run on
 * their own thread; outcomes reach the callback on the UI thread, while the owner fragment is added.
 */
public class VgMyRemoteMapManagerImpl implements VgMyRemoteMapManager {

    private static final Logger LOGGER = Logger.getLogger(VgMyRemoteMapManagerImpl.class);
    private static final String MAPS_FOLDER = "RemoteMaps";
    private static final int TIMEOUT_MS = 15000;
    private static final int BUFFER_SIZE = 8192;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Fragment mOwner;
    private final VgIApplication mApplication;
    private final VgMyRemoteMapManagerConfig mConfig;
    private final File mStorageDir;
    private final File mTempDir;
    /**
     * volatile, so that a value written on one thread is seen by the worker and UI threads that
     * read it.
     */
    private volatile boolean mReleased;

    /** An empty storage path falls back to the app's files, an empty temp path to the storage. */
    public VgMyRemoteMapManagerImpl(Fragment pOwner, VgIApplication pApplication, VgMyRemoteMapManagerConfig pConfig,
                                    String pStoragePath, String pTempPath) {
        mOwner = pOwner;
        mApplication = pApplication;
        mConfig = pConfig;
        // With no storage path, the fragment must already be attached here, because getActivity()
        // is used.
        mStorageDir = isEmpty(pStoragePath) ? pOwner.getActivity().getFilesDir() : new File(pStoragePath);
        mTempDir = isEmpty(pTempPath) ? mStorageDir : new File(pTempPath);
    }

    private static boolean isEmpty(String pValue) {
        return pValue == null || pValue.isEmpty();
    }

    private String folderUrl() {
        // Drops one trailing slash so the joined URL has a single separator; for example, server
        // "…/maps/" and hash "abc" give "…/maps/abc".
        String lServer = mConfig.mServerURL.endsWith("/")
                ? mConfig.mServerURL.substring(0, mConfig.mServerURL.length() - 1) : mConfig.mServerURL;
        return lServer + "/" + mConfig.mHash;
    }

    @Override
    public boolean list() {
        // Returns false, starting no thread and never calling back, when released or when a
        // required setting is missing.
        if (mReleased || isEmpty(mConfig.mServerURL) || isEmpty(mConfig.mHash)
                || isEmpty(mConfig.mHashSlotIndexFilename) || mConfig.mCallback == null) {
            return false;
        }
        // The renderer version goes along so that a server can list only the maps it can read.
        final String lUrl;
        try {
            // URLEncoder.encode with a charset name declares UnsupportedEncodingException, an
            // IOException, which is why this call is inside the try.
            lUrl = folderUrl() + "/" + mConfig.mHashSlotIndexFilename + "?sdk="
                    + URLEncoder.encode(mApplication.editEngine().editLicenseManager().getVersion(), "UTF-8");
        } catch (IOException e) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                VgMyMapManagerListParser lParser;
                VgMyRemoteMapManagerCallback.ErrorCode lErrorCode;
                try {
                    ByteArrayOutputStream lIndex = new ByteArrayOutputStream();
                    download(lUrl, lIndex);
                    lParser = new VgMyMapManagerListParser(new String(lIndex.toByteArray(), StandardCharsets.UTF_8));
                    // A download that succeeds but has no readable "maps" array is reported as
                    // invalid data, still with the parser attached.
                    lErrorCode = lParser.isValid() ? VgMyRemoteMapManagerCallback.ErrorCode.eSuccess
                            : VgMyRemoteMapManagerCallback.ErrorCode.eInvalidData;
                } catch (IOException e) {
                    LOGGER.e("Map list not received from " + lUrl, e);
                    // On failure, the callback still gets a parser: an invalid one that is already
                    // finished, never null.
                    lParser = new VgMyMapManagerListParser(null);
                    lErrorCode = VgMyRemoteMapManagerCallback.ErrorCode.eNetworkError;
                }
                final VgMyMapManagerListParser lResult = lParser;
                final VgMyRemoteMapManagerCallback.ErrorCode lCode = lErrorCode;
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        mConfig.mCallback.listFinished(VgMyRemoteMapManagerImpl.this, lCode, lResult);
                    }
                });
            }
        }, "VgMyRemoteMapManager-list").start();
        return true;
    }

    /** Map id of an entry, made safe as a file name. */
    private static String mapId(VgMyMapManagerListParser.Entry pEntry) {
        // For example, name "Mall A" and version "1.2" give "Mall_A_1.2"; different entries can
        // end up with the same id.
        return (pEntry.mName + "_" + pEntry.mVersion).replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private File mapDir(String pMapId) {
        return new File(new File(mStorageDir, MAPS_FOLDER), pMapId);
    }

    @Override
    public void downloadMap(VgMyMapManagerListParser.Entry pEntry) {
        final String lMapId = mapId(pEntry);
        // The server's archive name and the local folder share this cleaned id, so the server's
        // zip names must match it.
        final String lUrl = folderUrl() + "/" + lMapId + ".zip";
        new Thread(new Runnable() {
            @Override
            public void run() {
                VgMyRemoteMapManagerCallback.ErrorCode lErrorCode = VgMyRemoteMapManagerCallback.ErrorCode.eSuccess;
                File lArchive = new File(mTempDir, lMapId + ".zip");
                try {
                    mTempDir.mkdirs();
                    OutputStream lOut = new FileOutputStream(lArchive);
                    try {
                        download(lUrl, lOut);
                    } finally {
                        // Closed before unzipping, so the whole archive is on disk when it is read
                        // back.
                        lOut.close();
                    }
                    File lDir = mapDir(lMapId);
                    // Any earlier folder for this id is removed first, so old files do not mix
                    // with the new ones; if the unzip then fails, the old folder is already gone.
                    deleteRecursive(lDir);
                    InputStream lIn = new FileInputStream(lArchive);
                    try {
                        ZipExtractor.unzip(lIn, lDir);
                    } finally {
                        lIn.close();
                    }
                    // An archive that unpacks without any vg_config.xml or vg_config.vge counts as
                    // invalid data, even though it downloaded.
                    if (getLocalConfigPathForMap(lMapId).isEmpty()) {
                        LOGGER.e("Map " + lMapId + " holds no configuration file");
                        lErrorCode = VgMyRemoteMapManagerCallback.ErrorCode.eInvalidData;
                    }
                } catch (ZipException e) {
                    LOGGER.e("Map " + lMapId + " is not a readable archive", e);
                    lErrorCode = VgMyRemoteMapManagerCallback.ErrorCode.eInvalidData;
                } catch (IOException e) {
                    LOGGER.e("Map " + lMapId + " not downloaded from " + lUrl, e);
                    lErrorCode = VgMyRemoteMapManagerCallback.ErrorCode.eNetworkError;
                } finally {
                    // Deleted in every outcome, so the temp directory keeps only downloads still
                    // in progress.
                    lArchive.delete();
                }
                final VgMyRemoteMapManagerCallback.ErrorCode lCode = lErrorCode;
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        mConfig.mCallback.mapDownloadFinished(VgMyRemoteMapManagerImpl.this, lCode, lMapId);
                    }
                });
            }
        }, "VgMyRemoteMapManager-download").start();
    }

    @Override
    public String getLocalConfigPathForMap(String pMapId) {
        File lDir = mapDir(pMapId);
        // The whole tree is searched for vg_config.xml before any vg_config.vge is looked for; ""
        // rather than null means none was found, which downloadMap tests with isEmpty.
        File lConfig = findFile(lDir, "vg_config.xml");
        if (lConfig == null) {
            lConfig = findFile(lDir, "vg_config.vge");
        }
        return lConfig != null ? lConfig.getAbsolutePath() : "";
    }

    /** First file below pFile whose name contains pName, depth first. */
    private static File findFile(File pFile, String pName) {
        if (pFile.isFile()) {
            return pFile.getName().contains(pName) ? pFile : null;
        }
        File[] lChildren = pFile.listFiles();
        if (lChildren != null) {
            for (File lChild : lChildren) {
                File lFound = findFile(lChild, pName);
                if (lFound != null) {
                    return lFound;
                }
            }
        }
        return null;
    }

    private static void deleteRecursive(File pFile) {
        // listFiles is null for plain files and for missing paths, which ends the recursion there;
        // the result of delete() is not checked.
        File[] lChildren = pFile.listFiles();
        if (lChildren != null) {
            for (File lChild : lChildren) {
                deleteRecursive(lChild);
            }
        }
        pFile.delete();
    }

    /** Copies the body of a GET answered 200 into pOut. */
    private static void download(String pUrl, OutputStream pOut) throws IOException {
        HttpURLConnection lConnection = (HttpURLConnection) new URL(pUrl).openConnection();
        try {
            lConnection.setConnectTimeout(TIMEOUT_MS);
            lConnection.setReadTimeout(TIMEOUT_MS);
            // getResponseCode sends the request; any final status other than 200 becomes an
            // IOException that carries the status and the URL.
            int lStatus = lConnection.getResponseCode();
            if (lStatus != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + lStatus + " for " + pUrl);
            }
            InputStream lIn = lConnection.getInputStream();
            try {
                byte[] lBuffer = new byte[BUFFER_SIZE];
                int lRead;
                // pOut is not closed here; the caller owns it.
                while ((lRead = lIn.read(lBuffer)) != -1) {
                    pOut.write(lBuffer, 0, lRead);
                }
            } finally {
                lIn.close();
            }
        } finally {
            lConnection.disconnect();
        }
    }

    /** Runs the callback call on the UI thread, unless released meanwhile or the owner has gone. */
    private void deliver(final Runnable pCall) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the post runs, not when it is queued, so a release or a detach in
                // between drops the result.
                if (!mReleased && mConfig.mCallback != null && mOwner.isAdded()) {
                    pCall.run();
                }
            }
        });
    }

    @Override
    public void release() {
        // Running threads keep going and files stay on disk; later list() calls return false, and
        // pending results are dropped in deliver.
        mReleased = true;
    }
}
