/*
 * Adds the parked-car workflow to the generic map screen, keeping all of its state in a shared
 * preferences file opened in multi-process mode. Once the map is loaded it writes the parking
 * spots and the floors holding them into that file, lets the parent pick the floor, then selects
 * the car's spot. The OK and cancel buttons work from two keys: the suggested spot, honoured only
 * when opened from the notification, and the saved spot. Each click edits those keys and refreshes
 * the buttons. The preferences are opened before the parent's setup runs, so the overrides can
 * read them from then on.
 */
package com.pritalia.ui.fragment.smartpark;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import butterknife.OnClick;

import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.helper.Logger;
import com.pritalia.ui.fragment.map.PlanFragment;
import com.pritalia.ui.utils.StringUtils;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgIModule;
import com.renlevex.libVisioMove.VgPlaceDescriptor;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgStringVector;
import com.renlevex.libVisioMove.libVisioMove;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The map of the car parks. PlanFragment selects the car's spot: the suggested one when opened
 * from the "car parked" notification, else the saved one. The OK / cancel buttons then either
 * confirm or reject the suggested spot, or lead back to the saved spot or forget it.
 */
public class SmartParkFragment extends PlanFragment {

    private static final Logger LOGGER = Logger.getLogger(SmartParkFragment.class);

    /**
     * The value SPNotificationManager writes while the car's spot is not known yet.
     */
    private static final String UNKNOWN_POSITION = "unknown";

    /**
     * Multi-process mode makes values written by another process visible when the file is opened
     * again.
     */
    private SharedPreferences mSmartParkPreferences;

    @Override
    public String getTitle(Context ctx) {
        return getString(R.string.menu_smartpark);
    }

    @Override
    protected String getAnalyticsActivityName() {
        return "SmartPark";
    }

    @Override
    protected void afterSetContentView() {
        mSmartParkPreferences = getActivity().getSharedPreferences(Const.SMARTPARK_PREFERENCES, Context.MODE_MULTI_PROCESS);
        super.afterSetContentView();

        // The opening of the notification is counted by SplashActivity, which tells the two pushes apart.
        Analytics.getInstance(getContext()).screenView("smartpark", "smart park");
        displaySmartParkView();
    }

