/*
 * Starts the app. It sets the device id for the web services and puts back the saved user, and it
 * records an analytics event when it was opened from a SmartPark notification. It then subscribes
 * to the home page load. Either a result or an error leads to openContainer, which copies this
 * intent's extras and data to ContainerActivity, may stack PermNotifActivity on top, and closes
 * the splash. The subscription is kept so that onDestroy can cancel it and no callback starts
 * navigation after the screen is gone.
 */
package com.pritalia.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;

import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.Homepage;
import com.pritalia.datas.bean.User;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.common.URActivity;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.webservice.WebserviceUrlBuilder;

import rx.Subscriber;
import rx.Subscription;

/**
 * Launcher and notification entry: identifies the device, restores the signed-in user, loads the
 * home page (menu, header, carousels), then opens ContainerActivity with the notification or
 * link it was opened with, and the notification prompt on top when it is due.
 */
public class SplashActivity extends URActivity {

    private static final Logger LOGGER = Logger.getLogger(SplashActivity.class);

    /** Same file and key as PermNotifActivity's SmartPark reminder. */
    private static final String PERMISSION_PREFERENCES = "com.pritalia.permission.SMARTPARK";
    private static final String ITINERARY_STARTED = "itineraryStarted";

    /**
     * Set in onCreate and cancelled in onDestroy.
     */
    private Subscription mHomeSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Analytics sessions and the web services wait for this id.
        WebserviceUrlBuilder.setDeviceId(InstanceID.getInstance(this).getId());

        // Runs before the home request and before ContainerActivity starts, so the static user and
        // token are already in place when the shell opens.
        restoreUser();

        if (getIntent().hasExtra(ContainerActivity.EXTRA_OPEN_FROM_NOTIFICATION)) {
            trackSmartParkPushOpened();
        }

        // Navigation happens only in onNext or onError; onCompleted does nothing.
        mHomeSubscription = mDataManager.getHome().subscribe(new Subscriber<Homepage>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // The app still opens; the home screen then shows no menu.
                LOGGER.e("getHome", e);
                openContainer();
            }

            @Override
            public void onNext(Homepage homepage) {
                // The home page is stored in the shared Centre before the container is started, so
                // the next screen can read it there.
                Centre.getInstance().setHomepage(homepage);
                openContainer();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops the callbacks, so a splash that was closed early never opens
        // ContainerActivity afterwards.
        if (mHomeSubscription != null) {
            mHomeSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void onChangeMainFragment(boolean addToBackStack) {
    }

    /** Nothing to go back to while the start-up runs. */
    @Override
    public void onBackPressed() {
        finish();
    }

    /** Puts back the user and token saved by the last sign-in. */
    private void restoreUser() {
        SharedPreferences preferences = getSharedPreferences(Const.FID_SHARED_PREF, MODE_PRIVATE);
        // A missing key gives null, which isNotEmpty rejects, so a device with no saved sign-in
        // restores nothing.
        String userJson = preferences.getString(Const.FID_SHARED_PREF_USER, null);

        if (StringUtils.isNotEmpty(userJson)) {
            try {
                // If the JSON cannot be parsed, the catch runs before the token line, so neither
                // the user nor the token is restored.
                ContainerActivity.setUser(new Gson().fromJson(userJson, User.class));
                ContainerActivity.setToken(preferences.getString(Const.FID_SHARED_PREF_AUTHORIZATION, null));
            } catch (JsonSyntaxException e) {
                LOGGER.e("Saved user unreadable", e);
            }
        }
    }

    /** The two SmartPark notifications share one intent; the saved suggestion tells them apart. */
    private void trackSmartParkPushOpened() {
        // MODE_MULTI_PROCESS makes the file be read again, so a value written by another process
        // is seen. A missing value defaults to PLACE_UNKNOWN, which selects "Push Welcome".
        String suggestedPosition = getSharedPreferences(Const.SMARTPARK_PREFERENCES, MODE_MULTI_PROCESS)
                .getString(Const.SMARTPARK_SUGGESTED_POSITION, Const.PLACE_UNKNOWN);
        Analytics.getInstance(this).smartParkPushOpened(Const.PLACE_UNKNOWN.equals(suggestedPosition)
                ? "Push Welcome" : "Push Position confirmed");
    }

    private void openContainer() {
        Intent containerIntent = new Intent(this, ContainerActivity.class);
        // Push, SmartPark and link extras (openFromNotification, _od) and data go on to the shell.
        if (getIntent().getExtras() != null) {
            // All extras are copied, not just known keys, so anything the notification or link
            // carried reaches the shell.
            containerIntent.putExtras(getIntent().getExtras());
        }
        // Copied even when null, so the container sees exactly the data this activity was opened
        // with.
        containerIntent.setData(getIntent().getData());

        if (shouldAskNotificationPermission()) {
            // startActivities puts PermNotifActivity on top of ContainerActivity, so closing the
            // prompt lands in the shell rather than back in the splash.
            startActivities(new Intent[]{containerIntent, new Intent(this, PermNotifActivity.class)});
        } else {
            startActivity(containerIntent);
        }
        // The splash leaves the back stack in every branch.
        finish();
    }

    /**
     * Counts this opening, then asks while notifications are off and either the periodic prompt
     * or the SmartPark reminder (an itinerary started) is due.
     */
    private boolean shouldAskNotificationPermission() {
        // Called before the enabled check, so the opening is counted even when notifications are
        // already on.
        mDataManager.checkNotificationPermission();

        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            return false;
        }
        // The default of -1 means a value that was never saved does not count; only a stored 1
        // does.
        int itineraryStarted = getSharedPreferences(PERMISSION_PREFERENCES, MODE_PRIVATE).getInt(ITINERARY_STARTED, -1);
        // Example: notifications off, the periodic prompt not due and itineraryStarted 1 gives
        // true; with itineraryStarted -1 it gives false.
        return mDataManager.getNotificationDisplayOpening() || itineraryStarted == 1;
    }
}
