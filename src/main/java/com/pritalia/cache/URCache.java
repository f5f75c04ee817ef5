/*
 * Keeps the app's file cache: download answers as files under the cache directory, with
 * convertUrlToPath to turn a URL into a file name, and a map of objects loaded once from the files
 * directory. The state sits in static fields changed only under the class lock; init fills them
 * once, and each entry point goes through ensureInit, so use before any init falls back on the
 * application instance. putObject only marks the map dirty, and nothing reaches disk until
 * saveCache runs.
 */
package com.pritalia.cache;

import android.app.Activity;
import android.content.Context;

import com.pritalia.URApplication;
import com.pritalia.downloader.Downloader;
import com.pritalia.helper.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * The app's file cache: downloaded answers, one file each in the cache dir, and a small store of
 * objects (e.g. the saved gift-card numbers) kept in the files dir, so the system never purges
 * it.
 */
public final class URCache {
    private static final Logger LOGGER = Logger.getLogger(URCache.class);
    private static final String CACHE_DIR = "urcache";
    private static final String OBJECTS_FILE = "urcache_objects";

    private static File sCacheDir;
    private static File sObjectsFile;
    private static HashMap<String, Object> sObjects;
    private static boolean sDirty;

    private URCache() {
    }

    public static synchronized void init(Context context) {
        // Only the first call sets anything up; later calls, whatever the context, keep the first
        // directories and map.
        if (sCacheDir != null) {
            return;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sCacheDir = new File(appContext.getCacheDir(), CACHE_DIR);
        if (!sCacheDir.exists() && !sCacheDir.mkdirs()) {
            // A failed mkdirs is only logged; init still completes and the object store still
            // loads.
            LOGGER.w("Cannot create " + sCacheDir);
        }
        sObjectsFile = new File(appContext.getFilesDir(), OBJECTS_FILE);
        sObjects = loadObjects(sObjectsFile);
    }

    /**
     * Screens read the store before any download has set the cache up, so it sets itself up from
     * the application.
     */
    private static synchronized boolean ensureInit() {
        // With no application instance yet, nothing is set up and false comes back, so getObject
        // gives null and putObject drops the value.
        if (sCacheDir == null && URApplication.getInstance() != null) {
            init(URApplication.getInstance());
        }
        return sCacheDir != null;
    }

    /**
     * A file name made from a URL: every character that is not a letter, digit, dot, dash or
     * underscore becomes an underscore.
     */
    public static String convertUrlToPath(String url) {
        return url.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    public static String getCachePathForFilename(String filename) {
        ensureInit();
        // With no directory set up, a null parent makes File resolve the name alone, relative to
        // the working directory.
        return new File(sCacheDir, filename).getAbsolutePath();
    }

    public static synchronized Object getObject(String key) {
        if (!ensureInit()) {
            return null;
        }
        // Returns the stored instance itself; changing it in place does not mark the store dirty,
        // so saveCache skips writing until some putObject does.
        return sObjects.get(key);
    }

    /**
     * The value must be Serializable to outlive the process; it is written by saveCache.
     */
    public static synchronized void putObject(String key, Object value) {
        if (!ensureInit()) {
            LOGGER.w("No cache to keep " + key);
            return;
        }
        sObjects.put(key, value);
        sDirty = true;
    }

    /**
     * Writes the object store if it changed since the last save.
     */
    public static synchronized void saveCache() {
        if (!sDirty || sObjectsFile == null) {
            return;
        }
        // Written to a ".part" file and renamed over the real one, so a failed write leaves the
        // last saved store in place.
        File temp = new File(sObjectsFile.getPath() + ".part");
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(temp));
            out.writeObject(sObjects);
            out.close();
            out = null;
            if (!temp.renameTo(sObjectsFile)) {
                throw new IOException("Cannot write " + sObjectsFile);
            }
            // Cleared only after the rename succeeded; on any failure the store stays dirty and
            // the next saveCache tries again.
            sDirty = false;
        } catch (IOException e) {
            LOGGER.e("Cannot save the cache", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LOGGER.w("Cannot close " + temp);
                }
            }
        }
    }

    /**
     * Once the activity is going away, the downloads it started still fill the cache but no longer
     * call back into it. Fragments stop each time another screen replaces them, and that screen may
     * already have started its own downloads from the same activity, so nothing is dropped before.
     */
    public static void removeDownloadListener(Context context) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            Downloader.removeListeners(context);
        }
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, Object> loadObjects(File file) {
        if (file.exists()) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                return (HashMap<String, Object>) in.readObject();
            } catch (IOException | ClassNotFoundException | ClassCastException e) {
                LOGGER.e("Cannot read the cache, starting empty", e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        LOGGER.w("Cannot close " + file);
                    }
                }
            }
        }
        return new HashMap<>();
    }
}
