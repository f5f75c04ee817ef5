/*
 * Singleton that runs parking assistance: it owns an activity recognition controller and a
 * notification manager, starts and stops SPService for geofencing, and listens to the local
 * "smartpark_events" broadcast. The receiver throttles pushes with timestamps kept in shared
 * preferences, and once a mall entry is recorded for the current day it stops all tracking. enable
 * reads the key stored by setApiKey and syncs NAO data before it registers on-site wake-up. The
 * hasEnterPark flag is set when a parking push is shown and cleared by start, stop and
 * onExitBeaconArea; onCarParked checks it.
 */
package com.telmeno.smartparksample.smartpark;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOException;
import com.telmeno.naosdk.api.external.NAOLocationHandle;
import com.telmeno.naosdk.api.external.NAOServicesConfig;
import com.telmeno.naosdk.api.external.NAOSyncListener;
import com.telmeno.naosdk.api.external.NAOWakeUpRegistrationListener;
import com.telmeno.naosdk.api.external.TNAOWAKEUP_REGISTER_STATUS;
import com.telmeno.smartparksample.MyNaoService;
import com.pritalia.datas.Centre;
import com.pritalia.helper.Logger;
import com.pritalia.ui.utils.HoraireUtils;

/**
 * The SmartPark class
 * To be used as a singleton
 */
public class SmartPark {

	private static final Logger LOGGER = Logger.getLogger(SmartPark.class);
	// Tag used to separate our logs.
	private static final String TAG = "SmartPark";
	public static final String PARKING_PREFIX_ALERT = "enter_park";
	public static final String MALL_PREFIX_ALERT = "enter_mall";
	// The context passed to the getInstance
	private Context mContext;
	// Reference to the ActivityRecognition Interface
	private ActivityRecognitionController activityRecognitionInterface = null;
	private SharedPreferences smartparkPreferences;

	/** Implements the SmartPark singleton. */
	private static SmartPark instance = null;
	/**
	 * Synchronized so that concurrent first calls build only one instance; the context passed on
	 * any later call is ignored.
	 */
	public synchronized static SmartPark getInstance(Context context)
	{
		
		if (instance == null)
		{
			Log.writeToLog(TAG, "Controller instance creation");
			instance = new SmartPark(context);
		}
		return instance;
	}

	// Whether the parking was entered since the last start
	private boolean hasEnterPark = false;
	private SPNotificationManager notificationManager;

