/*
 * Touch callback for map geometry that forwards a touch to the prescriptors map. The event is
 * handed to the activity's UI thread, and if the current fragment is a PrescriptorsMapFragment,
 * that fragment is given the customer id fixed at construction; any other fragment ignores the
 * touch.
 */
package com.renlevex.VisioSample;

import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.common.URActivity;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.fragment.map.PrescriptorsMapFragment;
import com.renlevex.libVisioMove.VgIGeometryCallback;
import com.renlevex.libVisioMove.VgIGeometryEvent;

public class VgMyPoiListener extends VgIGeometryCallback {

    private static Logger logger = Logger.getLogger(VgMyPoiListener.class);

    private URActivity activity;
    private String customerId;

    public VgMyPoiListener(URActivity activity, String customerId) {
        this.activity = activity;
        this.customerId = customerId;
    }

    @Override
    public void handleGeometryEvent(final VgIGeometryEvent pEvent) {
        // Runs on the UI thread because fragments must be accessed there; the contents of pEvent
        // are never read, so every touch maps to the same customer.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logger.i("You touched my tralala!");

                URFragment currentFragment = activity.getCurrentFragment();
                if (currentFragment instanceof PrescriptorsMapFragment)
                    ((PrescriptorsMapFragment) currentFragment).clickOnContact(customerId);
            }
        });
    }
}
