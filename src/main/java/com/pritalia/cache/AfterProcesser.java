/*
 * Defines the step run on a finished download's cache file: doProcessing gets the file name, and
 * JSONAfterProcesser resolves it through URCache, reads the whole file as UTF-8, parses it and
 * posts the result to its callback on the main looper.
 */
package com.pritalia.cache;

import android.os.Handler;
import android.os.Looper;

import com.pritalia.datas.callback.DataCallback;
import com.pritalia.datas.parser.Parser;
import com.pritalia.helper.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Work run on a cached answer once its download has ended, whatever the outcome.
 */
public abstract class AfterProcesser {

    /**
     * @param filename the answer's file name in URCache
     */
    public abstract void doProcessing(String filename);

    /**
     * Parses the cached text answer with the given parser (which decides the format: the gift-card
     * answers are SOAP XML) and hands the result to the callback on the main thread. A missing or
     * unreadable answer gives null.
     */
    public static class JSONAfterProcesser<T> extends AfterProcesser {
        private static final Logger LOGGER = Logger.getLogger(JSONAfterProcesser.class);

        private final DataCallback<T> mCallback;
        private final Parser<T> mParser;

        public JSONAfterProcesser(DataCallback<T> callback, Parser<T> parser) {
            mCallback = callback;
            mParser = parser;
        }

        @Override
        public void doProcessing(String filename) {
            T result = null;
            File file = new File(URCache.getCachePathForFilename(filename));
            if (file.exists()) {
                try {
                    // Any exception from reading or parsing leaves result null, so the callback
                    // still fires once, with null.
                    result = mParser.parse(read(file));
                } catch (Exception e) {
                    LOGGER.e("Cannot parse " + filename, e);
                }
            }
            // Copied into a final local because the anonymous Runnable can only capture
            // effectively final variables.
            final T data = result;
            // Posted even after a failure, so dataLoaded runs once per call, on the main thread
            // whichever thread called doProcessing.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mCallback.dataLoaded(data);
                }
            });
        }

        private static String read(File file) throws IOException {
            InputStream in = new FileInputStream(file);
            try {
                // Sized from the file's length when read; the loop fills it because one read may
                // return fewer bytes than asked.
                byte[] bytes = new byte[(int) file.length()];
                int read = 0;
                while (read < bytes.length) {
                    int count = in.read(bytes, read, bytes.length - read);
                    // End of stream before the buffer is full, e.g. the file shrank: only the
                    // bytes actually read are decoded.
                    if (count < 0) {
                        break;
                    }
                    read += count;
                }
                return new String(bytes, 0, read, Charset.forName("UTF-8"));
            } finally {
                in.close();
            }
        }
    }
}
