/*
 * Callbacks come in will/did pairs. Each layer change or view switch gets the "will" call first,
 * then the matching "did" call with the same arguments. pDoesChangeFromGlobalToDetailed is true
 * when leaving the stacked view.
 */
package com.renlevex.VisioSample.Interfaces;

/**
 * Told about layer changes and switches between the global (stacked) and detailed views. The
 * "will" calls come when a change starts, the others once it is done.
 */
public interface VgMyLayerAndCameraListener {

    void layerWillChangeFrom(VgMyLayerAndCameraHandler pSender, String pLayerFrom, String pLayerTo);

    void layerChangedTo(VgMyLayerAndCameraHandler pSender, String pLayerFrom, String pLayerTo);

    void viewWillChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed);

    void viewDidChange(VgMyLayerAndCameraHandler pSender, boolean pDoesChangeFromGlobalToDetailed);
}
