/*
 * Stand-in for the VisioMove renderer (not served by any registry): loads the map file (format in
 * VgMapData) into the engine. The licence URL and secret are taken as given: licensing belongs to
 * the renderer, which is not rebuilt here.
 */
package com.renlevex.libVisioMove;

import java.io.File;

public class VgIDatabase {

    private final VgIEngine mEngine;
    private long mSecret;
    private String mLicenseUrl;

    VgIDatabase(VgIEngine pEngine) {
        mEngine = pEngine;
    }

    /**
     * Loads a map file in place of the current one. False (with the reason in the engine's last
     * error) when the file is missing or does not follow the format; the previous map is gone then.
     */
    public boolean loadConfiguration(String pConfigurationFile, long pSecret, String pLicenseUrl) {
        unloadConfiguration();
        if (pConfigurationFile == null || !new File(pConfigurationFile).isFile()) {
            mEngine.setLastError(VgErrorCode.eFileNotFound, pConfigurationFile);
            return false;
        }
        VgMapData lData;
        try {
            lData = VgMapData.parse(new File(pConfigurationFile));
        } catch (Exception e) {
            mEngine.setLastError(VgErrorCode.eInvalidConfiguration, e.getMessage());
            return false;
        }
        mSecret = pSecret;
        mLicenseUrl = pLicenseUrl;
        mEngine.mData = lData;
        mEngine.mFocusedLayer = lData.mLayers.get(0);
        mEngine.editCamera().showWholeMap();
        mEngine.setLastError(VgErrorCode.eNoError, null);
        mEngine.getApplication().editModuleManager().mMapModule.notifyMapDatabaseLoaded();
        return true;
    }

    /** Drops the map, and with its layers every point and line put on them. */
    public void unloadConfiguration() {
        mEngine.mData = null;
        mEngine.mFocusedLayer = null;
        mEngine.getApplication().editModuleManager().mMapModule.clearColors();
    }
}
