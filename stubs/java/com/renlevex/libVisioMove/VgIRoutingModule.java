/*
 * Stand-in for the VisioMove renderer (not served by any registry): the routing module. A route is
 * the shortest path over the links of the map file between each stop and the next. A place or a
 * position that has no link joins the network at the nearest linked place of its layer.
 */
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

public class VgIRoutingModule extends VgIModule {

    /** Walking cost, in metres, added for each metre of altitude climbed or descended. */
    private static final double ALTITUDE_COST_FACTOR = 3.0;

    private final VgIApplication mApplication;

    VgIRoutingModule(VgIApplication pApplication) {
        mApplication = pApplication;
    }

    /** A stop placed on the map: where it is, and the linked place it joins the network at. */
    private static final class Anchor {
        VgPosition mPosition;
        VgLayer mLayer;
        String mPlaceId;
        String mNodeId;
    }

    /** Computes the route through the request's stops into pRoute (invalid unless eSuccess). */
    public VgRouteRequestStatus computeRoute(VgRouteRequest pRequest, VgIRouteRefPtr pRoute) {
        pRoute.set(null);
        VgMapData lData = mApplication.editEngine().mData;
        if (lData == null || pRequest.mStops.size() < 2) {
            return VgRouteRequestStatus.eInvalidRequest;
        }
        List<Anchor> lAnchors = new ArrayList<>();
        for (VgRouteRequest.Stop lStop : pRequest.mStops) {
            Anchor lAnchor = anchor(lData, lStop);
            if (lAnchor == null) {
                return VgRouteRequestStatus.eInvalidRequest;
            }
            lAnchors.add(lAnchor);
        }

        VgIRoute lRoute = new VgIRoute();
        lRoute.add(lAnchors.get(0).mPosition, lAnchors.get(0).mLayer, lAnchors.get(0).mPlaceId, true);
        for (int i = 1; i < lAnchors.size(); i++) {
            Anchor lFrom = lAnchors.get(i - 1);
            Anchor lTo = lAnchors.get(i);
            List<String> lPath = shortestPath(lData, lFrom.mNodeId, lTo.mNodeId);
            if (lPath == null) {
                return VgRouteRequestStatus.eNoPath;
            }
            for (String lNodeId : lPath) {
                VgPlace lNode = lData.mPlaces.get(lNodeId);
                lRoute.add(lNode.getPosition(), lNode.mLayer, lNode.mId, false);
            }
            lRoute.add(lTo.mPosition, lTo.mLayer, lTo.mPlaceId, true);
        }
        pRoute.set(lRoute);
        return VgRouteRequestStatus.eSuccess;
    }

    private Anchor anchor(VgMapData pData, VgRouteRequest.Stop pStop) {
        Anchor lAnchor = new Anchor();
        if (pStop.mPlaceId != null) {
            VgPlace lPlace = pData.mPlaces.get(pStop.mPlaceId);
            if (lPlace == null) {
                return null;
            }
            lAnchor.mPosition = lPlace.getPosition();
            lAnchor.mLayer = lPlace.mLayer;
            lAnchor.mPlaceId = lPlace.mId;
        } else {
            lAnchor.mLayer = pStop.mLayerName != null
                    ? pData.findLayer(pStop.mLayerName)
                    : pData.layerForAltitude(pStop.mPosition.getMZOrAltitude());
            if (lAnchor.mLayer == null) {
                return null;
            }
            lAnchor.mPosition = new VgPosition(pStop.mPosition);
            lAnchor.mPosition.setMZOrAltitude(lAnchor.mLayer.mAltitude);
            lAnchor.mPlaceId = "";
        }
        if (pStop.mPlaceId != null && pData.mLinks.containsKey(pStop.mPlaceId)) {
            lAnchor.mNodeId = pStop.mPlaceId;
        } else {
            lAnchor.mNodeId = nearestLinkedPlace(pData, lAnchor.mLayer, lAnchor.mPosition);
            if (lAnchor.mNodeId == null) {
                // Nothing linked on that layer: only a route to the very same spot can exist.
                lAnchor.mNodeId = pStop.mPlaceId;
            }
        }
        return lAnchor;
    }

    private String nearestLinkedPlace(VgMapData pData, VgLayer pLayer, VgPosition pPosition) {
        String lBestId = null;
        double lBest = Double.MAX_VALUE;
        for (String lId : pData.mLinks.keySet()) {
            VgPlace lPlace = pData.mPlaces.get(lId);
            if (lPlace.mLayer == pLayer) {
                double lDistance = VgGeo.groundDistance(pPosition.getMXOrLongitude(), pPosition.getMYOrLatitude(),
                        lPlace.mLongitude, lPlace.mLatitude);
                if (lDistance < lBest) {
                    lBest = lDistance;
                    lBestId = lId;
                }
            }
        }
        return lBestId;
    }

    private static double cost(VgPlace pFrom, VgPlace pTo) {
        return VgGeo.groundDistance(pFrom.mLongitude, pFrom.mLatitude, pTo.mLongitude, pTo.mLatitude)
                + ALTITUDE_COST_FACTOR * Math.abs(pTo.mLayer.mAltitude - pFrom.mLayer.mAltitude);
    }

    /** Dijkstra over the links; the ids from start to end both included, or null when none joins them. */
    private static List<String> shortestPath(VgMapData pData, String pStartId, String pEndId) {
        if (pStartId == null || pEndId == null) {
            return null;
        }
        if (pStartId.equals(pEndId)) {
            return Collections.singletonList(pStartId);
        }
        final Map<String, Double> lDistances = new HashMap<>();
        Map<String, String> lPrevious = new HashMap<>();
        Set<String> lDone = new HashSet<>();
        PriorityQueue<Object[]> lQueue = new PriorityQueue<>(16, (a, b) -> Double.compare((Double) a[1], (Double) b[1]));
        lDistances.put(pStartId, 0.0);
        lQueue.add(new Object[]{pStartId, 0.0});
        while (!lQueue.isEmpty()) {
            String lId = (String) lQueue.poll()[0];
            if (!lDone.add(lId)) {
                continue;
            }
            if (lId.equals(pEndId)) {
                break;
            }
            List<String> lNeighbours = pData.mLinks.get(lId);
            if (lNeighbours == null) {
                continue;
            }
            for (String lNext : lNeighbours) {
                double lDistance = lDistances.get(lId) + cost(pData.mPlaces.get(lId), pData.mPlaces.get(lNext));
                Double lKnown = lDistances.get(lNext);
                if (lKnown == null || lDistance < lKnown) {
                    lDistances.put(lNext, lDistance);
                    lPrevious.put(lNext, lId);
                    lQueue.add(new Object[]{lNext, lDistance});
                }
            }
        }
        if (!lDistances.containsKey(pEndId)) {
            return null;
        }
        List<String> lPath = new ArrayList<>();
        for (String lId = pEndId; lId != null; lId = lPrevious.get(lId)) {
            lPath.add(lId);
        }
        Collections.reverse(lPath);
        return lPath;
    }
}
