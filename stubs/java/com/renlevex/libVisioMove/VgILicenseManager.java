/*
 * Stand-in for the VisioMove renderer (not served by any registry): reports the renderer's version.
 */
package com.renlevex.libVisioMove;

public class VgILicenseManager {

    private static final String VERSION = "stand-in";

    VgILicenseManager() {
    }

    public String getVersion() {
        return VERSION;
    }
}
