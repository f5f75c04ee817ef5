/*
 * Stand-in for the VisioMove renderer (not served by any registry): the map module. It answers
 * about the places and layers of the loaded map, keeps the colours and names given to places, and
 * tells its listeners about picked places.
 */
package com.renlevex.libVisioMove;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class VgIMapModule extends VgIModule {

    /** Height above its layer of the viewpoint a place descriptor gives, in metres. */
    private static final double PLACE_VIEW_HEIGHT = 50.0;

    private final VgIApplication mApplication;
    private final Map<String, VgPlaceColorDescriptor> mPlaceColors = new HashMap<>();
    private final List<VgIPlaceListener> mListeners = new CopyOnWriteArrayList<>();

    VgIMapModule(VgIApplication pApplication) {
        mApplication = pApplication;
    }

    private VgPlace findPlace(String pPlaceId) {
        VgMapData lData = mApplication.editEngine().mData;
        return lData != null && pPlaceId != null ? lData.mPlaces.get(pPlaceId) : null;
    }

    /** Fills the descriptor with the place's layer and a viewpoint straight above it; false for an unknown id. */
    public boolean queryPlaceDescriptor(String pPlaceId, VgPlaceDescriptor pDescriptor) {
        VgPlace lPlace = findPlace(pPlaceId);
        if (lPlace == null) {
            return false;
        }
        VgPosition lPosition = lPlace.getPosition();
        lPosition.setMZOrAltitude(lPosition.getMZOrAltitude() + PLACE_VIEW_HEIGHT);
        pDescriptor.setMViewpoint(new VgIViewPoint(lPosition, -90, 0));
        pDescriptor.setMLayerName(lPlace.mLayer.mName);
        return true;
    }

    /** Ids of the places on the named layer, in map file order; every place for a null name. */
    public VgStringVector getPlaceIds(String pLayerName) {
        VgStringVector lIds = new VgStringVector();
        VgMapData lData = mApplication.editEngine().mData;
        if (lData != null) {
            for (VgPlace lPlace : lData.mPlaces.values()) {
                if (pLayerName == null || lPlace.mLayer.mName.equals(pLayerName)) {
                    lIds.add(lPlace.mId);
                }
            }
        }
        return lIds;
    }

    /** Puts the place's name ("" when it has none) in pName[0]; false for an unknown id. */
    public boolean getPlaceName(String pPlaceId, String[] pName) {
        VgPlace lPlace = findPlace(pPlaceId);
        if (lPlace == null) {
            return false;
        }
        pName[0] = lPlace.mName;
        return true;
    }

    /** Names a place, in place of the name of the map file; false for an unknown id. */
    public boolean setPlaceName(String pPlaceId, String pName) {
        VgPlace lPlace = findPlace(pPlaceId);
        if (lPlace == null) {
            return false;
        }
        lPlace.mName = pName != null ? pName : "";
        return true;
    }

    /** Gives the altitude range of the named layer; false for an unknown layer. */
    public boolean getHeightRangeForLayer(String pLayerName, float[] pHeightMax, float[] pHeightMin) {
        VgMapData lData = mApplication.editEngine().mData;
        VgLayer lLayer = lData != null ? lData.findLayer(pLayerName) : null;
        if (lLayer == null) {
            return false;
        }
        pHeightMax[0] = (float) lLayer.mHeightMax;
        pHeightMin[0] = (float) lLayer.mHeightMin;
        return true;
    }

    public void setPlaceColor(VgStringVector pPlaceIds, VgPlaceColorDescriptor pColor) {
        for (int i = 0; i < pPlaceIds.size(); i++) {
            setPlaceColor(pPlaceIds.get(i), pColor);
        }
    }

    /** Colours a known place; unknown ids are ignored. */
    public void setPlaceColor(String pPlaceId, VgPlaceColorDescriptor pColor) {
        if (findPlace(pPlaceId) != null) {
            mPlaceColors.put(pPlaceId, new VgPlaceColorDescriptor(pColor));
        }
    }

    public void resetPlaceColor(VgStringVector pPlaceIds) {
        for (int i = 0; i < pPlaceIds.size(); i++) {
            resetPlaceColor(pPlaceIds.get(i));
        }
    }

    public void resetPlaceColor(String pPlaceId) {
        mPlaceColors.remove(pPlaceId);
    }

    /** Adds the listener the reference points to, once. */
    public void addListener(VgIPlaceListenerRefPtr pListener) {
        if (pListener.isValid() && !mListeners.contains(pListener.get())) {
            mListeners.add(pListener.get());
        }
    }

    public void removeListener(VgIPlaceListenerRefPtr pListener) {
        mListeners.remove(pListener.get());
    }

    void notifyPlaceSelected(VgPlace pPlace) {
        for (VgIPlaceListener lListener : mListeners) {
            lListener.notifyPlaceSelected(mApplication, pPlace.mId, pPlace.getPosition());
        }
    }

    void notifyMapDatabaseLoaded() {
        for (VgIPlaceListener lListener : mListeners) {
            lListener.notifyMapDatabaseLoaded(mApplication);
        }
    }

    void clearColors() {
        mPlaceColors.clear();
    }
}
