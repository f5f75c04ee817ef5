package com.pritalia.ui.fragment.map;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.Config;
import com.pritalia.datas.bean.Category;
import com.pritalia.datas.bean.Store;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.ui.activity.common.URActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.StringUtils;
import com.renlevex.VisioSample.Blocks.VgDialogView;
import com.renlevex.VisioSample.Blocks.VgMyStackedLayerAndCameraHandler;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener;
import com.renlevex.VisioSample.VgMyBasicApplicationController;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.libVisioMove.VgBinaryBuffer;
import com.renlevex.libVisioMove.VgBinaryBufferConstRefPtr;
import com.renlevex.libVisioMove.VgFunctorDescriptorRefPtr;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgICamera;
import com.renlevex.libVisioMove.VgITextureRefPtr;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionToolbox;
import com.renlevex.libVisioMove.VgSRSConstRefPtr;
import com.renlevex.libVisioMove.VgSinusoidalVectorOffsetFunctorDescriptor;
import com.renlevex.libVisioMove.VgSinusoidalVectorOffsetFunctorDescriptorRefPtr;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PlanFragment extends URContainerFragment implements VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener, GeolocationListener, SensorEventListener {

    private static final Logger LOGGER = Logger.getLogger(PlanFragment.class);

    @BindView(R.id.visio_mapview)
    protected VgMySurfaceView mSurfaceView;

    protected int geolocState;

    private float[] mGravity;
    private float[] mGeomagnetic;

    protected Location userCurrentLocation;

    protected VgMyStackedLayerAndCameraHandler mLayerAndCameraHandler;

    protected VgMyBasicApplicationController mBasicAppController;

    protected int currentFloor = -1;

    //Debug interface
    private View debugView;
    private TextView debugText;
    Point size = new Point();

    private Map<String, ImgTarget> imgTargetMap;
    private HashMap<String, String> mAvatarsUrl;
    private HashMap<String, Bitmap> mAvatarBitmaps;

    protected Config mconfig;

    private TimerTask debugTask;

    private VgSinusoidalVectorOffsetFunctorDescriptorRefPtr mSinusoidalFuncDescr = null;

    // for orienting to user position
    private double rotationDegree;
    private boolean alreadyOriented;

    //smart map filter
    private View smartMapFilterView;
    private TextView fidelityButton;
    private TextView classicButton;
    private LinearLayout categoriesLayout;
    private List<Category> listCategories;
    private List<Store> listFidStores;
    private List<Store> listClassicStores;
    private VgDialogView mStoreDialogView;

    private boolean isCriteriaInitialized;

    private Animation toBottom;
    private Animation toTop;

    private VgFunctorDescriptorRefPtr getSinusoidalFuncDesc() {
        if (mSinusoidalFuncDescr == null) {
            VgSinusoidalVectorOffsetFunctorDescriptorRefPtr lSinusoidalFuncDesc = VgSinusoidalVectorOffsetFunctorDescriptor.create();
            // Start from -pi and end at pi
            lSinusoidalFuncDesc.setMStartPhase(-Math.PI);
            lSinusoidalFuncDesc.setMEndPhase(Math.PI);
            // Start and end at saturation
            float lBaseVector[] = {1.0f, 1.0f, 1.0f};
            lSinusoidalFuncDesc.setMBaseVector(lBaseVector);
            // Oscillate on 10% of the saturation
            float lVector[] = {0.1f, 0.1f, 0.1f};
            lSinusoidalFuncDesc.setMVector(lVector);
            mSinusoidalFuncDescr = lSinusoidalFuncDesc;
        }
        // The descriptor is built once and cached. Every call hands back a fresh reference pointer
        // to that same shared descriptor, so callers never share the pointer object itself.
        return new VgFunctorDescriptorRefPtr(mSinusoidalFuncDescr.get());
    }

    private VgITextureRefPtr createTextureFromBitmap(Bitmap bitmap) {
        VgBinaryBufferConstRefPtr lImageBuffer = new VgBinaryBufferConstRefPtr();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect. The bitmap is encoded only
        // so the engine can read it as an image buffer.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] imageInByte = stream.toByteArray();

        lImageBuffer.set(new VgBinaryBuffer(imageInByte, false));

        // Returns null when the buffer is invalid, so callers must handle a missing texture.
        return lImageBuffer.isValid()
                ? mSurfaceView.getApplication().editEngine().editTextureManager().createTexture(lImageBuffer)
                : null;
    }


    // simple LPF
    protected float[] lowPass(float[] input, float[] output) {
        // Smoothing factor: each sample moves the output 15% of the way toward the new reading.
        // For example, an output of 10 with an input of 20 becomes 10 + 0.15 * 10 = 11.5.
        final float alpha = 0.15f;

        // On the first sample there is no history yet, so the input array itself becomes the
        // filter state. Callers pass a clone so the sensor's own values array is never kept.
        if (output != null) {
            for (int i = 0; i < input.length; i++) {
                // The output array is updated in place and returned, so the stored state and the
                // return value are the same array.
                output[i] = output[i] + alpha * (input[i] - output[i]);
            }
            return output;
        } else {
            return input;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // if get precise position or track position

        if ((geolocState == 2) || (geolocState == 1)) {

            if (mBasicAppController != null && !mBasicAppController.isGlobalView()) {

                // starts low pass filter
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    // Accelerometer and magnetometer events arrive separately. Each one updates
                    // only its own filtered array.
                    mGravity = lowPass(event.values.clone(), mGravity);
                }

                if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                    mGeomagnetic = lowPass(event.values.clone(), mGeomagnetic);
                }

                // A rotation matrix needs both vectors, so nothing happens until each sensor has
                // reported at least once.
                if ((mGravity != null) && (mGeomagnetic != null)) {
                    float R[] = new float[9];
                    float I[] = new float[9];

                    // This returns false when the readings cannot give a valid matrix, for example
                    // during free fall. Such a sample is simply skipped.
                    boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
                    // orientation contains: azimut, pitch and roll
                    if (success) {

                        float orientation[] = new float[3];
                        SensorManager.getOrientation(R, orientation);

                        // The azimuth is in radians, within -pi to pi.
                        float azimuth = orientation[0]; // orientation

                        double degreeDir = 0;

                        // This maps the azimuth onto 0 to 360 degrees. For example, -pi/2 (-90
                        // degrees) becomes 270. An azimuth of exactly 0 takes the else branch and
                        // gives 360.
                        if (azimuth > 0) {
                            degreeDir = Math.toDegrees(azimuth);
                        } else {
                            degreeDir = 360 + Math.toDegrees(azimuth);
                        }

                        // Headings within 5 degrees of the last stored one are ignored, which
                        // damps jitter. Note that 359 and 1 still count as a 358-degree change.
                        if (Math.abs(rotationDegree - degreeDir) > 5.0) {
                            rotationDegree = degreeDir;

                            // The camera is driven on the surface view's render thread, not on the
                            // sensor callback thread.
                            this.mSurfaceView.queueEvent(new Runnable() {
                                public void run() {
                                    // The conditions are checked again inside the runnable because
                                    // state may change before it runs. alreadyOriented limits the
                                    // centering to once until it is reset.
                                    if (mBasicAppController != null && !mBasicAppController.isGlobalView() && !alreadyOriented) {
                                        alreadyOriented = true;
                                        // State 2 calls the two-argument centering overload with
                                        // true. State 1 uses the single-argument one.
                                        if (geolocState == 2)
                                            centerMapToPosition(userCurrentLocation, true);
                                        else
                                            centerMapToPosition(userCurrentLocation);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Starts a bitmap load for a contact only when no bitmap is stored for that email yet, or when
     * its URL differs from the last one recorded. A null url does nothing.
     */
    protected void addContactImage(String email, String url) {

        if (url != null) {

            boolean isNewUrl = true;

            String oldUrl = mAvatarsUrl.get(email);

            if (oldUrl != null && oldUrl.equals(url)) {
                isNewUrl = false;
            }

            if (!mAvatarBitmaps.containsKey(email) || isNewUrl) {

                LOGGER.d("load contact " + email + "image because " + (!mAvatarBitmaps.containsKey(email) ? "url not yet loaded" : "url has changed"));

                mAvatarsUrl.put(email, url);

                if (null == imgTargetMap) {
                    imgTargetMap = new HashMap<>();
                }

                // A new target replaces the old one for a changed URL, so the load for the latest
                // URL is the one kept in the map.
                if (!imgTargetMap.containsKey(email) || isNewUrl) {
                    imgTargetMap.put(email, new ImgTarget(email));
                    LOGGER.d("Bitmap Load ----> " + url);
                    Glide.with(getActivity())
                            .load(url)
                            .asBitmap()
                            .into(imgTargetMap.get(email));
                }
            }
        }
    }

    protected boolean hasTelmeno() {
        // Telmeno geolocation counts as available only when its API key is non-empty.
        return StringUtils.isNotEmpty(mconfig.getGeolocTelmenoApiKey());
    }

    private void toggleDebugView() {
        // A ViewStub can be inflated only once, so the inflated view is kept and only toggled
        // afterwards.
        if (debugView == null) {
            ViewStub debugStub = (ViewStub) findViewById(R.id.debug_view_import);
            debugView = debugStub.inflate();
        }

        if (debugView != null) {
            if (debugView.getVisibility() == View.VISIBLE) {
                debugView.setVisibility(View.GONE);
                stopAcquiringDebugInfo();
            } else {
                debugView.setVisibility(View.VISIBLE);
                acquireDebugInfo();
            }
        }
    }

    private void acquireDebugInfo() {
        // The handler is bound to the calling thread, normally the UI thread. The Timer's
        // background thread posts to it, so the views are touched only there.
        final Handler handler = new Handler();
        Timer timer = new Timer();
        debugTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        if (debugText == null) {
                            debugText = (TextView) findViewById(R.id.debug_text);
                        }
                        if (debugText != null && mLayerAndCameraHandler != null && mSurfaceView != null) {
                            String info = "";

                            info += "Focused layer name: " + mLayerAndCameraHandler.getFocusedLayerName() + "\n";
                            info += "Global view: " + (mLayerAndCameraHandler.isGlobalView() ? "true" : "false") + "\n";

                            VgIApplication lVgApplication = mSurfaceView.getApplication();

                            VgICamera lCamera = lVgApplication.editEngine().editCamera();

                            // LatLng
                            VgPosition lLatLongPlacePos = new VgPosition(lCamera.getPosition());

                            VgPositionToolbox lPositionToolbox = lVgApplication.editEngine().getPositionToolbox();
                            // A null input SRS converts the camera position in place into
                            // longitude/latitude, leaving the camera itself untouched.
                            lPositionToolbox.geoConvert(lLatLongPlacePos, VgSRSConstRefPtr.getNull()/*Input SRS*/);

                            info += "Camera heading: " + lCamera.getHeading() + "\n";
                            info += "Camera pitch: " + lCamera.getPitch() + "\n";

                            info += "Camera x: " + lCamera.getPosition().getMXOrLongitude() + "\n";
                            info += "Camera y: " + lCamera.getPosition().getMYOrLatitude() + "\n";
                            info += "Camera z: " + lCamera.getPosition().getMZOrAltitude() + "\n";

                            double pointLong = lLatLongPlacePos.getMXOrLongitude();
                            double pointLat = lLatLongPlacePos.getMYOrLatitude();
                            double pointAlt = PlanFragment.this.getAltitudeForLayer(currentFloor);

                            info += "Long : " + pointLong + "\n";
                            info += "Lat : " + pointLat + "\n";
                            info += "Alt : " + pointAlt;

                            LOGGER.d(pointLong+","+pointLat+","+pointAlt);

                            debugText.setText(info);
                        }
                    }
                });
            }
        };
        // Runs immediately, then every 1000 ms, until stopAcquiringDebugInfo cancels the task.
        timer.schedule(debugTask, 0, 1000);
    }

    /**
     * Only the current task is cancelled. Each acquireDebugInfo call creates its own Timer.
     */
    private void stopAcquiringDebugInfo() {
        if (debugTask != null) {
            debugTask.cancel();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so that items from other fragments are not shown next to the
        // smart map items.
        menu.clear();
        inflater.inflate(R.menu.menu_actionbar_smartmap, menu);
        // The search action is hidden while the activity is already in search mode.
        if (((URActivity) getActivity()).getActionBarSearchingMode()) {
            menu.findItem(R.id.actionbar_search).setVisible(false);
        }
    }

    public void showSmartMapFilterView() {
        Analytics.getInstance(getContext())
                .screenView("map/filters", "smart map");
        if (mStoreDialogView != null) {
            mStoreDialogView.hide();
        }
        deletePinMarkers();
        // The stub only exists until its first inflation. On later calls the view inflated the
        // first time is reused.
        try {
            ViewStub stub = (ViewStub) findViewById(R.id.smartmap_filter_import);
            smartMapFilterView = stub.inflate();
        } catch (NullPointerException e) {
        }

        smartMapFilterView.setVisibility(View.VISIBLE);

        fidelityButton = (TextView) smartMapFilterView.findViewById(R.id.fidelity);
        classicButton = (TextView) smartMapFilterView.findViewById(R.id.classic);
        categoriesLayout = (LinearLayout) smartMapFilterView.findViewById(R.id.categories_list);
        TextView cancelButton = (TextView) smartMapFilterView.findViewById(R.id.cancel);
        TextView reinitializeButton = (TextView) smartMapFilterView.findViewById(R.id.reinitialize);
        TextView filterButton = (TextView) smartMapFilterView.findViewById(R.id.filter_button);

        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeSmartMapFilterView();
                }
            });
        }
        if (reinitializeButton != null) {
            reinitializeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCriteriaInitialized = true;
                    reinitializeButtons(true, true);
                    updateRadioButtons();
                }
            });
        }
        if (filterButton != null) {
            filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeSmartMapFilterView();
                    filterShops();
                    getActivity().invalidateOptionsMenu();
                    String GATagValue = "";
                    for (Category category : getCheckedCategories(listCategories)) {
                        GATagValue += category.getGenericName() + "/";
                    }

                    if (StringUtils.isNotEmpty(GATagValue) && GATagValue.charAt(GATagValue.length() - 1) == '/') {
                        GATagValue.substring(0, GATagValue.length() - 1);
                    }
                }
            });
        }

        // With no loyalty stores the button shows a count of 0 and is disabled, with its click
        // listener removed.
        if (Utils.isEmptyList(listFidStores) && fidelityButton != null) {
            fidelityButton.setText(getString(R.string.loyaltycard_filter_offers_with_params, getString(R.string.pritalia_app_name), 0));
            fidelityButton.setEnabled(false);
            fidelityButton.setTextColor(getResources().getColor(R.color.DARK_GREY));
            fidelityButton.setOnClickListener(null);
        } else if (fidelityButton != null) {
            fidelityButton.setText(getString(R.string.loyaltycard_filter_offers_with_params, getString(R.string.pritalia_app_name), listFidStores.size()));
            fidelityButton.setEnabled(true);
            fidelityButton.setTextColor(getResources().getColor(R.color.WHITE));
            // Choosing an offer filter clears all category radio buttons but keeps the other offer
            // button's state, then toggles this one.
            fidelityButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    reinitializeButtons(false, true);
                    v.setSelected(!v.isSelected());
                    updateRadioButtons();
                }
            });
        }

        if (Utils.isEmptyList(listClassicStores) && classicButton != null) {
            classicButton.setText(getString(R.string.loyaltycard_filter_current_offers_with_params, 0));
            classicButton.setEnabled(false);
            classicButton.setTextColor(getResources().getColor(R.color.DARK_GREY));
            classicButton.setOnClickListener(null);
        } else if (classicButton != null) {
            classicButton.setText(getString(R.string.loyaltycard_filter_current_offers_with_params, listClassicStores.size()));
            classicButton.setEnabled(true);
            classicButton.setTextColor(getResources().getColor(R.color.WHITE));
            classicButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    reinitializeButtons(false, true);
                    v.setSelected(!v.isSelected());
                    updateRadioButtons();
                }
            });
        }
        // Category rows are built only once, while the layout is still empty.
        if (categoriesLayout.getChildCount() == 0 && Utils.isNotEmptyList(listCategories)) {

            // Categories with no items are removed from listCategories itself, so the shared list
            // is changed in place.
            Iterator<Category> iterator = listCategories.iterator();
			while (iterator.hasNext()) {
				Category categorie = iterator.next();
				if (categorie.getItems().isEmpty()) {
					iterator.remove();
				}
			}

			Collections.sort(listCategories);
			getCategoriesEmplacements(listCategories);

            for (int i = 0; i < listCategories.size(); i++) {
                Category c = listCategories.get(i);
                // Every row except the last is added with true. The last one gets false.
                if (i < listCategories.size() - 1) {
                    addRadioButton(c, c.getItems().size(), true);
                } else {
                    addRadioButton(c, c.getItems().size(), false);
                }

            }
        }
        try {
            // The argument is a semicolon-separated list of category names. Each name is trimmed
            // and matched against the rows without regard to case.
            List<String> checkedCategoryNames = Arrays.asList(getArguments().getString("MAP_CATEGORIES_SELECTED").split(";"));
            checkSelectedCategories(checkedCategoryNames);
        } catch (NullPointerException e) {

        }
        smartMapFilterView.startAnimation(toTop);
    }

    public void setIsCriteriaInitialized(boolean isCriteriaInitialized) {
        this.isCriteriaInitialized = isCriteriaInitialized;
    }

    private void closeSmartMapFilterView() {
        smartMapFilterView.startAnimation(toBottom);
    }

    /**
     * This only ever checks buttons and never unchecks them. Names that match no row are ignored.
     */
    public void checkSelectedCategories(List<String> categoryNames) {
        for (int i = 0; i < categoriesLayout.getChildCount(); i++) {
            TextView tw = (TextView) categoriesLayout.getChildAt(i).findViewById(R.id.category_name);
            RadioButton rb = (RadioButton) categoriesLayout.getChildAt(i).findViewById(R.id.radio_button);
            for (String name : categoryNames) {
                if (tw.getText().toString().equalsIgnoreCase(name.trim())) {
                    rb.setChecked(true);
                }
            }
        }
    }

    /**
     * resetOffers clears both offer buttons, but only once both have been bound. resetCategories
     * unchecks every category row.
     */
    public void reinitializeButtons(boolean resetOffers, boolean resetCategories) {
        if (resetOffers && fidelityButton != null && classicButton != null) {
            fidelityButton.setSelected(false);
            classicButton.setSelected(false);
        }
        if (resetCategories && categoriesLayout != null) {
            int childCount = categoriesLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                RadioButton rb = (RadioButton) categoriesLayout.getChildAt(i).findViewById(R.id.radio_button);
                rb.setChecked(false);
            }
        }
    }
}
