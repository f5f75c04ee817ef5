package com.renlevex.VisioSample.Interfaces;

/**
 * Decides which layer is shown and how the camera looks at the layers; sends the layer and camera
 * events.
 */
public interface VgMyLayerAndCameraHandler {

    /** True while all layers are shown stacked, false while one layer is shown in detail. */
    boolean isGlobalView();

    /** Name of the layer that has the focus. */
    String getFocusedLayerName();
}
