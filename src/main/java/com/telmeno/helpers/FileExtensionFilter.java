/*
 * Deletes one file given by its path and reports whether a file was actually removed.
 */
package com.telmeno.helpers;

import java.io.File;

/**
 * File clean-up for the files the SDK writes (zipped logs and data it has uploaded).
 */
public final class FileExtensionFilter {

    private FileExtensionFilter() {
    }

    /**
     * Deletes the file at that path. False when it could not be deleted; a path that does not
     * exist also gives false, as nothing was deleted.
     */
    public static boolean deleteFileByPath(String path) {
        File file = new File(path);
        // exists is checked first, so a missing path gives false without calling delete; a
        // non-empty directory also gives false, since File.delete does not remove it.
        return file.exists() && file.delete();
    }
}
