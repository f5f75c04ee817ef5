/*
 * Contract for a view that presents a navigation's instructions: updateWithInstruction picks the
 * navigation and the index shown, clear forgets them, and show, hide and isVisible handle
 * visibility until release.
 */
package com.renlevex.VisioSample.Interfaces;

import com.renlevex.libVisioMove.VgINavigationConstRefPtr;

/**
 * Shows the instructions of a navigation, one at a time.
 */
public interface VgMyInstructionDisplay {

    /** Shows instruction pInstructionIndex of the navigation. */
    void updateWithInstruction(VgINavigationConstRefPtr pNavigation, long pInstructionIndex);

    /** Forgets the navigation shown. */
    void clear();

    void show();

    void hide();

    boolean isVisible();

    /** Frees what the display holds; it is not used afterwards. */
    void release();
}
