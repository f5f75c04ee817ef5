/*
 * Stand-in for the VisioMove renderer (not served by any registry): reference to a navigation.
 */
package com.renlevex.libVisioMove;

public class VgINavigationConstRefPtr {

    private VgINavigation mNavigation;

    VgINavigationConstRefPtr(VgINavigation pNavigation) {
        mNavigation = pNavigation;
    }

    public boolean isValid() {
        return mNavigation != null;
    }

    public VgINavigation get() {
        return mNavigation;
    }

    public void set(VgINavigation pNavigation) {
        mNavigation = pNavigation;
    }

    public long getNumInstructions() {
        return mNavigation.getNumInstructions();
    }

    public VgINavigationInstructionConstRefPtr getInstruction(long pIndex) {
        return mNavigation.getInstruction(pIndex);
    }
}
