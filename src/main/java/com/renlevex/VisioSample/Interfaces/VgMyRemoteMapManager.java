/*
 * Declares how newer maps are fetched from a server. A caller fills a configuration with the
 * server, hash, index file name and callback, then calls list(). It picks an entry from the parser
 * handed to listFinished and passes it to downloadMap(). Once mapDownloadFinished reports
 * eSuccess, it looks up the map's configuration path by its id. Both operations answer later
 * through the same callback, so release() comes last, after which nothing more is reported.
 */
package com.renlevex.VisioSample.Interfaces;

import com.renlevex.VisioSample.Blocks.VgMyMapManagerListParser;

/**
 * Finds and downloads newer maps from a map server. A server keeps, for each hash, an index file
 * listing its maps; each map is a zip archive holding its configuration file.
 */
public interface VgMyRemoteMapManager {

    /**
     * Asks the server for its list of maps; the answer comes to the callback's listFinished.
     * False when the request cannot be made (incomplete configuration).
     */
    boolean list();

    /** Downloads and unpacks a listed map; the outcome comes to the callback's mapDownloadFinished. */
    void downloadMap(VgMyMapManagerListParser.Entry pEntry);

    /** Path of the configuration file of a downloaded map, "" when there is none. */
    String getLocalConfigPathForMap(String pMapId);

    /** Stops reporting to the callback; the manager is not used afterwards. */
    void release();

    /**
     * Where the maps are and whom to tell.
     */
    class VgMyRemoteMapManagerConfig {
        /** Address of the map server. */
        public String mServerURL;
        /** Hash naming the server folder of this application's maps. */
        public String mHash;
        /** Name of the index file listing the maps in that folder. */
        public String mHashSlotIndexFilename;
        /**
         * The one receiver of both outcomes, for every list() and downloadMap() made with this
         * configuration.
         */
        public VgMyRemoteMapManagerCallback mCallback;
    }

    /**
     * Told, on the UI thread, the outcome of list() and downloadMap().
     */
    interface VgMyRemoteMapManagerCallback {

        enum ErrorCode {
            eSuccess,
            /** The server could not be reached or did not answer with the file. */
            eNetworkError,
            /** The file received could not be read as a list or a map archive. */
            eInvalidData
        }

        /**
         * pRemoteMapManager says which manager answered, so one callback object can serve more
         * than one manager.
         */
        void listFinished(VgMyRemoteMapManager pRemoteMapManager, ErrorCode pErrorCode, VgMyMapManagerListParser pListParser);

        /**
         * pMapId is the id to pass to getLocalConfigPathForMap once the download has succeeded.
         */
        void mapDownloadFinished(VgMyRemoteMapManager pRemoteMapManager, ErrorCode pErrorCode, String pMapId);
    }
}
