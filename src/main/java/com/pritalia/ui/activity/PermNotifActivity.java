/*
 * Asks the user to turn on push notifications and keeps the counters and flags that decide when to
 * ask again. onCreate picks the texts from two data-manager flags and an "itineraryStarted"
 * preference, and marks a pending itinerary reminder as handled by writing 2. "Allow" opens the
 * system notification settings, and onActivityResult closes the screen only if notifications are
 * then really on. "Dismiss", or leaving the screen without pressing either button, turns off the
 * opening display and increments the opening counter.
 */
package com.pritalia.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.common.URActivity;

public class PermNotifActivity extends URActivity {

    // region Variable Members
    private static final Logger LOGGER = Logger.getLogger(PermNotifActivity.class) ;

    @BindView(R.id.welcome_perm_opening) TextView welcome;
    @BindView(R.id.text_perm_opening) TextView text;

    @BindView(R.id.dismiss_btn_perm_opening) Button dismiss;
    @BindView(R.id.allow_btn_perm_opening) Button allow;

    public final static int REQUEST_CODE_NOTIFICATION = 1;

    /**
     * The code treats an "itineraryStarted" value of 1 as a pending reminder and writes 2 once
     * this screen has dealt with it; -1 is the default when the key is absent.
     */
    SharedPreferences permissionNotifPrefs = null;

    /**
     * Let onStop tell a button exit from any other way of leaving, so the dismissal bookkeeping
     * runs once per screen.
     */
    private boolean dismissClicked= false;
    private boolean allowClicked= false;

    // endregion

    // region Lifecycle management

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        permissionNotifPrefs = getSharedPreferences("com.pritalia.permission.SMARTPARK", MODE_PRIVATE);

        // The normal opening prompt: the welcome flag picks between the first-time texts and the
        // "bis" texts.
        if(mDataManager.getNotificationDisplayOpening()) {
            Analytics.getInstance(this).screenView("permissions_opening_notification", "permissions");
            if(mDataManager.getNotificationDisplayWelcome()) {
                welcome.setText(R.string.tutorial_permission_notification_welcome);
                welcome.setVisibility(View.VISIBLE);
            }
            else {
                welcome.setText(R.string.tutorial_permission_notification_welcome_bis);
                text.setText(R.string.tutorial_permission_notification_title_bis);
                welcome.setVisibility(View.VISIBLE);
            }

            // Showing the opening prompt also consumes a pending itinerary reminder, so the
            // reminder below is not shown as well.
            if(permissionNotifPrefs.getInt("itineraryStarted",-1) == 1) {
                permissionNotifPrefs.edit().putInt("itineraryStarted",2).apply();
            }
        } else {
            // Without an opening prompt, a pending reminder shows the itinerary texts, resets the
            // opening counter and turns the opening display back on for later launches.
            if(permissionNotifPrefs.getInt("itineraryStarted",-1) == 1) {
                Analytics.getInstance(this).screenView("permissions_smartpark_notification_relance", "permissions");
                welcome.setText(R.string.tutorial_permission_notification_smartpark_launch_title);
                text.setText(R.string.tutorial_permission_notification_smartpark_launch_message);
                welcome.setVisibility(View.VISIBLE);
                mDataManager.resetNotificationNbOpening();
                mDataManager.setNotificationDisplayOpening(true);
                permissionNotifPrefs.edit().putInt("itineraryStarted",2).apply();
            }
        }
    }

    // endregion

    @Override
    public int getMainLayoutId() {
        return R.layout.permission_opening;
    }

    @Override
    public void onChangeMainFragment(boolean addToBackStack) {
    }

    /**
     * Back is swallowed, so the screen can only be left through one of the two buttons or by
     * moving away from the app.
     */
    @Override
    public void onBackPressed() {
    }

    @OnClick(R.id.allow_btn_perm_opening)
    void allowNotifications(){
        // Set before the settings screen opens, so the onStop that follows does not count the
        // visit as a dismissal.
        allowClicked=true;
        allowPushNotifications();
    }

    @OnClick(R.id.dismiss_btn_perm_opening)
    void dismissNotifications(){
        dismissClicked=true;
        // Same bookkeeping as onStop; the flag set above keeps onStop from doing it a second time.
        mDataManager.setNotificationDisplayOpening(false);
        mDataManager.incrementNotificationNbOpening();
        finish();
    }

    private void allowPushNotifications() {
        Intent intent = new Intent();
        // Lollipop and later open the app's notification settings, identified by package name and
        // uid extras; KitKat opens the app details screen instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + getPackageName()));
        }
        startActivityForResult(intent, REQUEST_CODE_NOTIFICATION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_NOTIFICATION ) {
            // The real system state is checked on return: if notifications are on, the stored
            // notification preferences are reset and the screen closes; if not, the screen stays
            // open.
            boolean notificationCheck = NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled();
            if(notificationCheck) {
                mDataManager.resetNotificationPreferences();
                finish();
            }
            else {
                onResume();
            }
        }
    }

    @Override
    public void onStop(){
        // Leaving without pressing a button counts as a dismissal.
        if(!dismissClicked&&!allowClicked){
            mDataManager.setNotificationDisplayOpening(false);
            mDataManager.incrementNotificationNbOpening();
        }
        super.onStop();
    }

}