	/**
	 * Receives the SmartPark events broadcast locally
	 * (parking entered, car located, mall entered).
	 */
	private BroadcastReceiver mSmartParkEventReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {

			// True only when a mall-entry time exists and still falls on the current day; then
			// every extra in this broadcast is dropped and tracking is stopped.
			boolean pushNotSendToday = smartparkPreferences.contains("lastEnterMallTime") && (HoraireUtils.stillToday(smartparkPreferences.getLong("lastEnterMallTime",0))) ;

			if (pushNotSendToday){
				LOGGER.papertrail(context,"noPushToday", TAG);
				//We remove all geofencing & location detection
				stop();
			}
			else {
				if (intent.hasExtra("enter_parking")){
					// Only notify if the last parking push is at least 5 hours old
					if(HoraireUtils.wasXHoursAgo(smartparkPreferences.getLong("lastEnterParkPushTime", 0), 5)){
						LOGGER.papertrail(context,"EnterPark", TAG);
						hasEnterPark = true;
						// Dropping the mall timestamp means the same-day check above cannot match
						// again until a new mall entry is stored.
						smartparkPreferences.edit().remove("lastEnterMallTime").apply();
						notificationManager.notifyEnterParking(intent.getStringExtra("enter_parking"));
						// The time is saved after the push is shown, so a push at 10:00 blocks a
						// parking push at 14:00 (4 hours later).
						smartparkPreferences.edit().putLong("lastEnterParkPushTime", System.currentTimeMillis()).apply();
					}
					else{
						LOGGER.papertrail(context,"---- PUSH NOT SHOWN ----", TAG);
					}


				}
				if (intent.hasExtra("car_park_location")) {
					// A car-location push needs either 5 hours since the last car-location push or no
					// "parkedTime" ever stored; once "parkedTime" exists, only the 5-hour rule
					// applies.
					if(HoraireUtils.wasXHoursAgo(smartparkPreferences.getLong("parkedTime", 0), 5) ||
							!smartparkPreferences.contains("parkedTime")){
						LOGGER.papertrail(context,"Car Located", TAG);
						// The extra is cast to Location and passed on to the notification
						// unchanged.
						Location loc = (Location) intent.getParcelableExtra("car_park_location");
						notificationManager.notifyOnCarParked(loc);
						// Once set, this key makes the contains() test false, so only the 5-hour
						// rule decides later car-location pushes.
						smartparkPreferences.edit().putLong("parkedTime", System.currentTimeMillis()).apply();
					}
					else{
						LOGGER.papertrail(context,"---- PUSH NOT SHOWN ----", TAG);
					}

				}
				// A mall entry records the time and stops tracking; later broadcasts on the same
				// day are then dropped by the check at the top.
				if (intent.hasExtra(MALL_PREFIX_ALERT)){
					LOGGER.papertrail(context,"EnterMall received", TAG);

					smartparkPreferences.edit().putLong("lastEnterMallTime", System.currentTimeMillis()).apply();
					stop();
				}
			}

		}
	};
	

	private SmartPark(Context context) {
		this.activityRecognitionInterface = new ActivityRecognitionController(context);
		this.notificationManager = new SPNotificationManager(context);
		
		// The application context is kept, so the long-lived singleton does not hold a
		// shorter-lived context passed by the caller.
		mContext = context.getApplicationContext();
		// Runs once per process, because the constructor is only reached through getInstance.
		registerToSmartParkEvents();
		// MODE_MULTI_PROCESS makes the preferences reload values written by other processes, such
		// as the service.
		smartparkPreferences = context.getSharedPreferences("smartparkPreferences", Context.MODE_MULTI_PROCESS);
		
	
	}
	
	
	/** register to the local broadcast "smartpark_events" */
	private void registerToSmartParkEvents()
	{
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mSmartParkEventReceiver, new IntentFilter("smartpark_events"));
	}

	/*
	 * Sets the NAO apiKey.
	 */
	public boolean setApiKey(String apiKey) {
		return SPSettings.setSmartParkKey(mContext, apiKey);
	}

	/*
	 * Enables the onSiteWakeUp. Call this method for the SDK to wake up when it enters a NAO Zone.
	 */
	public void enable() {
		Log.writeToLog(TAG, "enable wake up");
		final String apiKey = SPSettings.getSmartParkKey(mContext);
		// Without a stored key nothing is synced or registered; the call only logs and returns.
		if (apiKey.isEmpty()) {
			Log.alwaysError(TAG, "cannot enable wake up: API key or service are not set");
			LOGGER.papertrail(mContext,"cannot enable wake up: API key or service are not set", TAG);
			return;
		}
		// Need to synchronize the NAO API
		NAOLocationHandle serviceHandle = new NAOLocationHandle(mContext, MyNaoService.class, apiKey, null, null);

		// Wake-up registration is only attempted from the success callback; on failure the method
		// logs and does not retry.
		serviceHandle.synchronizeData(new NAOSyncListener() {
			@Override
			public void onSynchronizationSuccess() {
				Log.writeToLog(TAG, "synchro success -> enable on-site wake-up");
				NAOServicesConfig.enableOnSiteWakeUp(mContext, apiKey, SPWakeUpNotifier.class, new NAOWakeUpRegistrationListener() {
					@Override
					public void onStatusChanged(TNAOWAKEUP_REGISTER_STATUS status, String message) {

						// Any status other than REGISTERED is logged as an error, but every status
						// and message is still sent to papertrail.
						if (status == TNAOWAKEUP_REGISTER_STATUS.REGISTERED) {
							Log.writeToLog(TAG, "On-site wake up enabled");
						} else {
							Log.alwaysError(TAG, "On-site wakeup error: " + message);
						}
						LOGGER.papertrail(mContext,"On-site wake up", TAG);
						LOGGER.papertrail(mContext,"status : " + status.name(), TAG);
						LOGGER.papertrail(mContext,"message : " + message, TAG);

					}

				});

			}
			@Override
			public void onSynchronizationFailure(NAOERRORCODE naoerrorcode, String s) {
				Log.alwaysError(TAG, "synchro failed: cannot enable on-site wake-up");
				LOGGER.papertrail(mContext,"synchro failed: cannot enable on-site wake-up", TAG);

			}
		});
	}

	/** Starts the SmartPark drivers */
	public void start() {

		// Clearing the flag means onCarParked is ignored until a new parking-entry push is shown.
		hasEnterPark = false;

		activityRecognitionInterface.start();

		// Starts the Geofence creation.
		Intent startGeofencingIntent = new Intent(mContext, SPService.class);
		startGeofencingIntent.setAction("start_geofencing");
		mContext.startService(startGeofencingIntent);

		// NAO log upload only runs when the centre config turns on papertrail debugging; a failure
		// is logged and start still completes.
		if (Centre.getInstance().getConfig().getHasPapertrailDebug() ){
			try {
				NAOServicesConfig.uploadNAOLogInfo("Tests Demomall Android");
			} catch (NAOException e) {
				e.printStackTrace();
				LOGGER.papertrail(mContext,e.getMessage());
			}
		}
	}

	public void stop() {
		hasEnterPark = false;

		activityRecognitionInterface.stop();

		Intent destroyMeIntent = new Intent(mContext, SPService.class);
		// Stopping the service ends it completely, unlike onCarParked, which sends it the
		// "stop_tracking" action and leaves it running.
		mContext.stopService(destroyMeIntent);
	}


	public void onCarParked() {
		Log.writeToLog(TAG, "onCarParked");

		// Acts only after a parking-entry push since the last start, stop or beacon-area exit.
		if (hasEnterPark) {
			if (activityRecognitionInterface != null)
				activityRecognitionInterface.stop();

            Intent stopTrackingIntent = new Intent(mContext, SPService.class);
			stopTrackingIntent.setAction("stop_tracking");
			mContext.startService(stopTrackingIntent);
			
		} else {
			Log.writeToLog(TAG, "onCarParked ignored");
		}
	}
	
	
	/**
	 * A later onCarParked call is then ignored until another parking-entry push is shown.
	 */
	public void onExitBeaconArea() {
		this.hasEnterPark = false;
	}


}
