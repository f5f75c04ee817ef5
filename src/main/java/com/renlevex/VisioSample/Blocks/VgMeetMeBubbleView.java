/*
 * Implements the anchored-display and layer/camera listener interfaces with empty bodies, so it
 * displays nothing and ignores every floor and view change. isVisible always reports false.
 */
package com.renlevex.VisioSample.Blocks;

import com.renlevex.VisioSample.Interfaces.VgMyAnchoredDisplay;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraHandler;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener;
import com.renlevex.libVisioMove.VgPosition;

@Deprecated
public class VgMeetMeBubbleView implements VgMyAnchoredDisplay, VgMyLayerAndCameraListener {


    /**
     * Holds no state, so there is nothing to initialise.
     */
    public VgMeetMeBubbleView() {

    }

    /**
     * @see VgMyAnchoredDisplay
     */
    @Override
    public void show() {

    }

    /**
     * @see VgMyAnchoredDisplay
     */
    @Override
    public void hide() {

    }

    /**
     * @see VgMyAnchoredDisplay
     */
    @Override
    public boolean isVisible() {

        // Always false, matching show() doing nothing.
        return false;
    }

    /**
     * @see com.renlevex.VisioSample.Interfaces.VgMyAnchoredDisplay#setAnchorPosition(String,
     * VgPosition)
     */
    @Override
    public void setAnchorPosition(final String pCustomerId, final VgPosition pPosition) {

    }

    /**
     * Nothing is allocated, so there is nothing to release.
     */
    @Override
    public void release() {
    }

    /**
     * @see com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener
     */
    @Override
    public void layerWillChangeFrom(final VgMyLayerAndCameraHandler pSender,
                                    final String pFloorFrom,
                                    final String pFloorTo) {

    }

    /**
     * @see com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener
     */
    @Override
    public void layerChangedTo(final VgMyLayerAndCameraHandler pSender,
                               final String pFloorFrom,
                               final String pFloorTo) {

    }

    /**
     * @see com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener
     */
    @Override
    public void viewWillChange(final VgMyLayerAndCameraHandler pSender, final boolean pDoesChangeFromGlobalToDetailed) {

    }

    /**
     * @see com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener
     */
    @Override
    public void viewDidChange(final VgMyLayerAndCameraHandler pSender, final boolean pDoesChangeFromGlobalToDetailed) {

    }


}
