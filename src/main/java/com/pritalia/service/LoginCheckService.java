/*
 * Runs a started service (onBind returns null) that receives a ServiceProxy by injection, then
 * starts a Timer with a 30-minute delay and period. Each timer tick is handed to the main thread
 * through the Handler. There, if a user is connected, it broadcasts the error notification action
 * and sends a log entry that carries the user's customer id and email.
 */
package com.pritalia.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.pritalia.R;
import com.pritalia.URApplication;
import com.pritalia.helper.Logger;
import com.pritalia.injection.component.DaggerActivityComponent;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.webservice.service.ServiceProxy;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class LoginCheckService extends Service {
    public static final String SERVICE_NOTIFICATION_ERROR = ".service.notification.error";

    /** Nom du Tag pour les Logger. */
    private static final Logger logger = Logger.getLogger(LoginCheckService.class);

    /**
     * Protected and non-final so LoginCheckService_MembersInjector can assign it. It stays null
     * until the injection in onCreate.
     */
    @Inject
    protected ServiceProxy mServiceProxy;

    // every 30 minutes
    public static final long SERVICE_INTERVAL = TimeUnit.MINUTES.toMillis(30);
    /**
     * Created while the service object is built, so it is bound to the main looper. Runnables
     * posted from the Timer's background thread therefore run on the main thread.
     */
    private Handler mHandler = new Handler();
    private Timer mTimer = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Must finish before the task is scheduled, because every tick uses mServiceProxy.
        DaggerActivityComponent.builder()
                .applicationComponent(URApplication.get(this).getComponent())
                .build()
                .inject(this);

        if (mTimer != null) {
            mTimer.cancel();
        } else {
            mTimer = new Timer();
        }
        // Both the delay and the period are 1,800,000 ms, so the first check runs 30 minutes after
        // creation. At a fixed rate, runs delayed by a busy thread are made up in quick
        // succession.
        mTimer.scheduleAtFixedRate(new AutomaticRecurrentLoginTask(), SERVICE_INTERVAL, SERVICE_INTERVAL);
    }

    @Override
    public void onDestroy() {
        // Stops future ticks. A runnable the Handler has already queued can still run after this.
        mTimer.cancel();
        super.onDestroy();
    }

    private class AutomaticRecurrentLoginTask extends TimerTask {
        @Override
        public void run() {
            mHandler.post(new Runnable() {
                public void run() {
                    if (ContainerActivity.isUserConnected()) {
                        // notify the container activity that the user have lost
                        // the connection
                        Intent response = new Intent(getString(R.string.app_scheme) + SERVICE_NOTIFICATION_ERROR);
                        sendBroadcast(response);

                        String customerId = null;
                        String email = null;

                        // Both fields are filled only when the customer id is non-empty, so an
                        // empty id sends null for both customerId and email.
                        if (ContainerActivity.isUserConnected() && StringUtils.isNotEmpty(ContainerActivity.getUser().getCustomerId())) {
                            customerId = ContainerActivity.getUser().getCustomerId();
                        }
                        if (ContainerActivity.isUserConnected() && StringUtils.isNotEmpty(ContainerActivity.getUser().getCustomerId())) {
                            email = ContainerActivity.getUser().getEmail();
                        }

                        // Runs on the main thread, once per tick, while the user is connected.
                        mServiceProxy.sendLogs("ASI2", "Automatic signin every 30 minutes", customerId, email);
                    }
                }
            });
        }
    }
}
