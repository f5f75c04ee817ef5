/*
 * Holds the surface view until release. When configurePlaces is called, it looks up the "Map"
 * module and writes each given label over the name of the place with that id.
 */
package com.renlevex.VisioSample.Blocks;

import android.app.Activity;

import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.VisioSample.VgMyTextureLoader;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.libVisioMove;

import java.util.Map;

/**
 * Sets what the places of the map show: the application's own labels in place of the map file's
 * names.
 */
public class VgMyPlaceConfigurationSetter {

    private VgMySurfaceView mSurfaceView;

    public VgMyPlaceConfigurationSetter(VgMySurfaceView pSurfaceView, VgMyTextureLoader pTextureLoader, Activity pActivity) {
        mSurfaceView = pSurfaceView;
    }

    /** Names each place (key: place id) with its label; ids the map does not know are skipped. */
    public void configurePlaces(Map<String, String> pLabels) {
        VgIMapModule lMapModule = libVisioMove.castToIMapModule(mSurfaceView.getApplication().editModuleManager().queryModule("Map"));
        // With no map module, no label is applied and no error is reported.
        if (lMapModule == null) {
            return;
        }
        for (Map.Entry<String, String> lLabel : pLabels.entrySet()) {
            lMapModule.setPlaceName(lLabel.getKey(), lLabel.getValue());
        }
    }

    public void release() {
        // configurePlaces reads the surface view, so it can be used only before release.
        mSurfaceView = null;
    }
}
