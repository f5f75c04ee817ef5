/*
 * Stand-in for the NAO indoor positioning core (a native, device-backed SDK no registry serves):
 * the platform side it uses to download and upload files.
 */
package com.telmeno.naosdk.api;

import java.util.HashMap;

public abstract class ISynchroBroker {

    /** @return the HTTP status, 0 when no response came back */
    public abstract int getFile(String remotePath, String localPath);

    /** @return the HTTP status, 0 when no response came back */
    public abstract int getFileIfModified(String remotePath, String localPath, String lastModifiedDate);

    public abstract boolean sendFile(String filePath, String remoteTarget, HashMap<String, String> tags);
}
