/*
 * Collects the requested feature's unmet needs, shows one pager page for each, and steps forward
 * through them until none remain. The allow button acts on the current page's need type: it asks
 * for the location permission, asks to turn on Bluetooth, or opens a settings screen. Every path
 * ends in showNextNeed, whether the user grants, refuses or just comes back from settings. That
 * method moves to the next page or finishes the screen. mNeeds is filled once in onCreate and then
 * read by the adapter and both buttons, so pager positions always index it directly.
 */
package com.pritalia.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.pritalia.R;
import com.pritalia.datas.FeatureNeed;
import com.pritalia.helper.FeatureNeedHelper;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.common.URActivity;
import com.pritalia.ui.fragment.FeatureNeedPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Interstitial shown before the smart map or SmartPark when the device lacks what they need
 * (location, Bluetooth, notifications): one page per missing need, each with a button that asks
 * for it, and a "later" that skips it.
 */
public class FeatureNeedsActivity extends URActivity {

    private static final Logger LOGGER = Logger.getLogger(FeatureNeedsActivity.class);

    public static final String ARGUMENT_FEATURE = "argument_feature";
    public static final String FEATURE_SMART_MAP = "feature_smart_map";
    public static final String FEATURE_SMART_PARK = "feature_smart_park";

    /**
     * onActivityResult treats all three codes alike; they only keep this screen's results apart
     * from any others that reach super.
     */
    private static final int REQUEST_LOCATION_SETTINGS = 1;
    private static final int REQUEST_ENABLE_BLUETOOTH = 2;
    private static final int REQUEST_NOTIFICATION_SETTINGS = 3;

    /**
     * Holds only the needs that were not allowed when the screen opened, and is never changed
     * afterwards, so the adapter's count stays in step with it.
     */
    private final List<FeatureNeed> mNeeds = new ArrayList<>();
    private ViewPager mPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Calling equals on the constant means a missing extra gives false, so any value other
        // than FEATURE_SMART_PARK, or none at all, selects the map's needs.
        boolean smartPark = FEATURE_SMART_PARK.equals(getIntent().getStringExtra(ARGUMENT_FEATURE));
        List<FeatureNeed> needs = new ArrayList<>();
        // SmartPark also needs notifications; the map checks only location and Bluetooth.
        if (smartPark) {
            needs.add(FeatureNeed.Builder.locationPark(this, FeatureNeedHelper.checkLocation(this)));
            needs.add(FeatureNeed.Builder.bluetoothPark(this, FeatureNeedHelper.checkBluetooth()));
            needs.add(FeatureNeed.Builder.notification(this, FeatureNeedHelper.checkNotification(this)));
        } else {
            needs.add(FeatureNeed.Builder.locationMap(this, FeatureNeedHelper.checkLocation(this)));
            needs.add(FeatureNeed.Builder.bluetoothMap(this, FeatureNeedHelper.checkBluetooth()));
        }
        // Only what is missing is explained.
        for (FeatureNeed need : needs) {
            if (!need.isAllowed()) {
                mNeeds.add(need);
            }
        }
        // Finishing here happens before any listener is set, so mPager is never read while it is
        // still null.
        if (mNeeds.isEmpty()) {
            finish();
            return;
        }

        mPager = (ViewPager) findViewById(R.id.feature_needs_pager);
        // Pages are built by position from mNeeds. For example, if only location is allowed for
        // SmartPark, position 0 is Bluetooth and position 1 is notifications.
        mPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return FeatureNeedPage.newInstance(mNeeds.get(position));
            }

            @Override
            public int getCount() {
                return mNeeds.size();
            }
        });

        findViewById(R.id.feature_needs_allow_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askForCurrentNeed();
            }
        });
        findViewById(R.id.feature_needs_later_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextNeed();
            }
        });
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.activity_feature_needs;
    }

    @Override
    public void onChangeMainFragment(boolean addToBackStack) {
    }

    /**
     * Back closes the whole screen instead of paging back, and goes through finish so that the
     * same exit animation plays.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // The reverse of the slide_in the map opens this screen with.
        overridePendingTransition(R.anim.stay, R.anim.back_slide_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored and the need is not checked again, so cancelling in settings
        // still moves on to the next page.
        if (requestCode == REQUEST_LOCATION_SETTINGS || requestCode == REQUEST_ENABLE_BLUETOOTH
                || requestCode == REQUEST_NOTIFICATION_SETTINGS) {
            showNextNeed();
        }
    }

    private void askForCurrentNeed() {
        // The pager position is used as an index into mNeeds, which holds because the adapter is
        // built from that same list.
        FeatureNeed need = mNeeds.get(mPager.getCurrentItem());
        // There is no default branch, so a type not listed here makes the button do nothing.
        switch (need.getType()) {
            case LOCATION:
                askForLocation();
                break;
            case BLUETOOTH:
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH);
                break;
            case NOTIFICATION:
                openNotificationSettings();
                break;
        }
    }

    /** The permission first, then the location settings if location is off or not precise. */
    private void askForLocation() {
        // If the permission is already held, the dialog is skipped and the location settings are
        // checked directly.
        if (FeatureNeedHelper.checkLocationPermission(this)) {
            openLocationSettingsOrGoOn();
            return;
        }
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // A partial grant counts as a refusal: for example, coarse granted but
                        // fine denied skips the settings and moves on.
                        if (report.areAllPermissionsGranted()) {
                            openLocationSettingsOrGoOn();
                        } else {
                            showNextNeed();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // This page is the rationale already.
                        token.continuePermissionRequest();
                    }
                })
                .check();
    }

    private void openLocationSettingsOrGoOn() {
        // Settings open only if location is off or not accurate enough; when both checks pass, the
        // next page shows without leaving.
        if (FeatureNeedHelper.checkLocationEnabled(this) && FeatureNeedHelper.checkLocationAccuracy(this)) {
            showNextNeed();
        } else {
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SETTINGS);
        }
    }

    /** The app's notification settings, as PermNotifActivity opens them. */
    private void openNotificationSettings() {
        Intent intent = new Intent();
        // From Lollipop on, the app's own notification page is opened through an action string
        // with package and uid extras; older versions get the app details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
        }
        // Returning from these settings comes back through onActivityResult, which moves to the
        // next page.
        startActivityForResult(intent, REQUEST_NOTIFICATION_SETTINGS);
    }

    private void showNextNeed() {
        // On the last page this leads to finishing. For example, with two needs and page 1
        // showing, next is 2, which is not below 2, so the screen closes.
        int next = mPager.getCurrentItem() + 1;
        if (next < mNeeds.size()) {
            mPager.setCurrentItem(next);
        } else {
            LOGGER.d("Feature needs reviewed");
            finish();
        }
    }
}
