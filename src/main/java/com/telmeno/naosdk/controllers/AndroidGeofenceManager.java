/*
 * Registers or removes GPS geofences with the Android location service and reports the outcome to
 * an optional listener. Geofences come either from the app configuration, read through NaoContext,
 * or from the caller. setGeofences turns them into the shared geofences list. startRegistration or
 * startUnregistration then builds a fresh GoogleApiClient, and its onConnected callback sends that
 * list. Because the callbacks read the list only when the connection completes, setGeofences must
 * run before each start call. The connecting flag blocks overlapping attempts, and a preference
 * flag persists the last successful add or remove for isRegistered.
 */
package com.telmeno.naosdk.controllers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.helpers.PermissionHelper;
import com.telmeno.helpers.NaoServiceUtils;
import com.telmeno.models.GeofenceTransition;
import com.telmeno.naosdk.api.GeofencePDB;
import com.telmeno.naosdk.api.IGPSGeofencingManager;
import com.telmeno.naosdk.api.external.NAOWakeUpRegistrationListener;
import com.telmeno.naosdk.api.external.TNAOWAKEUP_REGISTER_STATUS;
import com.telmeno.naosdk.managers.NaoContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Android implementation of the GPS geofencing manager.
 * Registering or unregistering geofences has 2 aims:
 * - keep track of the registered states for persistence
 * - transition events.
 */
public class AndroidGeofenceManager extends IGPSGeofencingManager {
	private Context context;
	/**
	 * Holds the geofences of the latest register or unregister call; setGeofences clears it
	 * before adding the new set.
	 */
	private List<Geofence> geofences;
	/**
	 * Replaced by every connectClient call; the result callbacks disconnect whichever client is
	 * current once a request completes.
	 */
	private GoogleApiClient googleApiClient;
	/**
	 * Set after connect() and cleared by onConnected or onConnectionFailed; while it is true, both
	 * start methods return early without reporting a status.
	 */
	private boolean connecting = false;

	//just a simple listener for notifying operation completion
	NAOWakeUpRegistrationListener registrationListener;

	public AndroidGeofenceManager(Context context) {
		// Keeps the application context, so the manager holds no reference to the Activity or
		// Service that was passed in.
		this.context = context.getApplicationContext();
		geofences = new ArrayList<Geofence>();
	}

