package com.pritalia.service.telmeno;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOGeofencingHandle;
import com.telmeno.naosdk.api.external.NAOGeofencingListener;
import com.telmeno.naosdk.api.external.NAOLocationHandle;
import com.telmeno.naosdk.api.external.NAOLocationListener;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.NaoAlert;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;
import com.telmeno.naosdk.api.external.TPOWERMODE;
import com.telmeno.smartparksample.MyNaoService;
import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.URApplication;
import com.pritalia.datas.DataManager;
import com.pritalia.datas.bean.PieceOfArt;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.SplashActivity;
import com.pritalia.ui.utils.HoraireUtils;
import com.pritalia.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Subscriber;

/**
 * Owns the NAO location handle (position, fix status) and the NAO geofencing handle (alerts) and
 * forwards what they report to one listener, GeolocationService. It also posts the smart-art
 * notification when an alert names a piece of art.
 */
public class NaoServiceProvider implements NAOLocationListener, NAOGeofencingListener, NAOSensorsListener {

    private static final Logger LOGGER = Logger.getLogger(NaoServiceProvider.class);

    /**
     * The smart-art push replaces the previous one rather than stacking.
     */
    private static final int SMARTART_NOTIF_ID = 8085;

    /**
     * Alerts the app reacts to. An alert name may carry a suffix (e.g. ENTER_ART_<piece>), so
     * they are matched with contains().
     */
    public enum Alert {
        ENTER_SITE,
        EXIT_SITE,
        ENTER_PARK,
        ENTER_ART;

