/*
 * Stand-in for the VisioMove renderer (not served by any registry): the modules of an application
 * ("Map", "Routing", "Navigation"), each there while a map is loaded.
 */
package com.renlevex.libVisioMove;

public class VgIModuleManager {

    private final VgIApplication mApplication;
    final VgIMapModule mMapModule;
    private final VgIRoutingModule mRoutingModule;
    private final VgINavigationModule mNavigationModule;

    VgIModuleManager(VgIApplication pApplication) {
        mApplication = pApplication;
        mMapModule = new VgIMapModule(pApplication);
        mRoutingModule = new VgIRoutingModule(pApplication);
        mNavigationModule = new VgINavigationModule();
    }

    /** The named module, or null when it is unknown or no map is loaded. */
    public VgIModule queryModule(String pName) {
        if (mApplication.editEngine().mData == null) {
            return null;
        }
        if ("Map".equals(pName)) {
            return mMapModule;
        }
        if ("Routing".equals(pName)) {
            return mRoutingModule;
        }
        if ("Navigation".equals(pName)) {
            return mNavigationModule;
        }
        return null;
    }
}
