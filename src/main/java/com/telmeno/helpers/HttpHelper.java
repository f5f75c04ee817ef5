/*
 * Transfers files over HTTP with one OkHttp client. uploadFile PUTs a local file with tag headers,
 * and downloadFile GETs a URL into a local path through a temporary .part file. Both calls block,
 * so on Android they must run off the main thread. They return the response already closed, so
 * callers can read its code and headers, and they log I/O failures and return null.
 * checkHttpResponse is the success test callers apply to either result.
 */
package com.telmeno.helpers;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;

/**
 * File transfers of the SDK to and from its storage URLs (uploads are S3 style PUTs, with the tags
 * sent as x-amz-meta- headers).
 */
public class HttpHelper {

    private static final String TAG = "HttpHelper";
    /**
     * Generic binary type, used for every uploaded file whatever it contains.
     */
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    /**
     * One client for every call of this helper, so connections are pooled between calls.
     */
    private final OkHttpClient mClient;

    /**
     * @param client          the client to use, or null for a new one
     * @param followRedirects whether the new client follows redirects (ignored when a client is given)
     */
    public HttpHelper(OkHttpClient client, boolean followRedirects) {
        // followSslRedirects governs redirects between http and https, which followRedirects alone
        // does not cover.
        mClient = client != null ? client : new OkHttpClient.Builder()
                .followRedirects(followRedirects)
                .followSslRedirects(followRedirects)
                .build();
    }

    /**
     * True for a response with a 2xx code.
     */
    public static boolean checkHttpResponse(Response response) {
        // A null response, which both transfer methods return on failure, counts as failed; 304 is
        // not a 2xx code, so a not-modified download also gives false.
        return response != null && response.isSuccessful();
    }

    /**
     * PUTs the file to remotePath.
     *
     * @param tags key, value, key, value... sent as x-amz-meta-key: value headers
     * @return the response (its body already closed), or null when the file is missing or no
     * response came back
     */
    public Response uploadFile(String filePath, String remotePath, String[] tags) {
        File file = new File(filePath);
        // isFile rejects both a missing path and a directory.
        if (!file.isFile()) {
            Log.alwaysWarn(TAG, "No file to upload: " + filePath);
            return null;
        }
        Request.Builder builder = new Request.Builder()
                .url(remotePath)
                .put(RequestBody.create(OCTET_STREAM, file));
        if (tags != null) {
            // An odd last element has no value and is left out.
            for (int i = 0; i + 1 < tags.length; i += 2) {
                builder.addHeader("x-amz-meta-" + tags[i], tags[i + 1]);
            }
        }
        try {
            // A non-2xx status is still returned, not null; closing the response frees its
            // connection, and its code and headers stay readable, but its body does not.
            Response response = mClient.newCall(builder.build()).execute();
            response.close();
            return response;
        } catch (IOException | IllegalArgumentException e) {
            Log.alwaysError(TAG, "Upload of " + filePath + " failed: " + e);
            return null;
        }
    }

    /**
     * GETs remotePath into localPath. With a lastModifiedDate (an HTTP date) the server may answer
     * 304 Not Modified, and the local file is left as it is.
     *
     * @return the response (its body already consumed), or null when no response came back
     */
    public Response downloadFile(String remotePath, String localPath, String lastModifiedDate) {
        Request.Builder builder = new Request.Builder().url(remotePath).get();
        // A null or empty date sends a plain GET, so the file is always fetched.
        if (lastModifiedDate != null && !lastModifiedDate.isEmpty()) {
            builder.header("If-Modified-Since", lastModifiedDate);
        }
        Response response = null;
        try {
            response = mClient.newCall(builder.build()).execute();
            // Only 200 writes the file; 304 and every other code return the response with the
            // local file left as it was.
            if (response.code() == 200) {
                writeBody(response.body(), new File(localPath));
            }
            return response;
        } catch (IOException | IllegalArgumentException e) {
            Log.alwaysError(TAG, "Download of " + remotePath + " failed: " + e);
            return null;
        } finally {
            // This finally runs on every path, even after the return, so callers always get a
            // closed response; a failure in writeBody also ends here after the catch returns null.
            if (response != null) {
                response.close();
            }
        }
    }

    private static void writeBody(ResponseBody body, File target) throws IOException {
        File parent = target.getParentFile();
        // A parent directory that cannot be created becomes an IOException, which downloadFile
        // logs before returning null.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        // Written beside the target first, so a broken transfer never replaces a good file.
        File partial = new File(target.getPath() + ".part");
        // Okio.sink opens the file without appending, so a .part file left by an earlier transfer
        // is overwritten from the start.
        BufferedSink sink = Okio.buffer(Okio.sink(partial));
        try {
            sink.writeAll(body.source());
        } finally {
            // The sink is closed even when the copy fails; the target file is then not touched.
            sink.close();
        }
        if (!partial.renameTo(target)) {
            // renameTo does not replace an existing file on every platform.
            if (!target.delete() || !partial.renameTo(target)) {
                throw new IOException("Cannot move " + partial + " to " + target);
            }
        }
    }
}
