/*
 * The url, destination, id and listener are fixed at construction. Method, body and headers are
 * optional and set before the request is handed to Downloader, which reads them on a worker
 * thread.
 */
package com.pritalia.downloader;

import java.util.Map;

/**
 * A download to run through Downloader: the answer of url is written to destinationPath, then the
 * listener is told how it went.
 */
public class DownloaderRequest {

    /**
     * Called on the download thread, never on the main thread.
     */
    public interface DownloadStateListener {
        /**
         * A new answer was written to the destination.
         */
        void elementDownloaded(int targetUniqueId, String fileContent);

        /**
         * The server answered that the copy at the destination is still current.
         */
        void elementNotChangedSinceLastDL(int targetUniqueId, String fileContentCached);

        /**
         * The download failed; the destination keeps its previous content, null if there is none.
         */
        void elementFailed(int targetUniqueId, String fileContentCached);
    }

    private final String mUrl;
    /**
     * Also the cache: its previous content is what the listener gets back on failure or 304, and
     * for GET its modification time drives If-Modified-Since.
     */
    private final String mDestinationPath;
    private final int mTargetUniqueId;
    private final DownloadStateListener mListener;
    /**
     * Downloader treats a null method as GET and upper-cases any other, so the case given here
     * does not matter.
     */
    private String mMethod = "GET";
    /**
     * Sent only for methods other than GET; a null value becomes an empty body.
     */
    private String mPostData;
    /**
     * Kept by reference. Downloader turns a Content-Type entry into the body's media type and
     * ignores any Content-Length entry.
     */
    private Map<String, String> mExtraHeaders;

    /**
     * @param targetUniqueId handed back to the listener, to tell requests apart (-1 when unused)
     */
    public DownloaderRequest(String url, String destinationPath, int targetUniqueId, DownloadStateListener listener) {
        mUrl = url;
        mDestinationPath = destinationPath;
        mTargetUniqueId = targetUniqueId;
        mListener = listener;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getDestinationPath() {
        return mDestinationPath;
    }

    public int getTargetUniqueId() {
        return mTargetUniqueId;
    }

    public DownloadStateListener getListener() {
        return mListener;
    }

    public String getMethod() {
        return mMethod;
    }

    public void setMethod(String method) {
        mMethod = method;
    }

    public String getPostData() {
        return mPostData;
    }

    public void setPostData(String postData) {
        mPostData = postData;
    }

    public Map<String, String> getExtraHeaders() {
        return mExtraHeaders;
    }

    public void setExtraHeaders(Map<String, String> extraHeaders) {
        mExtraHeaders = extraHeaders;
    }
}
