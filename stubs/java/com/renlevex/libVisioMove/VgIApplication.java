/*
 * Stand-in for the VisioMove renderer (not served by any registry): one map application (engine
 * and modules). It keeps the loaded map, places, markers and routes in memory and draws nothing.
 */
package com.renlevex.libVisioMove;

public class VgIApplication {

    private final VgIEngine mEngine;
    private final VgIModuleManager mModuleManager;

    public VgIApplication() {
        mEngine = new VgIEngine(this);
        mModuleManager = new VgIModuleManager(this);
    }

    public VgIEngine editEngine() {
        return mEngine;
    }

    public VgIModuleManager editModuleManager() {
        return mModuleManager;
    }
}
