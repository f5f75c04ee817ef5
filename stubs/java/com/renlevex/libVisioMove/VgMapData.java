/*
 * Stand-in for the VisioMove renderer (not served by any registry): the map file, in a plain XML
 * format of the project's own:
 *
 *   <map version="1">
 *     <layer name="0" altitude="0" min="-2" max="2"/>        (one per floor, lowest first; min and
 *                                                              max bound the floor's altitudes and
 *                                                              default to the altitude)
 *     <place id="B12" layer="0" name="" x="2.29" y="48.85"/> (x longitude, y latitude; name may be
 *                                                              empty: the app names places itself)
 *     <link from="B12" to="C1"/>                              (walkable, both ways; links between
 *                                                              layers are stairs or lifts)
 *   </map>
 */
package com.renlevex.libVisioMove;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

final class VgMapData {

    final List<VgLayer> mLayers = new ArrayList<>();
    final Map<String, VgPlace> mPlaces = new LinkedHashMap<>();
    /** Place id to the ids it is linked to. */
    final Map<String, List<String>> mLinks = new HashMap<>();

    private VgMapData() {
    }

    VgLayer findLayer(String pName) {
        for (VgLayer lLayer : mLayers) {
            if (lLayer.mName.equals(pName)) {
                return lLayer;
            }
        }
        return null;
    }

    /** The layer whose altitude range holds the altitude, else the layer nearest to it. */
    VgLayer layerForAltitude(double pAltitude) {
        VgLayer lNearest = null;
        for (VgLayer lLayer : mLayers) {
            if (pAltitude >= lLayer.mHeightMin && pAltitude <= lLayer.mHeightMax) {
                return lLayer;
            }
            if (lNearest == null || Math.abs(lLayer.mAltitude - pAltitude) < Math.abs(lNearest.mAltitude - pAltitude)) {
                lNearest = lLayer;
            }
        }
        return lNearest;
    }

    /**
     * Reads a map file; an unreadable file or content that does not follow the format above throws
     * with the reason.
     */
    static VgMapData parse(File pFile) throws Exception {
        Document lDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(pFile);
        Element lRoot = lDocument.getDocumentElement();
        if (!"map".equals(lRoot.getNodeName())) {
            throw new IllegalArgumentException("root element is <" + lRoot.getNodeName() + ">, not <map>");
        }
        VgMapData lData = new VgMapData();

        NodeList lLayers = lRoot.getElementsByTagName("layer");
        for (int i = 0; i < lLayers.getLength(); i++) {
            Element lElement = (Element) lLayers.item(i);
            String lName = required(lElement, "name");
            if (lData.findLayer(lName) != null) {
                throw new IllegalArgumentException("layer " + lName + " is declared twice");
            }
            double lAltitude = Double.parseDouble(required(lElement, "altitude"));
            double lMin = lElement.hasAttribute("min") ? Double.parseDouble(lElement.getAttribute("min")) : lAltitude;
            double lMax = lElement.hasAttribute("max") ? Double.parseDouble(lElement.getAttribute("max")) : lAltitude;
            lData.mLayers.add(new VgLayer(lName, lAltitude, lMin, lMax));
        }
        if (lData.mLayers.isEmpty()) {
            throw new IllegalArgumentException("the map has no layer");
        }

        NodeList lPlaces = lRoot.getElementsByTagName("place");
        for (int i = 0; i < lPlaces.getLength(); i++) {
            Element lElement = (Element) lPlaces.item(i);
            String lId = required(lElement, "id");
            if (lData.mPlaces.containsKey(lId)) {
                throw new IllegalArgumentException("place " + lId + " is declared twice");
            }
            String lLayerName = required(lElement, "layer");
            VgLayer lLayer = lData.findLayer(lLayerName);
            if (lLayer == null) {
                throw new IllegalArgumentException("place " + lId + " is on unknown layer " + lLayerName);
            }
            lData.mPlaces.put(lId, new VgPlace(lId, lElement.getAttribute("name"), lLayer,
                    Double.parseDouble(required(lElement, "x")), Double.parseDouble(required(lElement, "y"))));
        }

        NodeList lLinks = lRoot.getElementsByTagName("link");
        for (int i = 0; i < lLinks.getLength(); i++) {
            Element lElement = (Element) lLinks.item(i);
            String lFrom = required(lElement, "from");
            String lTo = required(lElement, "to");
            if (!lData.mPlaces.containsKey(lFrom) || !lData.mPlaces.containsKey(lTo)) {
                throw new IllegalArgumentException("link " + lFrom + " - " + lTo + " names an unknown place");
            }
            lData.link(lFrom, lTo);
            lData.link(lTo, lFrom);
        }
        return lData;
    }

    private void link(String pFrom, String pTo) {
        List<String> lNeighbours = mLinks.get(pFrom);
        if (lNeighbours == null) {
            lNeighbours = new ArrayList<>();
            mLinks.put(pFrom, lNeighbours);
        }
        if (!lNeighbours.contains(pTo)) {
            lNeighbours.add(pTo);
        }
    }

    private static String required(Element pElement, String pAttribute) {
        if (!pElement.hasAttribute(pAttribute)) {
            throw new IllegalArgumentException("<" + pElement.getNodeName() + "> without " + pAttribute);
        }
        return pElement.getAttribute(pAttribute);
    }
}
