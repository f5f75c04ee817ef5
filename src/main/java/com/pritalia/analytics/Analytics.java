/*
 * Records user events for the app in Firebase Analytics through a process-wide singleton. Each
 * event method builds a Bundle from its own fields, the user's loyalty identity and device status
 * (location, Bluetooth, Wi-Fi, in or out of mall). String values are lowercased before logging,
 * and each event is also written to LOGGER.papertrail. The current and previous screen names are
 * kept between calls. One-shot flags make each feature counter report 1 on its first use in the
 * process and 0 afterwards. sessionStart fetches the advertising ID on a background thread and
 * then sends the application-start event.
 */
package com.pritalia.analytics;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.iid.InstanceID;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.webservice.WebserviceUrlBuilder;

import java.util.Locale;

public class Analytics {

    /**
     * Singleton instance
     */
    private static Analytics sInstance = null;

    /**
     * Logger
     */
    private Logger LOGGER = Logger.getLogger(Analytics.class);

    /**
     * Screen names
     */
    private String mPreviousScreen = "";
    private String mScreenName = "";

    /**
     * Booleans
     */
    private boolean appStartSent = false;
    /**
     * Each flag backs one get...Count method. It starts false, is set on the first call, and is
     * never reset while the singleton lives.
     */
    private boolean mapUsage = false ;
    private boolean mapEngagedUsage = false ;
    private boolean offerUsage = false ;
    private boolean offerEngagedUsage = false ;
    private boolean smartParkPosition = false ;
    private boolean smartParkItinerary = false ;

    /**
     * Context and Firebase analytics object
     */
    private Context mContext;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Singleton constructor
     */
    private Analytics(Context context) {
        mContext = context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // The Firebase user ID is the Firebase instance ID, which is the same value sent as
        // clientId in the application start event.
        mFirebaseAnalytics.setUserId(FirebaseInstanceId.getInstance().getId());
    }

    /**
     * The context from the first call is kept for the singleton's lifetime; contexts passed on
     * later calls are ignored.
     */
    public static Analytics getInstance(Context context) {

        if (sInstance == null)
            sInstance = new Analytics(context);

        return sInstance;
    }

    /**
     * Convert bundle strings to lowercase
     * @param bundle to lowercase
     * @return lowercase bundle
     */
    public Bundle toLowerCase (Bundle bundle){

        // Only String values are lowercased; keys and other value types are copied as they are.
        // For example, screenType "Page" and an int count 1 become "page" and 1.
        if (bundle == null)
            return null;

        Bundle bundleLowerCase = new Bundle(bundle);

        for(String key : bundle.keySet()){
            if (bundle.get(key) != null && bundle.get(key) instanceof String)
                if (bundle.getString(key) != null )
                    bundleLowerCase.putString(key, bundle.getString(key).toLowerCase());
        }

        return bundleLowerCase;
    }

    /**
     * Tests if the application start event has been sent
     * @return bool
     */
    public boolean applicationStartHasBeenSent () {
        // Becomes true only after the asynchronous application start event has been logged, not
        // when sessionStart is called.
        return this.appStartSent;
    }

    /**
     * Getter and setter
     */

    public String getScreenName() {
        return this.mScreenName;
    }

    public void setScreenName(String screenName) {
        this.mScreenName = screenName;
    }

    public String getPreviousScreen() { return this.mPreviousScreen; }

    /**
     * Returns 1 on the first call and 0 on every later call. So a sum of this count over a
     * session's events is 1 if the feature was used at all.
     */
    public int getMapUsageCount() {
        if (!this.mapUsage) {
            this.mapUsage = true;
            return 1;
        } else {
            return 0;
        }
    }

    public int getMapEngagedUsageCount() {
        if (!this.mapEngagedUsage) {
            this.mapEngagedUsage = true;
            return 1;
        } else {
            return 0;
        }
    }

    public int getOfferUsageCount() {
        if (!this.offerUsage) {
            this.offerUsage = true;
            return 1;
        } else {
            return 0;
        }
    }

    public int getOfferEngagedUsageCount() {
        if (!this.offerEngagedUsage) {
            this.offerEngagedUsage = true;
            return 1;
        } else {
            return 0;
        }
    }

    public int getSmartParkPositionCount() {
        if (!this.smartParkPosition) {
            this.smartParkPosition = true;
            return 1;
        } else {
            return 0;
        }
    }

