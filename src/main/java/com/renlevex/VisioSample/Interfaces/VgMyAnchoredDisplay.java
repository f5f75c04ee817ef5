/*
 * Contract for an on-map view tied to one place: it is placed with setAnchorPosition, toggled with
 * show and hide, and queried with isVisible until release.
 */
package com.renlevex.VisioSample.Interfaces;

import com.renlevex.libVisioMove.VgPosition;

/**
 * A view anchored to a place of the map (for instance a popup over a picked store).
 */
public interface VgMyAnchoredDisplay {

    void show();

    void hide();

    boolean isVisible();

    /** Anchors the display to the place with this id, found at this position. */
    void setAnchorPosition(String pPlaceId, VgPosition pPosition);

    /** Frees what the display holds; it is not used afterwards. */
    void release();
}
