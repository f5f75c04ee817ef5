/*
 * Publishes a simulated location under the provider name. When a route is shown, it announces the
 * provider enabled and available, then the floor and position of the route's first point; when the
 * route is cleared, it announces the provider disabled. The constructor registers it as a route
 * display with the controller, so it gets the same showRoute and clear calls as the other
 * displays. mEnabled changes on the calling thread, while the notices to the VgMyLocationManager
 * singleton are posted to the UI thread.
 */
package com.renlevex.VisioSample.Blocks;

import android.app.Activity;

import com.renlevex.VisioSample.Interfaces.VgMyLocationProvider;
import com.renlevex.VisioSample.Interfaces.VgMyRouteDisplay;
import com.renlevex.VisioSample.VgMyBasicApplicationController;
import com.renlevex.VisioSample.VgMyLocationManager;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.libVisioMove.VgIRoute;
import com.renlevex.libVisioMove.VgIRouteRefPtr;

/**
 * Simulates the location of someone about to walk the route: while a route is shown, the
 * "navigation" provider is available at its start (floor and position); it is disabled when the
 * route goes. It hooks itself to the controller as a route display. Listeners are told on the UI
 * thread.
 */
public class VgMySimulatedLocationProvider implements VgMyLocationProvider, VgMyRouteDisplay {

    /** Name under which the simulated location is published. */
    public static final String PROVIDER_NAME = "navigation";

    private final Activity mActivity;
    private boolean mEnabled;

    public VgMySimulatedLocationProvider(Activity pActivity, VgMySurfaceView pSurfaceView,
                                         VgMyBasicApplicationController pController) {
        mActivity = pActivity;
        // Registering in the constructor means the provider gets route calls from the moment it is
        // built.
        pController.addRouteDisplay(this);
    }

    @Override
    public void showRoute(final VgIRouteRefPtr pRoute) {
        // An invalid handle or an empty route changes nothing, so a failed computation never
        // enables the provider.
        if (!pRoute.isValid() || pRoute.get().getNumPoints() == 0) {
            return;
        }
        mEnabled = true;
        // The route is read here, but layer and position of point 0 are only read when the posted
        // task runs.
        final VgIRoute lRoute = pRoute.get();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VgMyLocationManager lManager = VgMyLocationManager.getInstance();
                // Enabled, status, floor and position go out in that order within one UI-thread
                // task, so listeners hear of the provider before its first position.
                lManager.notifyLocationProviderEnabled(PROVIDER_NAME);
                lManager.notifyStatusDidChange(PROVIDER_NAME, Status.AVAILABLE.ordinal());
                lManager.notifyFloorDidChange(PROVIDER_NAME, lRoute.getLayer(0));
                lManager.notifyPositionDidChange(PROVIDER_NAME, lRoute.getPosition(0));
            }
        });
    }

    @Override
    public void clear() {
        // clear() does nothing unless a route enabled the provider, so repeated clears send only
        // one disabled notice.
        if (!mEnabled) {
            return;
        }
        mEnabled = false;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VgMyLocationManager.getInstance().notifyLocationProviderDisabled(PROVIDER_NAME);
            }
        });
    }
}