    public int getSmartParkItineraryCount() {
        if (!this.smartParkItinerary) {
            this.smartParkItinerary = true;
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Event Application Started,
     *
     * loyalty status
     * notifications status
     * geolocation status (off mall, on mall)
     * bluetooth status (on mall)
     * wifi status (on mall)
     */

    public void sessionStart () {

        // The screen names are cleared at once and set to splashscreen only after the start event
        // is sent. Any screenView in between reports an empty previousScreen.
        mScreenName = "";
        mPreviousScreen = "";

        // get advertising id asynchronously
        AsyncTask<Void, Void, String> advertisingIdAsync = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                // Both lookups are wrapped in try/catch, so any failure, including a null info
                // object, leaves the advertising ID null instead of throwing.
                AdvertisingIdClient.Info idInfo = null;
                try {
                    idInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String advertId = null;
                try {
                    advertId = idInfo.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return advertId;
            }

            @Override
            protected void onPostExecute(String advertisingId) {

                // Runs on the main thread once the ID lookup ends. A null advertisingId is still
                // put into the bundle.
                Bundle paramBundle = new Bundle();

                paramBundle.putString("screenName", "splashscreen");
                paramBundle.putString("screenType", "splashscreen");
                paramBundle.putString("appName", mContext.getString(R.string.app_scheme));
                paramBundle.putString("appPlatform", "Android");
                paramBundle.putString("appVersion", "5.6.1");
                paramBundle.putString("clientId" ,FirebaseInstanceId.getInstance().getId());
                paramBundle.putString("deviceId" ,WebserviceUrlBuilder.getDeviceId());
                paramBundle.putString("centerId", Centre.getInstance().getConfig().getFidXebiaCentreId());
                paramBundle.putString("advertisingId", advertisingId);

                paramBundle.putAll(getLoyaltyBundle());
                paramBundle.putAll(getNetworkBundle());

                // Values are lowercased before sending, so appPlatform "Android" is recorded as
                // "android".
                mFirebaseAnalytics.logEvent("applicationStart", toLowerCase(paramBundle));

                appStartSent = true;

                // The log line shows the bundle before lowercasing, so its values can differ in
                // case from what Firebase received.
                LOGGER.papertrail(mContext, "ApplicationStart: " + paramBundle.toString(), "Analytics");

                mScreenName = "splashscreen";
                mPreviousScreen = "splashscreen";
            }
        };
        advertisingIdAsync.execute();
    }

    /**
     * Event screen view
     * @param screenName screen name
     * @param screenType screen type
     * screen View
     */

    public void screenView (String screenName, String screenType) {
        // Delegates with an empty extra bundle.
        screenView(screenName, screenType, new Bundle());
    }

    public void screenView (String screenName, String screenType, Bundle paramBundle) {

        Bundle bundle = new Bundle();

        bundle.putString("screenName", screenName.toLowerCase());
        bundle.putString("screenType", screenType.toLowerCase());
        // previousScreen is read before this call overwrites it. For example, after the start
        // event a first screenView("Home", "Page") reports previousScreen "splashscreen".
        bundle.putString("previousScreen", getPreviousScreen().toLowerCase());
        bundle.putAll(getLoyaltyBundle());
        bundle.putAll(getNetworkBundle());

        // Caller parameters are added last, so they override loyalty, network or screen keys that
        // have the same name.
        if (paramBundle != null)
            bundle.putAll(paramBundle);

        mFirebaseAnalytics.logEvent("screenView", toLowerCase(bundle));

        LOGGER.papertrail(mContext, "ScreenView: " + bundle.toString(), "Analytics");

        // Both fields get the raw screen name, not the lowercased one, so the next view's
        // previousScreen is lowercased again when it is read.
        mScreenName = screenName;
        mPreviousScreen = screenName;
    }

    /**
     * Get loyalty bundle (user setup)
     * loyalty status
     *
     * crm ID
     * fid ID
     * gigya ID (uuid)
     * login origin
     * for non loyalty
     *      crm ID (instance id)
     */

    private Bundle getLoyaltyBundle() {

        // A connected user gets crmId, fidId, gigyaId and a login status. A visitor gets only the
        // login status and a crmId taken from the instance ID.
        Bundle bundle = new Bundle();

        // Loyalty status
        if (ContainerActivity.isUserConnected()) {

            // The customer ID is zero-padded to eight digits, so 1234 becomes "00001234". crmId
            // and fidId carry the same value.
            bundle.putString("crmId", String.format(Locale.getDefault(), "%08d", Integer.valueOf(ContainerActivity.getUser().getCustomerId())));
            bundle.putString("fidId", String.format(Locale.getDefault(), "%08d", Integer.valueOf(ContainerActivity.getUser().getCustomerId())));
            bundle.putString("gigyaId", ContainerActivity.getUser().getGigyaId());

            bundle.putString("loginStatusConnectOption", "Logged_" + ContainerActivity.getUser().getOrigin());

        } else {

            bundle.putString("loginStatusConnectOption", "Not logged");
            bundle.putString("crmId", InstanceID.getInstance(mContext).getId());
        }

        return bundle;
    }

    /**
     * Get Network and devices bundle
     * @return network bundle
     *
     * notifications status
     * geolocation status (off mall, on mall)
     * bluetooth status (on mall)
     * wifi status (on mall)
     */

    private Bundle getNetworkBundle() {

        // The push notification and in-app geolocation entries are fixed strings. Only device GPS,
        // Bluetooth, Wi-Fi and mall presence are read live.
        Bundle bundle = new Bundle();

        // notifications status
        bundle.putString("pushNotificationStatus", "Push notification status ON");

        // Geolocation in device && in app status
        LocationManager locationManager= (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network-based location does not count as ON here.
        if (locationManager != null && locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            bundle.putString("geolocationOptInStatusDevice", "Geolocation on device ON");
        } else {
            bundle.putString("geolocationOptInStatusDevice", "Geolocation on device OFF");
        }
        bundle.putString("geolocationOptInStatusApp", "Geolocation in-app ON");

        // Bluetooth status
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device without a Bluetooth adapter is reported as OFF.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            bundle.putString("bluetoothStatus", "Bluetooth ON");
        } else {
            bundle.putString("bluetoothStatus", "Bluetooth OFF");
        }

        // Wifi name
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The SSID is sent exactly as the current connection info returns it.
        WifiInfo info = wifiManager.getConnectionInfo();
        String ssid = info.getSSID();
        bundle.putString("wifiName", ssid);

        // geolocation status (off mall, on mall)
        if (ContainerActivity.getUserSituation().equals("insite")) {
            // Only the user situation "insite" is reported as In-mall; any other value is
            // Out-of-mall.
            bundle.putString("geolocationStatus", "In-mall");
        } else {
            bundle.putString("geolocationStatus", "Out-of-mall");
        }

        return bundle;
    }


    /**
     * Event tracking shortcuts
     */

    /**
     * Event tracking
     * @param eventCategory category to classify the event
     * @param eventAction action associated with the event
     * @param eventLabel label associated with the event (optional)
     * @param eventValue numeric value linked to the event (example: price or quantity)
     */
    protected void trackEvent (String eventCategory, String eventAction) {
        // The shorter overloads pass null for the missing arguments, and a null label or value is
        // left out of the bundle.
        trackEvent(eventCategory, eventAction, null, null);
    };
    protected void trackEvent (String eventCategory, String eventAction, String eventLabel) {
        trackEvent(eventCategory, eventAction, eventLabel, null);
    };
    protected void trackEvent (String eventCategory, String eventAction, String eventLabel, String eventValue) {
        trackEvent(eventCategory, eventAction, eventLabel, eventValue, null);
    };
    protected void trackEvent (String eventCategory, String eventAction, String eventLabel, String eventValue, Bundle additionalParam) {

        Bundle paramBundle;

        if (additionalParam != null) {
            // The caller's bundle is copied, so adding the fields below never changes it.
            paramBundle = new Bundle(additionalParam);
        } else {
            paramBundle = new Bundle();
        }

        // Caller parameters go in first here, so loyalty, network and event keys overwrite any
        // same-named extra keys. This is the opposite order from screenView.
        paramBundle.putAll(getLoyaltyBundle());
        paramBundle.putAll(getNetworkBundle());

        paramBundle.putString("eventCategory", eventCategory);
        paramBundle.putString("eventAction", eventAction);

        if (eventLabel != null)
            paramBundle.putString("eventLabel", eventLabel);

        if (eventValue != null)
            paramBundle.putString("eventValue", eventValue);

        // Every tracked event is logged under the one Firebase name trackEvent; category, action
        // and label tell the events apart.
        mFirebaseAnalytics.logEvent("trackEvent", toLowerCase(paramBundle));

        LOGGER.papertrail(mContext, "TrackEvent: " + paramBundle.toString(), "Analytics");
    }


    /**
     * Fields completion errors (errorField:errorType)
     */
    public void errorInFields (String error, String type) {

        // The label takes the form [field:type]; for example "email" and "empty" give
        // "[email:empty]".
        trackEvent("Error", "Fields completion error", "[" + error + ":" + type + "]");
    }


    /**
     * Event tracking for bookmarks
     * Label = fav Type _ element
     * Retailer name or ID
     */
    public void bookmarkUsage (String name, String action) {

        // The label is the name and action joined by an underscore; for example "shoes" and "add"
        // give "shoes_add".
        trackEvent("Bookmark", "Offers", name + "_" + action);
    }


    /**
     * Event tracking for Catalogue
     */
    public void productViewed () {

        trackEvent("Product Catalogue", "Slide");
    }


    /**
     * Map communication
     */

    public void mapGeoLocation (String objectType, String position) {

        Bundle paramBundle = new Bundle();
        // The engaged-usage count is 1 only on the first geolocate or itinerary event of the
        // process, since both methods share one flag.
        paramBundle.putInt("mapEngagedUsageCount", getMapEngagedUsageCount());

        trackEvent("Map", "Geolocate", objectType + "_" + position, null, paramBundle);
    }

    public void mapItinerary (String mode, String objectType, String item) {

        Bundle paramBundle = new Bundle();
        paramBundle.putInt("mapEngagedUsageCount", getMapEngagedUsageCount());

        // The mode is folded into the action; for example mode "Walk" gives the action "Go_Walk",
        // sent as "go_walk".
        trackEvent("Map", "Go_" + mode, objectType + "_" + item, null, paramBundle);
    }

    /**
     * Smart Park Communication
     */

    public void carPositionConfirmed(String mode) {

        Bundle paramBundle = new Bundle();
        // Reports 1 for the first confirmed car position in the process and 0 for any later one.
        paramBundle.putInt("smartParkPositionCount", getSmartParkPositionCount());

        trackEvent("Smart Park", "Confirm position", mode, null, paramBundle);
    }

    public void smartParkItinerary(String mode) {

        Bundle paramBundle = new Bundle();
        paramBundle.putInt("smartParkItineraryCount", getSmartParkItineraryCount());

        trackEvent("Smart Park", "Go", mode, null, paramBundle);
    }

    public void smartParkPushReceived(String name) {
        // The received and opened events share category and action, so only the label tells the
        // two apart.
        trackEvent("Smart Park", "Push_" + name, "Smart Park push sent");
    }

    public void smartParkPushOpened(String name) {
        trackEvent("Smart Park", "Push_" + name, "Smart Park push opened");
    }


    /**
     * Action specific
     */

    public void error () {

        // The label is the current screen name, so the error is tied to whichever screen was last
        // viewed.
        trackEvent("Error", "Navigation Error", this.mScreenName);
    }

    /**
     * Event call usage
     */

    public void callUsage (String type , String number) {

        // Intention and confirmation use separate categories, so the two steps of a call are
        // counted apart.
        trackEvent("Call intention", type, number);
    }


    /**
     * Event call usage confirmation
     */

    public void callUsageConfirmation (String type , String number) {

        trackEvent("Call Confirmation", type, number);
    }

    /**
     * Deeplink search
     */

    public void deeplinkSearch (String type , String characters) {

        // The deeplink type is added to the action; the searched characters go in the label.
        trackEvent("Search", "No result > Deeplink " + type, characters);
    }

    /**
     * Search deletion
     */

    public void searchCharacterSuppression (String characters) {
        trackEvent("Search", "No result > Remove", characters);
    }

    public void searchCancellation (String characters) {

        trackEvent("Search", "No result > Cancel", characters);
    }

    public void searchReset (String reset) {

        trackEvent("Search", "No result > Reset", reset);
    }

    /**
     * Home Page
     * @param slide
     */

    public void homepageInteractions(String slide) {
        // The slide identifier becomes the label of a Homepage Slide event.
        trackEvent("Homepage","Slide",slide);
    }

    /**
     * Indoor events
     * @param actionName
     * @param EventName
     */
    public void indoorEventsInteractions(String actionName, String EventName) {
        // The action name and event name are passed straight through as the action and label of an
        // Indoor events event.
        trackEvent("Indoor events",actionName,EventName);
    }
}
