/*
 * Implements the synchronization broker over HTTP. Downloads return the HTTP status code, or 0
 * when no response comes back. Uploads send a regular file as is, or first zip a directory into a
 * sibling .zip file. After a successful upload, the local file that was sent is deleted. Tags are
 * flattened into an alternating key/value string array before upload.
 */
package com.telmeno.sync;

import com.telmeno.helpers.HttpHelper;
import com.telmeno.helpers.Log;
import com.telmeno.helpers.FileExtensionFilter;
import com.telmeno.helpers.ZipHelper;
import com.telmeno.naosdk.api.ISynchroBroker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class FileSyncBroker extends ISynchroBroker {
	
	/**
	 * A single helper instance is shared by every upload and download call on this broker.
	 */
	HttpHelper httpHelper = new HttpHelper(null, true);
	
	
	private String zipDirectory(String localPath) {
		// The archive is written next to the directory, so "/data/maps" gives "/data/maps.zip".
		String outZipPath = localPath + ".zip";
		try {
			ZipHelper.zipDirectory(localPath, outZipPath);			
		}
		catch (Exception e) {
			e.printStackTrace();
			// A null result tells sendFile that zipping failed.
			return null;
		}
		
		return outZipPath;
	}
	
	private boolean uploadFiles(String filePath, String remotePath, ArrayList<String> tags) {
	            	
            String[] tagsArray = tags.toArray(new String[tags.size()]);
            Response resp = httpHelper.uploadFile(filePath, remotePath, tagsArray);
            if (HttpHelper.checkHttpResponse(resp)) {
                Log.alwaysWarn(getClass().getSimpleName(), "Upload to S3: success");
                try {
                	// Only the uploaded path is deleted; when a directory was sent, that is the
                	// zip, so the source directory is kept.
                	if (!FileExtensionFilter.deleteFileByPath(filePath)) {
                		Log.alwaysWarn(getClass().getSimpleName(), "Cannot delete file: " + filePath);
                	}
                }
                catch (Exception ex) {
                	ex.printStackTrace();
                }

                // Success is reported even when the local delete fails.
                return true;
            }
            else {
                Log.alwaysWarn(getClass().getSimpleName(), "Upload to S3: fail");
            }        
            
            return false;
        
	}
	
	@Override
	public int getFile(String remotePath, String localPath) {
		return getFileIfModified(remotePath, localPath, "");
	}

	@Override
	public int getFileIfModified(String remotePath, String localPath, String lastModifiedDate) {
		Response resp = httpHelper.downloadFile(remotePath, localPath, lastModifiedDate);
		// A null response maps to 0, so callers can tell it apart from any real HTTP status.
		return (resp != null) ? resp.code() : 0;
	}  
	
	@Override
    public boolean sendFile(String filePath, String remoteTarget, HashMap<String, String> tags) {
		
	    Log.restricted(getClass().getSimpleName(), "Send file: " + filePath);
	    
	    ArrayList<String> tagsList = new ArrayList<String>();
	    // Each entry adds its key and then its value, so {"a":"1"} becomes ["a","1"]; the pairs
	    // stay adjacent, but HashMap gives no order between entries.
	    for (Map.Entry<String, String> tag : tags.entrySet()) {
	        tagsList.add(tag.getKey());
	        tagsList.add(tag.getValue());
	    }
	    
	    File file = new File(filePath);
	    
	    if (file.exists() && file.isFile()) {
	    	return uploadFiles(filePath, remoteTarget, tagsList);
	    }
	    else if (file.exists() && file.isDirectory()) {
    		// If it's a directory then compress it in a zip archive
	    	String zipFile = zipDirectory(filePath);
	    	if (zipFile == null) {
	    		Log.alwaysError(getClass().getSimpleName(), "Unable to find file to send");
                return false; // Quick exit
	    	}
	    	
	    	return uploadFiles(zipFile, remoteTarget, tagsList);
	    }
	    
	    // A path that does not exist, or is neither a file nor a directory, is not sent.
	    return false;
    }

}
