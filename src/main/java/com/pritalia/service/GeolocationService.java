package com.pritalia.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Environment;
import android.os.Handler;

import com.telmeno.naosdk.api.external.NaoAlert;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;
import com.pritalia.BuildConfig;
import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.helper.Logger;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.service.telmeno.INaoServiceProvider;
import com.pritalia.service.telmeno.NaoServiceProvider;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.map.PlanFragment;
import com.pritalia.ui.fragment.map.PrescriptorsMapFragment;
import com.pritalia.webservice.WebserviceUrlBuilder;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * <pre>
 * Raison d'etre           : Service de geolocalisation (Telmeno NAO et websocket de position)
 * </pre>
 */
public class GeolocationService implements INaoServiceProvider {

	/**
	 * <pre>
	 * Definition des variables de classe
	 * </pre>
	 */
	/** Nom du Tag pour les Logger. */
	private static final Logger logger = Logger.getLogger(GeolocationService.class);

	/** Instance singleton du GeolocationService */
	private static GeolocationService instance = null;

	/** Contexte de l'application */
	private Context context;

	/** Activity en cours */
	private Activity activity;

	/** App settings */
	private SharedPreferences settings;

	/** Telmeno API key */
	private String locationServiceApiKey;

	/** Telmeno NAO Micro API key */
	private String microServiceApiKey;

	/** Location service initialise ? */
	private boolean initialized;

	/** Location data receiver */
	private BroadcastReceiver receiver;

	// current location of the user
	private Location lastLocation;

	// current status of the location service
	private TNAOFIXSTATUS lastStatus;

	// last alert given by the nao micro
	private String lastAlert = "";

	private Socket mSocket;

	private Handler handler;

	private boolean isSocketConnected = false;

	public static final String ALERT = "alert";
	public static final String LOCATION = "location";

	public static final String BROADCAST = "com.pritalia.service.GEOLOCATION_SERVICE_DATA";

	/**
	 * <pre>
	 * Constante de classe
	 * </pre>
	 */
	/** Nom des preferences du service */
	private static final String TAG = "GeolocationService";

	private List<GeolocationListener> listeners;

	/**
	 * <pre>
	 * Constructeur
	 * </pre>
	 */
	private GeolocationService() {
	}

	/**
	 * <pre>
	 * Retourne l'instance du service de geolocalisation
	 * </pre>
	 */
	public static GeolocationService getInstance() {
		// Si l'instance n'a pas encore été créée, on la crée
		if (GeolocationService.instance == null) {
			// Created lazily with no synchronization, so callers are expected to be on one thread.
			GeolocationService.instance = new GeolocationService();
		}
		return GeolocationService.instance;
	}

	/**
	 * <pre>
	 * Initialize the telmeno service wrapper
	 * </pre>
	 */
	public void initialize(Context ctx, Activity activity) {
		// Init settings
		this.context = ctx;
		// This Activity is kept for later socket callbacks and may be null when the service was
		// connected without one.
		this.activity = activity;

		settings = this.context.getSharedPreferences("appPreferences",  Context.MODE_PRIVATE);

		boolean kEmulatedLocation = false;

		// if the build type is a test one and if the emulate location
		// preference is activated
		if ((BuildConfig.BUILD_TYPE.equals(Const.BuildType.DEV.toString()) ||
				BuildConfig.BUILD_TYPE.equals(Const.BuildType.PO.toString()) ||
				BuildConfig.BUILD_TYPE.equals(Const.BuildType.RECETTE.toString())) ) {
			// Location emulation is read only inside this branch. Otherwise kEmulatedLocation
			// stays false and the Centre key is used.
			kEmulatedLocation = ctx
					.getSharedPreferences("appPreferences",  Context.MODE_PRIVATE)
					.getBoolean("locationEmulation", false);
		}

		if (kEmulatedLocation) {
			// copy the kml file to the sdcard
			copyKmlFileToExternalStorage();
			// When emulating, the SDK gets the "emulator" key and reads the KML copied just above,
			// so the copy has to come first.
			locationServiceApiKey = "emulator";
		}
		else {
			locationServiceApiKey = Centre.getInstance().getConfig()
					.getGeolocTelmenoApiKey();
		}
		// The micro key always comes from the Centre config, even when location is emulated.
		microServiceApiKey = Centre.getInstance().getConfig()
				.getGeolocTelmenoApiKey();

		// register as listener of the nao service provider
		NaoServiceProvider.getInstance().registerServiceListener(this);

		// Set last, after the listener registration, so connectService skips re-initialization
		// only once setup is complete.
		this.initialized = true;

		logger.d("instanciated with location and nao micro keys");
	}