        /**
         * True when the alert name holds the name of one of the constants.
         */
        public static boolean contains(String alert) {
            if (alert != null) {
                for (Alert value : values()) {
                    if (alert.contains(value.name())) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    private static NaoServiceProvider sInstance;

    @Inject DataManager mDataManager;

    private Context mContext;
    private NAOLocationHandle mLocationHandle;
    private NAOGeofencingHandle mGeofencingHandle;
    private INaoServiceProvider mServiceListener;

    /**
     * Art alerts already pushed during the current art walk; PlanFragment clears it when a walk
     * starts.
     */
    private final List<String> mSmartArtAlertList = new ArrayList<>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private NaoServiceProvider() {
        URApplication.getInstance().getComponent().inject(this);
    }

    public static synchronized NaoServiceProvider getInstance() {
        if (sInstance == null) {
            sInstance = new NaoServiceProvider();
        }
        return sInstance;
    }

    public void registerServiceListener(INaoServiceProvider listener) {
        mServiceListener = listener;
    }

    /**
     * Creates the two handles once; later calls keep them (GeolocationService calls this on every
     * connection).
     */
    public void init(Context context, String locationApiKey, String microApiKey) {
        mContext = context.getApplicationContext();
        if (mLocationHandle == null) {
            mLocationHandle = new NAOLocationHandle(mContext, MyNaoService.class, locationApiKey, this, this);
        }
        if (mGeofencingHandle == null) {
            mGeofencingHandle = new NAOGeofencingHandle(mContext, MyNaoService.class, microApiKey, this, this);
        }
    }

    public void connect(Context context, String locationApiKey, String microApiKey) {
        init(context, locationApiKey, microApiKey);
        LOGGER.d("start NAO location and alerts");
        mLocationHandle.start();
        mGeofencingHandle.start();
    }

    public void disconnectBothServices() {
        LOGGER.d("stop NAO location and alerts");
        if (mLocationHandle != null) {
            mLocationHandle.stop();
        }
        if (mGeofencingHandle != null) {
            mGeofencingHandle.stop();
        }
    }

    public void setPowerRequirement(TPOWERMODE powerMode) {
        if (mLocationHandle != null) {
            mLocationHandle.setPowerMode(powerMode);
        }
        if (mGeofencingHandle != null) {
            mGeofencingHandle.setPowerMode(powerMode);
        }
    }

    public List<String> getSmartArtAlertList() {
        return mSmartArtAlertList;
    }

    /**
     * Handles an alert as if the alert service had fired it (debug menu of the map).
     */
    public void sendAlert(String alertName) {
        handleAlert(alertName);
    }

    /**
     * The listener updates views, so every report reaches it on the main thread.
     */
    private void deliver(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    private void handleAlert(final String alertName) {
        deliver(new Runnable() {
            @Override
            public void run() {
                if (mServiceListener != null) {
                    mServiceListener.onAlertChanged(alertName);
                }
                pushSmartArt(alertName);
            }
        });
    }

    /**
     * Looks for the piece of art whose alert this is and notifies it. On the art walk
     * (appPreferences smartArtAllPush) each piece is pushed once per walk; otherwise a piece is
     * pushed only once and at most one piece a day.
     */
    private void pushSmartArt(final String alertName) {
        if (mContext == null || mDataManager == null || StringUtils.isEmpty(alertName)) {
            return;
        }
        mDataManager.getSmartArts().subscribe(new Subscriber<List<PieceOfArt>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                LOGGER.e("smart art list not loaded", e);
            }

            @Override
            public void onNext(List<PieceOfArt> piecesOfArt) {
                if (piecesOfArt == null) {
                    return;
                }
                for (PieceOfArt art : piecesOfArt) {
                    if (alertName.equals(art.getAlertName())) {
                        if (mayPush(alertName)) {
                            notifySmartArt(art);
                        }
                        return;
                    }
                }
            }
        });
    }

    private boolean mayPush(String alertName) {
        SharedPreferences appPreferences = mContext.getSharedPreferences(Const.APP_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences smartArtPreferences = mContext.getSharedPreferences(Const.SMARTART_PREFERENCES, Context.MODE_MULTI_PROCESS);

        if (appPreferences.getBoolean(Const.SMARTART_ALL_PUSH, false)) {
            if (mSmartArtAlertList.contains(alertName)) {
                return false;
            }
            mSmartArtAlertList.add(alertName);
            return true;
        }

        long lastPush = smartArtPreferences.getLong(Const.SMARTART_PUSH_TIMESTAMP, 0);
        if (smartArtPreferences.getBoolean(alertName, false) || (lastPush > 0 && HoraireUtils.stillToday(lastPush))) {
            return false;
        }
        smartArtPreferences.edit()
                .putLong(Const.SMARTART_PUSH_TIMESTAMP, System.currentTimeMillis())
                .putBoolean(alertName, true)
                .apply();
        return true;
    }

    private void notifySmartArt(PieceOfArt art) {
        // Opens the art detail through the app's detail deep link.
        Uri uri = Uri.parse(mContext.getString(R.string.app_scheme) + "://" + Const.URL_INAPP_TYPE_DETAIL
                + "?" + Const.URL_INAPP_PARAM_TARGET + "=" + Const.URL_INAPP_DETAIL_SMARTART
                + "&" + Const.URL_INAPP_PARAM_SMARTART_ID + "=" + Uri.encode(art.getId()));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri, mContext, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(art.getTitle())
                .setContentText(art.getArtistName())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(SMARTART_NOTIF_ID, builder.build());
        LOGGER.papertrail(mContext, "Smart art push " + art.getAlertName(), "SmartArt");
    }

    /********************************************************************
     * NAO listeners
     ********************************************************************/

    @Override
    public void onLocationChanged(final Location location) {
        deliver(new Runnable() {
            @Override
            public void run() {
                if (mServiceListener != null) {
                    mServiceListener.onLocationChanged(location);
                }
            }
        });
    }

    @Override
    public void onLocationStatusChanged(final TNAOFIXSTATUS status) {
        deliver(new Runnable() {
            @Override
            public void run() {
                if (mServiceListener != null) {
                    mServiceListener.onStatusChanged(status);
                }
            }
        });
    }

    @Override
    public void onEnterSite(String site) {
        handleAlert(Alert.ENTER_SITE.name());
    }

    @Override
    public void onExitSite(String site) {
        handleAlert(Alert.EXIT_SITE.name());
    }

    @Override
    public void onFireNaoAlert(final NaoAlert alert) {
        if (alert == null) {
            return;
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                if (mServiceListener != null) {
                    mServiceListener.onFireNaoAlert(alert);
                }
            }
        });
        handleAlert(alert.getName());
    }

    @Override
    public void onError(NAOERRORCODE errorCode, String message) {
        LOGGER.e("NAO error " + errorCode + " : " + message);
    }

    @Override
    public void requiresCompassCalibration() {
        deliver(new Runnable() {
            @Override
            public void run() {
                if (mServiceListener != null) {
                    mServiceListener.onDisplayHeadingCalibration();
                }
            }
        });
    }

    @Override
    public void requiresWifiOn() {
        LOGGER.w("NAO requires Wi-Fi on");
    }

    @Override
    public void requiresBLEOn() {
        LOGGER.w("NAO requires Bluetooth on");
    }

    @Override
    public void requiresLocationOn() {
        LOGGER.w("NAO requires location on");
    }
}
