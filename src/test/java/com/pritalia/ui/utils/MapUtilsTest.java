/*
 * Checks how MapUtils picks the nearest parking spot from a ';'-separated spot list, keeping only
 * spots on the floor given by the altitude or by an explicit layer. It also checks how a parking
 * place name is built, from the centre's template or, with no Config, from a fixed form. Both
 * tests that touch Centre restore its Config in finally.
 */
package com.pritalia.ui.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.location.Location;

import com.google.gson.Gson;
import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapUtilsTest {

    @Test
    public void nearestParkingSpotIsTakenOnTheFloorOfTheAltitude() {
        Context context = RuntimeEnvironment.getApplication();
        // place:spot:x:y:z:layer, 4 m between floors
        String spots = "A:P1:2.0:48.0:4:1;A:P2:2.001:48.001:4:1;B:P3:2.001:48.001:-4:-1";
        Location here = new Location("test");
        here.setLongitude(2.0009);
        here.setLatitude(48.0009);
        here.setAltitude(4);
        // At altitude 4 only the z = 4 spots compete. P2 at 2.001, 48.001 is nearer to 2.0009,
        // 48.0009 than P1 at 2.0, 48.0. The result is the place, the spot and the layer.
        assertArrayEquals(new String[]{"A", "P2", "1"}, MapUtils.calculateNearestLocation(context, spots, here));
        here.setAltitude(-4);
        // At altitude -4 only P3 is on that floor, though it shares P2's coordinates.
        assertArrayEquals(new String[]{"B", "P3", "-1"}, MapUtils.calculateNearestLocation(context, spots, here));
        here.setLongitude(2.0);
        here.setLatitude(48.0);
        // The altitude is still -4, yet a floor-1 spot is returned, so the explicit layer "1"
        // takes precedence over the altitude.
        assertArrayEquals(new String[]{"A", "P1", "1"}, MapUtils.calculateNearestLocation(context, spots, here, "1"));
    }

    @Test
    public void parkingPlaceNameFillsTheCentreTemplate() {
        Context context = RuntimeEnvironment.getApplication();
        String floor = context.getString(R.string.label_floor);
        Config previous = Centre.getInstance().getConfig();
        try {
            Centre.getInstance().setConfig(null);
            // With no Config, the name is the floor label, the floor number, a comma and the spot.
            assertEquals(floor + " 2, B12", MapUtils.getParkingPlaceName(context, "2", "B12"));
            // The template's $spot and $floor are filled in, and label_floor is replaced by that
            // string resource's text.
            Centre.getInstance().setConfig(new Gson().fromJson("{\"smartParkDisplay\":\"$spot (label_floor $floor)\"}", Config.class));
            assertEquals("B12 (" + floor + " 2)", MapUtils.getParkingPlaceName(context, "2", "B12"));
        } finally {
            Centre.getInstance().setConfig(previous);
        }
    }
}