	/**
	 * <pre>
	 * Enregistrement d'un écouteur sur les mise a jour (status, localisation...)
	 * </pre>
	 */
	public void registerListener(GeolocationListener listener) {
		// The list is created on first use. Registering the same listener twice makes it receive
		// every update twice.
		if (listeners == null) {
			listeners = new ArrayList<GeolocationListener>();
		}

		listeners.add(listener);
	}

	/**
	 * <pre>
	 * Désenregistrement de l'écouteur sur les mise a jour
	 * </pre>
	 */
	public void unregisterListener(GeolocationListener listener) {
		// Removes a single occurrence. An unknown or null list is ignored.
		if (listeners != null && listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}



	/**
	 * <pre>
	 * Connect the telmeno location service
	 * </pre>
	 */
	public boolean connectService(Context context, boolean awakenByRecoveryService) {
		return connectService(context, null, awakenByRecoveryService);
	}

	/**
	 * Initializes once on the first call. The Context and Activity passed on later calls are then
	 * ignored, and the stored context is used.
	 */
	public boolean connectService(Context ctx, Activity activity, boolean awakenByRecoveryService) {
		if (!initialized) {
			initialize(ctx, activity);
		}

		logger.d("connect service GeolocationService");

		// init must run before connect. Both use the keys set during initialize.
		NaoServiceProvider.getInstance().init(
				context,
				locationServiceApiKey,
				microServiceApiKey);

		NaoServiceProvider.getInstance().connect(context, locationServiceApiKey, microServiceApiKey);

		// start a websocket to the geolocation server to track the user
		initWebSocket();

		// Always true. Websocket failures are only logged.
		return true;
	}

	/**
	 * <pre>
	 * disconnect the telmeno location service
	 * </pre>
	 */
	public void disconnectService() {
		logger.d("Disconnect service GeolocationService");
		
		// disconnect all telmeno services
		NaoServiceProvider.getInstance().disconnectBothServices();
	}

	/**
	 * <pre>
	 * Retourne un objet contenant les préférences relatives au service de géolocalisation.
	 * </pre>
	 */
	public SharedPreferences getSharedPreferences() {
		// This is a separate preferences file named by TAG, not the "appPreferences" file read in
		// initialize.
		return this.context.getSharedPreferences(GeolocationService.TAG, Context.MODE_PRIVATE);
	}

	/**
	 * <pre>
	 * Copy the location file to the external storage to emulate location
	 * </pre>
	 */
	private void copyKmlFileToExternalStorage() {
		// get the kml file from the assets
		String naoAssetDir = "nao/";
		String naoStorageDir = ".nao/";
		String kmlFileName = "nao.kml";

		// Target path: <external storage>/.nao/nao.kml.
		String kmlPathName = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/"
				+ naoStorageDir;
		String kmlPathNameWithFile = kmlPathName + kmlFileName;

		// create directories
		File kmlPath = new File(kmlPathName);
		File kmlPathWithFile = new File(kmlPathNameWithFile);

		// copy file
		InputStream myInput = null;
		OutputStream myOutput = null;

		try {

			if (!kmlPath.exists()) {
				kmlPath.mkdirs();
			}

			// Any earlier copy is deleted so the asset version is written fresh each time.
			if (kmlPathWithFile.exists()) {
				kmlPathWithFile.delete();
			}

			// open the kml file from the assets for reading
			myInput = this.context.getAssets().open(
					naoAssetDir + kmlFileName);

			// open the kml file on the storage for writing
			myOutput = new FileOutputStream(kmlPathWithFile);

			// write locate data from the input kml to the output kml
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, which ends the copy. A short read is written using
			// its exact length.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			logger.d("fichier kml copié sur la sd " + kmlPathNameWithFile);

		} catch (IOException e) {
			logger.e("erreur lors de la copie du fichier kml de la geoloc", e);
		} finally {
			if (myOutput != null) {
				try {
					myOutput.close();
				} catch (IOException e) {
					logger.e("erreur lors de la copie du fichier kml de la geoloc", e);
				}
			}
		}
	}

	/**
	 * string status describing the nao fix
	 */
	public String getStatusLabel(TNAOFIXSTATUS status) {
		// Any other status, or null, gives an empty label.
		String statusLabel = "";
		if (status == TNAOFIXSTATUS.NAO_OUT_OF_SERVICE) {
			statusLabel = "OUT OF SERVICE";

		} else if (status == TNAOFIXSTATUS.NAO_TEMPORARY_UNAVAILABLE) {
			statusLabel = "TEMPORARILY UNAVAILABLE";

		} else if (status == TNAOFIXSTATUS.NAO_FIX_AVAILABLE) {
			statusLabel = "AVAILABLE";
		}
		return statusLabel;
	}

	public Location getLastLocation() {
		return lastLocation;
	}

	public void setLastLocation(Location lastLocation) {
		this.lastLocation = lastLocation;
	}

	public TNAOFIXSTATUS getLastStatus() {
		return lastStatus;
	}

	public String getLastAlert() {
		return lastAlert;
	}

	/********************************************************************
	 * INaoServiceProvider
	 ********************************************************************/

	/**
	 * called when the nao micro fix availability status change
	 */
	@Override
	public void onStatusChanged(TNAOFIXSTATUS status) {
		logger.d("onStatusChanged :" + getStatusLabel(status));
		lastStatus = status;
		// Listeners are called on the calling thread. Listeners should not (un)register during
		// this loop, because modifying the list while it is iterated throws.
		if (listeners != null && listeners.size() > 0) {
			for (GeolocationListener listener : listeners) {
				listener.onStatusChanged(status);
			}
		} else {
			logger.d("no listener registered to get the status update");
		}
	}

	/**
	 * called when a nao micro alert is fired.
	 */
	@Override
	public void onAlertChanged(String alert) {
		logger.i("onAlertChanged : " + alert);
		// Only alerts known to NaoServiceProvider.Alert are remembered, but every alert is still
		// forwarded and broadcast.
		if (NaoServiceProvider.Alert.contains(alert)) {
			lastAlert = alert;
		}

		if (listeners != null && listeners.size() > 0) {
			for (GeolocationListener listener : listeners) {
				listener.onAlertChanged(alert);
			}
		} else {
			logger.w("no listener registered to get the alert update");
		}

		// send a broadcast to the application to inform every where of the
		// geolocation service update
		Intent i = new Intent(BROADCAST + "." + context.getString(R.string.app_scheme));
		i.putExtra(ALERT, alert);
		i.setPackage(context.getPackageName());

		context.sendBroadcast(i);
	}

	/**
	 * called when the nao micro location change
	 */
	@Override
	public void onLocationChanged(Location location) {

		// Stored before sendUserPosition, which reads this field.
		userCurrentLocation = location;

		// send position to geolocation server
		sendUserPosition();

		if (listeners != null && listeners.size() > 0) {
			for (GeolocationListener listener : listeners) {
				listener.onLocationChanged(location);
			}
		} else {
			logger.w("no listener registered to get the location update");
		}

		// send a broadcast to the application to inform every where of the
		// geolocation service update
		Intent i = new Intent(BROADCAST + "." + context.getString(R.string.app_scheme));
		i.putExtra(LOCATION, location);
		i.setPackage(context.getPackageName());

		context.sendBroadcast(i);

	}

	/**
	 * called when it's time to display the heading calibration view
	 */
	@Override
	public void onDisplayHeadingCalibration() {
		logger.w("onDisplayHeadingCalibration : need to display alert about heading calbration...");
	}

	/**
	 * called when the user controller ask to send a nao alert
	 */
	@Override
	public void onFireNaoAlert(NaoAlert alert) {
	}

	/**
	 * Web socket part
	 */
	private Emitter.Listener onConnectError = new Emitter.Listener() {
		// Used for both connect error and timeout. It marks the socket as disconnected so
		// sendUserPosition stops emitting.
		@Override
		public void call(final Object... arguments) {
			isSocketConnected = false;
			Thread t = new Thread() {
				@Override
				public void run() {
					// The first argument may not be an Exception, in which case only a generic
					// error is logged.
					if (arguments[0] instanceof Exception) {
						Exception exception = (Exception) arguments[0];
						logger.e("onConnectError", exception);
					} else {
						logger.e("onConnectError");
					}
				}
			};
			t.start();
		}
	};

	private Emitter.Listener onConnect = new Emitter.Listener() {
		@Override
		public void call(final Object... arguments) {
			isSocketConnected = true;
		}
	};

	private Emitter.Listener onContactsPositionReceived = new Emitter.Listener() {
		@Override
		public void call(final Object... arguments) {
			Thread t = new Thread() {
				@Override
				public void run() {
					// handler was created in initWebSocket on that thread's looper, so the
					// fragment update runs there, not on the socket thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The payload is passed to the map fragment as a raw string, and only
							// when it is the current fragment.
							String data = arguments[0].toString();

							if (activity != null && activity instanceof ContainerActivity) {
								ContainerActivity containerActivity = (ContainerActivity) activity;

								if (containerActivity.getCurrentFragment() instanceof PrescriptorsMapFragment) {
									PrescriptorsMapFragment fragment = (PrescriptorsMapFragment) containerActivity.getCurrentFragment();
									fragment.onContactsPositionReceived(data);
								}

							}

						}
					});
				}
			};
			t.start();
		}
	};

	private void initWebSocket() {
		// Creates the socket only once and only for a logged-in user. Later calls just reconnect
		// an existing, disconnected socket.
		if (mSocket == null && ContainerActivity.isUserConnected()) {
			// The Handler binds to the calling thread's Looper, so this must be called from a
			// thread that has one.
			handler = new Handler();
			try {
				logger.i("Init web socket");
				IO.Options opts = new IO.Options();
				// The websocket transport only, with no polling fallback.
				String[] mTransports = { "websocket" };
				opts.transports = mTransports;

				String webSocketUrl = WebserviceUrlBuilder.getInstance(context).getWebSocketUrl(ContainerActivity
						.getUser().getCustomerId());

				logger.i("webSocketUrl -> " + webSocketUrl);

				// configure socket io to use https with the platform certificate validation
				if (webSocketUrl != null && webSocketUrl.startsWith("https")) {
					logger.i("configure https");
					SSLContext sc = SSLContext.getInstance("TLS");
					// Null managers select the platform default key and trust handling.
					sc.init(null, null, null);
					opts.secure = true;
					opts.sslContext = sc;
				}

				mSocket = IO.socket(webSocketUrl, opts);

				mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
				mSocket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);

				mSocket.on(Socket.EVENT_CONNECT, onConnect);

				mSocket.on("contact-positions", onContactsPositionReceived);
				mSocket.connect();

			} catch (Exception e) {
				logger.e("impossible d'initialiser la websocket", e);
			}
		} else if (mSocket != null && !mSocket.connected()) {
			mSocket.connect();
		}
	}

	public void disconnectWebSocket() {
		logger.d("Disconnect web socket");
		if (mSocket != null) {
			mSocket.disconnect();
			// Listeners are removed so a later initWebSocket can attach them to a new socket
			// without duplicates.
			mSocket.off(Socket.EVENT_CONNECT_ERROR, onConnectError);
			mSocket.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);

			mSocket.off(Socket.EVENT_CONNECT, onConnect);

			mSocket.off("contact-positions", onContactsPositionReceived);
			// Clearing the field lets initWebSocket build a fresh socket next time.
			mSocket = null;
		}
	}

	private Location userCurrentLocation;

	private void sendUserPosition() {
		try {
			// isSocketConnected is set only by the socket callbacks. Together with connected() it
			// keeps emits off a socket that is not ready.
			if (userCurrentLocation != null
					&& ContainerActivity.isUserConnected() && isSocketConnected
					&& mSocket.connected()) {
				boolean onSocialMap = (activity != null
						&& activity instanceof ContainerActivity && ((ContainerActivity) activity)
						.getCurrentFragment() instanceof PlanFragment);

				JSONObject object = new JSONObject();
				// Longitude is sent as x and latitude as y.
				object.put("x", userCurrentLocation.getLongitude());
				object.put("y", userCurrentLocation.getLatitude());
				object.put("z", userCurrentLocation.getAltitude());
				object.put("precision", userCurrentLocation.getAccuracy());
				object.put("onSocialMap", onSocialMap);

				mSocket.emit("position", object);

				logger.i("emit position : " + object);

				if (activity != null
						&& activity instanceof ContainerActivity
						&& ((ContainerActivity) activity).getCurrentFragment() instanceof PlanFragment) {
					((PlanFragment) ((ContainerActivity) activity).getCurrentFragment())
							.toggleUserActiveStatus(true);
				}
			}

		} catch (Exception e) {
			// Any JSON or socket failure is logged so the location callbacks still reach the
			// listeners.
			logger.e("error on emit position : ", e);
		}

	}
}