	/**
	 * Shared by the register and unregister connections, so a failed connection is reported as
	 * REGISTER_ERROR in either case.
	 */
	private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
		@Override
		public void onConnectionFailed(ConnectionResult connectionResult) {
			// Clearing the guard lets a later register or unregister call try again.
			connecting = false;
			notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, "GoogleApiClient -- FAILED");
			Log.restricted(getClass().getName(), "GoogleApiClient -- FAILED");
		}
	};


	private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
		@Override
		public void onConnected(Bundle bundle) {
			connecting = false;
			// The permission is checked again because onConnected runs asynchronously after
			// startRegistration's own check.
			if (!hasLocationPermission()) {
				Log.alwaysWarn(getClass().getName(), "Geofencing registration needs ACCESS_FINE_LOCATION permission ");
				notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, "Geofencing registration needs ACCESS_FINE_LOCATION permission ");
			} else {
				// Transition events for the registered geofences are delivered through this
				// PendingIntent to the GeofenceTransition service.
				PendingIntent pendingIntent = getPendingIntent();
				// Sends the list built by the latest call.
				GeofencingRequest request = new GeofencingRequest.Builder().addGeofences(geofences).build();

				// The result arrives asynchronously through a raw ResultCallback; onResult
				// forwards to onStatus.
				LocationServices.GeofencingApi.addGeofences(googleApiClient, request, pendingIntent).setResultCallback(new ResultCallback() {
					public void onStatus(Status status) {
						if (status.isSuccess()) {
							// persist the registered state
							PrefHelper.put(context, "android_geofencing_registered", true);
							notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTERED, "Android geofencing registered!");
							Log.alwaysWarn(getClass().getName(), "Android geofencing registered!");
							Log.restricted(getClass().getName(), "ApiClient -- REGISTER SUCCESSFUL");
						} else {
							String statusError = "Registering failed: " + status.getStatusMessage();
							notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, statusError);
							Log.alwaysError(getClass().getName(), statusError);

						}
						// Runs after success and after failure alike, so each client serves
						// exactly one request and the next call builds a new one.
						googleApiClient.disconnect();
					}

					@Override
					public void onResult(Result result) {
						// The cast holds because GeofencingApi.addGeofences returns a
						// PendingResult of Status.
						onStatus((Status) result);
					}
				});
			}
		}

		@Override
		public void onConnectionSuspended(int i) {
			// The suspension cause code from the API is appended to the message passed to the
			// listener.
			String statusError = "onConnectionSuspended: " + i;
			notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, statusError);
			Log.alwaysError(getClass().getName(), statusError);
			Log.restricted(getClass().getName(), "ApiClient -- FAILED");
		}
	};

	/**
	 * Removes geofences by request id. toGeofence sets that id from the geofence name, so the list
	 * must be rebuilt from the same names that were registered.
	 */
	private GoogleApiClient.ConnectionCallbacks unregisterCallbacks = new GoogleApiClient.ConnectionCallbacks() {
		@Override
		public void onConnected(Bundle bundle) {
			connecting = false;
			if (!hasLocationPermission()) {
				Log.alwaysWarn(getClass().getName(), "Geofencing registration needs ACCESS_FINE_LOCATION permission ");
				notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, "Geofencing registration needs ACCESS_FINE_LOCATION permission ");
			} else {
				List<String> ids = new ArrayList<String>();
				// Collects the request ids from the list that the latest setGeofences call built.
				for (Iterator iterator = geofences.iterator(); iterator.hasNext();) {
					Geofence geofence = (Geofence) iterator.next();
					ids.add(geofence.getRequestId());
				}

				// With an empty id list, no removal request is sent and the listener receives no
				// status.
				if (ids.size() > 0) {
					LocationServices.GeofencingApi.removeGeofences(googleApiClient, ids).setResultCallback(new ResultCallback() {
						public void onStatus(Status status) {
							if (status.isSuccess()) {
								// Clears the persisted flag that isRegistered reads.
								PrefHelper.put(context, "android_geofencing_registered", false);
								notifyStatus(TNAOWAKEUP_REGISTER_STATUS.UNREGISTERED, "Geofences removed");
								Log.alwaysWarn(getClass().getName(), "Geofences removed");
							} else {
								notifyStatus(TNAOWAKEUP_REGISTER_STATUS.UNREGISTER_ERROR, "Removing geofencesGPS failed !");
								Log.alwaysError(getClass().getName(), "Removing geofencesGPS failed !");
							}
							// Disconnects after either outcome, so the next unregistration builds
							// its own client.
							googleApiClient.disconnect();
						}

						@Override
						public void onResult(Result result) {
							onStatus((Status) result);
						}
					});
				}
			}
		}

		@Override
		public void onConnectionSuspended(int i) {
			// Suspension during removal is reported as UNREGISTER_ERROR, unlike the register path.
			String statusError = "onConnectionSuspended: " + i;
			notifyStatus(TNAOWAKEUP_REGISTER_STATUS.UNREGISTER_ERROR, statusError);
			Log.alwaysError(getClass().getName(), statusError);
			Log.restricted(getClass().getName(), "ApiClient -- FAILED");
		}
	};

	private PendingIntent getPendingIntent() {
		Intent intent = new Intent(context, GeofenceTransition.class);
		// Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent for this target on
		// every call, so repeated registrations deliver to one service.
		return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Returns null when the radius is zero or negative; for example, radius 0 yields null, and
	 * setGeofences skips it. Otherwise the geofence never expires and fires on both enter and
	 * exit. Two entries with the same name share a request id.
	 */
	public static Geofence toGeofence(GeofencePDB geofencePDB) {
		if (geofencePDB.getRadius() <= 0) {
			return null;
		}
		return new Geofence.Builder()
			.setExpirationDuration(Geofence.NEVER_EXPIRE)
			.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
			.setRequestId(geofencePDB.getName())
			.setCircularRegion(geofencePDB.getLat(), geofencePDB.getLon(), geofencePDB.getRadius())
			.build();

	}

	/**
	 * Never returns null. It returns an empty list when appId is null or shorter than three
	 * characters, when external storage is unavailable, when the native library is missing, or
	 * when any exception is thrown.
	 */
	private List<GeofencePDB> loadGeofences(String appId) {
		List<GeofencePDB> geofences = new ArrayList<GeofencePDB>();
		if (appId != null && appId.length() > 2) {
			try {
				// getExternalFilesDir returns null when shared storage is unavailable, and in that
				// case nothing is loaded.
				if (context.getExternalFilesDir(".nao") != null) {
					geofences.addAll(NaoContext.getGeofenceGPS(context.getExternalFilesDir(".nao").getAbsolutePath(), appId));
				}
			} catch (UnsatisfiedLinkError e) {
				Log.alwaysWarn(getClass().getName(), "UnsatisfiedLinkError   getGeofenceGPS");
			} catch (Exception e) {
				Log.alwaysWarn(getClass().getName(), "Exception thrown on context.getExternalFilesDir(Constants.NAO_ROOT_DIRECTORY).getAbsolutePath()");
			}
		}
		return geofences;
	}

	/**
	 * Checks run in this order: the busy guard, the location permission, the service declaration
	 * in the manifest, and finally a non-empty list. Only the last case connects.
	 */
	private void startRegistration() {
		if (connecting) {
			Log.alwaysWarn(getClass().getName(), "Already trying to connect to Google API client. Abort geofences registering...");
			return;

		}
		Log.alwaysWarn(getClass().getName(), "registering Geofences:\n" + " enabled: " + isServiceDeclared());

		if (!hasLocationPermission()) {
			Log.alwaysWarn(getClass().getName(), "Geofencing registration needs ACCESS_FINE_LOCATION permission ");
			notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, "Geofencing registration needs ACCESS_FINE_LOCATION permission ");

		} else if (!isServiceDeclared()) {
			Log.alwaysWarn(getClass().getName(), "AndroidGeofencingService must be declared in the application Manifest.xml");
			notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, "AndroidGeofencingService must be declared in the application Manifest.xml");
		} else {
			Log.alwaysWarn(getClass().getName(), "Registering Android Geofences .....");
			// The list can be empty even when the caller's list was not. For example, two entries
			// that both have radius 0 are each dropped by setGeofences, and the result is
			// REGISTER_ERROR.
			if (!geofences.isEmpty()) {
				connectClient(connectionCallbacks);
			} else {
				notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, "No GPS Geofences to register ...");
				Log.alwaysWarn(getClass().getName(), "No GPS Geofences to register ...");
			}
		}
	}

	/**
	 * Builds a new client on each call, attaching the given connection callbacks and the shared
	 * failure listener.
	 */
	private void connectClient(GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
		googleApiClient = new GoogleApiClient.Builder(context)
			.addApi(LocationServices.API)
			.addConnectionCallbacks(connectionCallbacks)
			.addOnConnectionFailedListener(connectionFailedListener)
			.build();
		googleApiClient.connect();
		connecting = true;
	}

	/**
	 * Does nothing when no listener is set, so outcomes are then visible only in the log.
	 */
	private void notifyStatus(TNAOWAKEUP_REGISTER_STATUS status, String message) {
		// listener call back
		if (registrationListener != null)
			registrationListener.onStatusChanged(status, message);
	}

	/**
	 * Checks only the busy guard and the permission before connecting; the unregister callbacks
	 * handle an empty list.
	 */
	private void startUnregistration() {
		if (connecting) {
			Log.alwaysWarn(getClass().getName(), "Already trying to connect to Google API client. Abort geofences unregistering...");
			return;
		}

		if (!hasLocationPermission()) {
			Log.alwaysWarn(getClass().getName(), "Geofencing unregistration needs ACCESS_FINE_LOCATION permission ");
			notifyStatus(TNAOWAKEUP_REGISTER_STATUS.UNREGISTER_ERROR, "Geofencing unregistration needs ACCESS_FINE_LOCATION permission ");
		} else {
			connectClient(unregisterCallbacks);
		}
	}

	/**
	 * Replaces the contents of the member list of the same name; the parameter shadows the field, hence
	 * this.geofences.
	 */
	private void setGeofences(List<GeofencePDB> geofences) {
		// Clearing first means the list holds only the geofences of the latest call.
		this.geofences.clear();
		for (GeofencePDB geofencePDB : geofences) {
			Geofence geofence = toGeofence(geofencePDB);
			if (geofence != null) {
				this.geofences.add(geofence);
			}
		}
	}

	private boolean hasLocationPermission() {
		return PermissionHelper.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION");
	}

	/**
	 * Sets the wakeup registration listener
	 */
	public void setRegistrationListener(NAOWakeUpRegistrationListener listener) {
		this.registrationListener = listener;
	}

	/**
	 * An appId shorter than three characters returns without notifying the listener; for example,
	 * "ab" produces no status at all.
	 */
	public void registerFromConfig(String appId) {
		if (appId == null || appId.length() <= 2) {
			return;
		}

		List<GeofencePDB> geofencePDBs = loadGeofences(appId);
		if (!geofencePDBs.isEmpty()) {
			setGeofences(geofencePDBs);
			startRegistration();
		} else {
			String statusError = "No GPS geofences to add found, app.json might be missing";
			notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, statusError);
			Log.alwaysWarn(getClass().getName(), statusError);
		}
	}

	/**
	 * A non-empty list can still end in REGISTER_ERROR if every entry has a radius of zero or
	 * less.
	 */
	public void registerGeofences(final List<GeofencePDB> geofences) {
		if (!geofences.isEmpty()) {
			setGeofences(geofences);
			startRegistration();
		} else {
			notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, "No GPS Geofences to register ...");
			Log.alwaysWarn(getClass().getName(), "No GPS Geofences to register ...");
		}
	}

	public boolean isServiceDeclared() {
		return NaoServiceUtils.isServiceAvailable(context, "com.telmeno.naosdk.controllers.AndroidGeofencingService");
	}

	/**
	 * Reads the flag that the result callbacks persist, using the context passed in. It does not
	 * query the location service.
	 */
	public boolean isRegistered(Context context) {
		return PrefHelper.get(context, "android_geofencing_registered", false);
	}

	public void unregisterFromConfig(String appId) {
		if (appId == null || appId.length() <= 2) {
			return;
		}
		// Reloads the configuration so that the request ids match the names used at registration.
		List<GeofencePDB> geofencePDBs = loadGeofences(appId);
		if (!geofencePDBs.isEmpty()) {
			setGeofences(geofencePDBs);
			startUnregistration();
		} else {
			String statusError = "No GPS geofences to delete found , app.json might be missing";
			notifyStatus(TNAOWAKEUP_REGISTER_STATUS.UNREGISTER_ERROR,
				statusError

			);
			Log.alwaysWarn(getClass().getName(), statusError);
		}
	}

	/**
	 * Entry point from the native side; it only logs and then delegates to registerGeofences.
	 */
	@Override
	public void registerGPSGeofences(ArrayList<GeofencePDB> geofencePDBs) {
		Log.alwaysWarn(getClass().getName(), "Registering GPS Geofence from native...");
		this.registerGeofences(geofencePDBs);
	}
}
