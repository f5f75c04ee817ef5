/*
 * Stand-in for the VisioMove renderer (not served by any registry): base type of the modules.
 */
package com.renlevex.libVisioMove;

public abstract class VgIModule {

    VgIModule() {
    }
}
