/*
 * Parses location lists packed into strings, with entries split by ';' and fields by ':', to find
 * the nearest spot on one floor, to map positions to their layer and to format a parking label.
 * The list of floors that have parking is parsed once and kept in a static field shared by all
 * callers.
 */
package com.pritalia.ui.utils;

import android.content.Context;
import android.location.Location;

import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.renlevex.libVisioMove.VgPosition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Map utilities
 */
public class MapUtils {


    /**
     * Filled on the first isFloorContainsParking call and never rebuilt, so later calls ignore the
     * list they pass in.
     */
    private static List<String> listFloorsWithParking;

    /**
     * Passes a null layer so that the layer is deduced from the altitude of the location.
     */
    public static String[] calculateNearestLocation(Context context, String listLocations, Location currentLocation) {
        return calculateNearestLocation(context, listLocations, currentLocation, null);
    }
    public static String[] calculateNearestLocation(Context context, String listLocations, Location currentLocation, String layerName) {
        // Entries are separated by ';', fields by ':' (x at index 2, y at index 3, layer at index 5)
        String[] listLocationsArray = null;
        if (StringUtils.isNotEmpty(listLocations)) {
            listLocationsArray = listLocations.split(";");
        }
        // Fields 0 and 1 of the nearest entry, then its layer
        String [] spot = new String[3];
        // -1 means no entry has matched yet; a real distance is never negative, so it cannot be
        // confused with one.
        double minDistance = -1;
        // Longitude is compared with field 2 and latitude with field 3 by plain Euclidean distance
        // on the raw numbers.
        double X = currentLocation.getLongitude();
        double Y = currentLocation.getLatitude();

        // The altitude must equal a configured value exactly. The layer is then the integer
        // quotient, so altitude 10 with distance 5 gives "2". If nothing matches, layerName stays
        // null, no entry's layer equals it, and the result keeps three nulls.
        if (layerName == null) {
            // Deduce the layer from the altitude of the current location
            int[] altitudes = context.getResources().getIntArray(R.array.conf_centre_geoloc_telmeno_altitudes);

            for (int altitude : altitudes) {
                if (currentLocation.getAltitude() == (double) altitude) {
                    int distance = context.getResources().getInteger(R.integer.conf_geoloc_telmeno_distance_between_floors);
                    layerName = Integer.toString(altitude/distance);
                    break;
                }
            }
        }

        if (listLocationsArray != null) {
            int length = listLocationsArray.length;
            // Each entry needs at least six ':' fields, or the indexing below throws.
            for (int index = 0; index < length; index++) {
                String currentLocationData = listLocationsArray[index];
                String[] currentLocationDataArray = currentLocationData.split(":");
                double zoneX = Double.parseDouble(currentLocationDataArray[2]);
                double zoneY = Double.parseDouble(currentLocationDataArray[3]);
                String zoneLayer = currentLocationDataArray[5];

                if (zoneLayer.equals(layerName)) {
                    // The first entry on the layer sets the minimum. Later entries replace it only
                    // when strictly closer, so on a tie the earlier entry wins.
                    if (minDistance == -1) {
                        minDistance = Math.sqrt(Math.pow(X - zoneX, 2) + Math.pow(Y - zoneY, 2));
                        spot[0] = currentLocationDataArray[0];
                        spot[1] = currentLocationDataArray[1];
                        spot[2] = zoneLayer;
                        continue;
                    }

                    double currentDistance = Math.sqrt(Math.pow(X - zoneX, 2) + Math.pow(Y - zoneY, 2));
                    if (currentDistance < minDistance) {
                        minDistance = currentDistance;
                        spot[0] = currentLocationDataArray[0];
                        spot[1] = currentLocationDataArray[1];
                        spot[2] = zoneLayer;
                    }
                }
            }
        }

        // Three nulls come back when the list is empty or has no entry on the layer.
        return spot;
    }

    public static String getParkingPlaceName(Context context, String floor, String spot) {
        String text = null;
        if(Centre.getInstance().getConfig() != null) {
            text = Centre.getInstance().getConfig().getSmartParkDisplay();
        }
        // The fallback template is used when the config is missing or empty. With floor "2" and
        // spot "A12" it becomes the localized floor label followed by " 2, A12".
        if (StringUtils.isEmpty(text)) {
            text = "label_floor $floor, $spot";
        }

        text = text.replace("label_floor", context.getString(R.string.label_floor));
        text = text.replace("$floor", floor == null ? "" : floor);
        text = text.replace("$spot", spot == null ? "" : spot);

        return text;
    }

    /**
     * The parameter shadows the static cache, so the cache is always reached through the MapUtils
     * prefix.
     */
    public static boolean isFloorContainsParking(String listFloorsWithParking, String floorName) {
        if (MapUtils.listFloorsWithParking == null) {
            MapUtils.listFloorsWithParking = new ArrayList<String>();
            if (listFloorsWithParking != null) {
                String[] listFloors = listFloorsWithParking.split(";");
                Collections.addAll(MapUtils.listFloorsWithParking, listFloors);
            }
        }

        return MapUtils.listFloorsWithParking.contains(floorName);
    }

    /**
     * Each key is built from fields 2, 3 and 4 as x, y and z, and the value is field 5, the layer.
     * A null or empty string gives an empty map.
     */
    public static HashMap<VgPosition, String> getListParkingLocationFromString(String listLocations) {
        HashMap<VgPosition, String> map = new HashMap<VgPosition, String>();
        String[] listLocationsArray = null;
        if (StringUtils.isNotEmpty(listLocations)) {
            listLocationsArray = listLocations.split(";");
        }

        if (listLocationsArray != null) {
            int length = listLocationsArray.length;
            for (int index = 0; index < length; index++) {
                String[] currentLocationDataArray = listLocationsArray[index].split(":");
                double zoneX = Double.parseDouble(currentLocationDataArray[2]);
                double zoneY = Double.parseDouble(currentLocationDataArray[3]);
                double zoneZ = Double.parseDouble(currentLocationDataArray[4]);
                VgPosition point = new VgPosition();
                point.setMXOrLongitude(zoneX);
                point.setMYOrLatitude(zoneY);
                point.setMZOrAltitude(zoneZ);
                map.put(point, currentLocationDataArray[5]);
            }
        }

        return map;
    }
}
