/*
 * Streams a zip archive entry by entry onto disk below a target folder. Any entry whose resolved
 * path falls outside that folder is refused.
 */
package com.renlevex.VisioSample.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip archives (map bundles of the assets, downloaded maps).
 */
public final class ZipExtractor {

    private static final int BUFFER_SIZE = 8192;

    private ZipExtractor() {
    }

    /**
     * Writes every entry of the zip stream below pFolder (created as needed). An entry that would
     * land outside the folder makes the archive unreadable (ZipException).
     */
    public static void unzip(InputStream pIn, File pFolder) throws IOException {
        // The trailing separator matters: without it an entry resolving to /data/maps2/x would
        // pass the prefix check for the folder /data/maps.
        String lRoot = pFolder.getCanonicalPath() + File.separator;
        ZipInputStream lZip = new ZipInputStream(pIn);
        byte[] lBuffer = new byte[BUFFER_SIZE];
        ZipEntry lEntry;
        while ((lEntry = lZip.getNextEntry()) != null) {
            File lTarget = new File(pFolder, lEntry.getName());
            // Canonical resolution collapses ".." segments, so an entry named ../x resolves above
            // pFolder and fails this check before anything is written.
            if (!lTarget.getCanonicalPath().startsWith(lRoot)) {
                throw new ZipException("Entry outside the folder: " + lEntry.getName());
            }
            if (lEntry.isDirectory()) {
                lTarget.mkdirs();
                continue;
            }
            // Parents are created for files too, since an archive need not hold directory entries
            // before the files inside them.
            lTarget.getParentFile().mkdirs();
            OutputStream lOut = new FileOutputStream(lTarget);
            try {
                int lRead;
                // On a ZipInputStream, read returns -1 at the end of the current entry, not of the
                // archive, so each inner loop writes exactly one file.
                while ((lRead = lZip.read(lBuffer)) != -1) {
                    lOut.write(lBuffer, 0, lRead);
                }
            } finally {
                lOut.close();
            }
        }
    }
}