    /**
     * The map is loaded: its parking spots are saved before the floor is chosen, then the car's
     * spot is shown (PlanFragment picks it, but selects only a place given in the arguments).
     */
    @Override
    protected void loadDefaultFloor() {
        saveParkingLots();
        super.loadDefaultFloor();
        // Copied into a final local because the runnable reads it later.
        final String spot = emplacementToSelect;
        // Nothing is selected for an empty spot or for the placeholder value.
        if (StringUtils.isNotEmpty(spot) && !UNKNOWN_POSITION.equals(spot)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    selectEmplacement(spot);
                }
            });
        }
    }

    /**
     * Saves the map's parking spots (places whose id matches the centre's smartParkPlaceIdRegex) as
     * "id:name:longitude:latitude:altitude:layer;..." for SPNotificationManager, which names the
     * spot nearest to the parked car, and the layers holding them as "layer;..." for the floor
     * selector. A spot without a name is named by its id.
     */
    private void saveParkingLots() {
        String regex = mconfig.getMapVisioRegexPlaceid();
        VgIModule module = mSurfaceView.getApplication().editModuleManager().queryModule("Map");
        // Without the regex or the Map module no spot can be found, and the stored lists keep
        // their previous values.
        if (StringUtils.isEmpty(regex) || module == null) {
            return;
        }
        VgIMapModule mapModule = libVisioMove.castToIMapModule(module);
        Pattern spotId = Pattern.compile(regex);
        StringBuilder parkingLots = new StringBuilder();
        // Insertion-ordered set: each layer appears once, in the order its first spot was met.
        Set<String> floorsWithParking = new LinkedHashSet<>();
        VgStringVector placeIds = mapModule.getPlaceIds(null);
        for (int i = 0; i < placeIds.size(); i++) {
            String placeId = placeIds.get(i);
            // A fresh descriptor for each place, so no field of the previous place carries over.
            VgPlaceDescriptor descriptor = new VgPlaceDescriptor();
            // matches() needs the whole id to fit the regex; places without a descriptor are
            // skipped as well.
            if (!spotId.matcher(placeId).matches() || !mapModule.queryPlaceDescriptor(placeId, descriptor)) {
                continue;
            }
            String layer = descriptor.getMLayerName();
            // One-element arrays serve as out-parameters for the map library calls.
            String[] name = new String[1];
            mapModule.getPlaceName(placeId, name);
            // The spot stands at the middle of its layer's heights.
            float[] heightMax = new float[1];
            float[] heightMin = new float[1];
            // Maximum comes before minimum in this call; a layer from 0 to 3 gives an altitude of
            // 1.5 below.
            mapModule.getHeightRangeForLayer(layer, heightMax, heightMin);
            VgPosition position = descriptor.getMViewpoint().getMPosition();
            // Example: id P1 without a name, at longitude 2.0 and latitude 48.0 on layer L0 with
            // heights 0 to 3, appends "P1:P1:2.0:48.0:1.5:L0;".
            parkingLots.append(placeId).append(':')
                    .append(StringUtils.isEmpty(name[0]) ? placeId : name[0]).append(':')
                    .append(position.getMXOrLongitude()).append(':')
                    .append(position.getMYOrLatitude()).append(':')
                    .append((heightMax[0] + heightMin[0]) / 2).append(':')
                    .append(layer).append(';');
            floorsWithParking.add(layer);
        }
        // Example: spots on L0, L1 and L0 again give "L0;L1;".
        StringBuilder floors = new StringBuilder();
        for (String floor : floorsWithParking) {
            floors.append(floor).append(';');
        }
        // Both lists replace the previous values in one edit; apply writes them to disk in the
        // background.
        mSmartParkPreferences.edit()
                .putString(Const.PARKING_LOTS, parkingLots.toString())
                .putString(Const.FLOORS_WITH_PARKING, floors.toString())
                .apply();
    }

    /**
     * Shows OK / cancel only when there is a spot to confirm or to go back to.
     */
    @Override
    protected void displaySmartParkView() {
        // Does nothing until both buttons exist.
        if (btnOk == null || btnCancel == null) {
            return;
        }
        // Example: opened normally with only a saved spot, both buttons show; with neither key
        // set, both hide.
        int visibility = (getSuggestedPosition() != null || getSavedPosition() != null) ? View.VISIBLE : View.GONE;
        btnOk.setVisibility(visibility);
        btnCancel.setVisibility(visibility);
    }

    @OnClick(R.id.btn_ok)
    void confirmPlace() {
        // The suggestion wins over the saved spot: with both present, OK confirms the suggestion
        // and does not navigate.
        String suggestedPosition = getSuggestedPosition();
        if (suggestedPosition != null) {
            // The user confirms the spot found when the car was parked.
            mSmartParkPreferences.edit()
                    .putString(Const.SMARTPARK_SAVED_POSITION, suggestedPosition)
                    .putLong(Const.PARKED_TIME, System.currentTimeMillis())
                    .remove(Const.SMARTPARK_SUGGESTED_POSITION)
                    .apply();
            Analytics.getInstance(getContext()).carPositionConfirmed("push");
            LOGGER.papertrail(getActivity(), "Car position confirmed " + suggestedPosition, "SmartPark");
        } else {
            String savedPosition = getSavedPosition();
            // Nothing to do when neither spot exists; the buttons are hidden in that case anyway.
            if (savedPosition == null) {
                return;
            }
            // Back to the car: routed from the user's position, or from a place picked in the
            // itinerary panel when there is none.
            Analytics.getInstance(getContext()).smartParkItinerary(userCurrentLocation != null ? "automatic" : "manual");
            if (userCurrentLocation == null) {
                showSmartMapNavigationView(null, savedPosition);
            } else {
                // The saved spot becomes the destination before launchNavigation runs.
                emplacementArrivee = savedPosition;
                launchNavigation();
            }
        }
        // After a confirmation the suggestion key is gone, so the buttons now follow the saved
        // spot.
        displaySmartParkView();
    }

    @OnClick(R.id.btn_cancel)
    void cancelPlace() {
        // Same priority as confirmPlace: a suggestion is handled before the saved spot is touched.
        if (getSuggestedPosition() != null) {
            // Not the right spot: the suggestion is dropped.
            mSmartParkPreferences.edit()
                    .remove(Const.SMARTPARK_SUGGESTED_POSITION)
                    .apply();
        } else {
            // The car has been picked up: the saved spot is forgotten.
            mSmartParkPreferences.edit()
                    .remove(Const.SMARTPARK_SAVED_POSITION)
                    .remove(Const.PARKED_TIME)
                    .remove(Const.PARKING_PLACE_NAME)
                    .remove(Const.PARKING_PLACE_FLOOR)
                    .apply();
        }
        // Clears the map's highlight and pins so the dropped spot no longer shows.
        clearBoutiqueColor();
        deletePinMarkers();
        displaySmartParkView();
    }

    private boolean isOpenedFromNotification() {
        // Only the presence of the key counts, not its value.
        return getArguments() != null && getArguments().containsKey("openFromNotification");
    }

    /**
     * The suggested spot counts only when the screen was opened from the notification, as in
     * PlanFragment.
     */
    private String getSuggestedPosition() {
        if (!isOpenedFromNotification()) {
            return null;
        }
        String position = mSmartParkPreferences.getString(Const.SMARTPARK_SUGGESTED_POSITION, null);
        // The placeholder written while the spot is not known yet counts as no suggestion.
        return StringUtils.isEmpty(position) || UNKNOWN_POSITION.equals(position) ? null : position;
    }

    private String getSavedPosition() {
        String position = mSmartParkPreferences.getString(Const.SMARTPARK_SAVED_POSITION, null);
        // An empty string counts as no saved spot; the placeholder value is not filtered out here.
        return StringUtils.isEmpty(position) ? null : position;
    }
}
