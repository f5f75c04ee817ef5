/*
 * Packs a directory tree into a zip archive. zipDirectory opens the output, and addDirectory walks
 * the tree recursively, writing a folder entry before each subdirectory's contents and copying
 * each file through a buffer. Entry names are built from the prefix of the enclosing folders and
 * always use forward slashes.
 */
package com.telmeno.helpers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipHelper {

    /**
     * Copy buffer size; each directory level allocates one buffer and reuses it for every file in
     * that directory.
     */
    private static final int BUFFER_SIZE = 8192;

    private ZipHelper() {
    }

    /**
     * Writes every file under srcDir to a zip archive at outZipPath, with paths relative to srcDir
     * ("logs/a.txt" for srcDir/logs/a.txt). An existing archive is overwritten.
     *
     * @throws IOException when srcDir is not a directory or a file cannot be read or written
     */
    public static void zipDirectory(String srcDir, String outZipPath) throws IOException {
        File source = new File(srcDir);
        if (!source.isDirectory()) {
            throw new IOException("Not a directory: " + srcDir);
        }
        // FileOutputStream truncates an existing file, so the archive starts empty; it is opened
        // before the try, so if opening fails there is nothing to close.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(outZipPath));
        try {
            addDirectory(zip, source, "");
        } finally {
            // Closing the stream writes the zip's central directory, without which the archive
            // cannot be read.
            zip.close();
        }
    }

    private static void addDirectory(ZipOutputStream zip, File directory, String prefix) throws IOException {
        // listFiles gives null for a directory it cannot read, and that becomes an IOException
        // instead of silently leaving the subtree out; the listing is not sorted, so entry order
        // may differ between runs.
        File[] children = directory.listFiles();
        if (children == null) {
            throw new IOException("Cannot list " + directory);
        }
        byte[] buffer = new byte[BUFFER_SIZE];
        for (File child : children) {
            // Example: a srcDir holding logs/a.txt yields the entry "logs/" and then "logs/a.txt".
            String entryName = prefix + child.getName();
            if (child.isDirectory()) {
                // Directory entries keep empty folders in the archive.
                zip.putNextEntry(new ZipEntry(entryName + "/"));
                zip.closeEntry();
                addDirectory(zip, child, entryName + "/");
            } else {
                zip.putNextEntry(new ZipEntry(entryName));
                InputStream in = new BufferedInputStream(new FileInputStream(child));
                try {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        zip.write(buffer, 0, read);
                    }
                } finally {
                    // The input is closed even when a read or write fails; the exception then
                    // reaches zipDirectory, which still closes the archive.
                    in.close();
                }
                zip.closeEntry();
            }
        }
    }
}
