/*
 * Stand-in for the Marketing Cloud core's push service (the core is not served by a registry): it takes the push
 * data MCGcmListenerService hands over and posts a notification that opens the configured recipient activity.
 */
package com.salesforce.marketingcloud;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.salesforce.marketingcloud.notifications.NotificationManager;
import com.salesforce.marketingcloud.notifications.NotificationMessage;

public class MCService extends Service {

    private static final String TAG = Logger.makeLogTag(MCService.class);
    private static final String ACTION_MESSAGE = "com.salesforce.marketingcloud.MESSAGE_RECEIVED";
    private static final String CHANNEL_ID = "marketing_cloud";
    // Push keys: the text, an optional title, and the open-direct URL (the app's Const names "_od").
    private static final String KEY_ALERT = "alert";
    private static final String KEY_TITLE = "title";
    private static final String KEY_OPEN_DIRECT = "_od";

    private static int sNotificationId;

    public static Intent createMessageIntent(Context context, Bundle pushData) {
        Intent intent = new Intent(context, MCService.class).setAction(ACTION_MESSAGE);
        if (pushData != null) {
            intent.putExtras(pushData);
        }
        return intent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGE.equals(intent.getAction()) && intent.getExtras() != null) {
            showNotification(intent.getExtras());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void showNotification(Bundle data) {
        String alert = data.getString(KEY_ALERT);
        if (TextUtils.isEmpty(alert)) {
            // A push without text has nothing to show.
            Logger.d(TAG, "Push without alert ignored.");
            return;
        }
        String url = data.getString(KEY_OPEN_DIRECT);

        MarketingCloudConfig config = MarketingCloudSdk.config();
        Class<? extends Activity> recipient = null;
        if (config != null) {
            recipient = (url != null && config.openDirectRecipient() != null)
                    ? config.openDirectRecipient() : config.notificationRecipient();
        }
        Intent open = recipient != null
                ? new Intent(this, recipient)
                : getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (open == null) {
            Logger.w(TAG, "No activity to open for the push.");
            return;
        }
        open.putExtras(data);
        open.putExtra(NotificationManager.EXTRA_MESSAGE, new NotificationMessage(alert, url));

        int id;
        synchronized (MCService.class) {
            id = ++sNotificationId;
        }
        int piFlags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent contentIntent = PendingIntent.getActivity(this, id, open, piFlags);

        android.app.NotificationManager manager =
                (android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getApplicationInfo().loadLabel(getPackageManager()), android.app.NotificationManager.IMPORTANCE_DEFAULT));
        }
        String title = data.getString(KEY_TITLE);
        int icon = getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.ic_dialog_info;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(TextUtils.isEmpty(title) ? getApplicationInfo().loadLabel(getPackageManager()) : title)
                .setContentText(alert)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(alert))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }
}
