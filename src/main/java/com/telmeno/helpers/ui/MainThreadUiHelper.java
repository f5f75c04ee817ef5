/*
 * Lets UI requests made from any thread run on Android's main thread. Each public method of the
 * outer class wraps its arguments in a Runnable and posts it to a Handler bound to the main
 * Looper, so the calls run later, one at a time, in the order they were posted. The inner
 * ActivityUiHelper does the real work against the Activity passed at construction: toasts, alert,
 * popup and selection dialogs, notifications, and one shared progressDialog field that the
 * waiting-screen and progress-bar methods replace, update and dismiss. Dialog results go back to
 * the caller through the ICallback it supplied.
 */
package com.telmeno.helpers.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.telmeno.naosdk.api.ICallback;
import com.telmeno.naosdk.api.IUIHelper;

import java.util.ArrayList;

/**
 * This helper for UI operations in order to execute them from main thread and guarantee everything
 * works correctly
 */
public class MainThreadUiHelper extends IUIHelper {
    /**
     * Does the actual UI work; the outer methods only forward calls to it from the main thread.
     */
    ActivityUiHelper activityHelper;
    /**
     * Bound to the main Looper, so every posted Runnable executes on the UI thread whichever
     * thread called the public method; post returns at once and does not wait for the work to
     * finish.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    public MainThreadUiHelper(final Activity activity) {
        activityHelper = new ActivityUiHelper(activity);
    }

    @Override
    public void dismissWaitingScreen() {
        // Posting queues the call behind any earlier posted one, so a dismiss issued from the same
        // thread right after a show runs after that show.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                activityHelper.dismissWaitingScreen();
            }
        });
    }

    @Override
    public void hideProgressBar() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                activityHelper.hideProgressBar();
            }
        });
    }

    @Override
    public void showAlertDialog(final String title, final String body, final ICallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                activityHelper.showAlertDialog(title, body, callback);
            }
        });
    }

    @Override
    public void showNotification(final String title, final String body, final int notificationManagerId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                activityHelper.showNotification(title, body, notificationManagerId);
            }
        });
    }

    @Override
    public void showPopup(final String title, final String body) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                activityHelper.showPopup(title, body);
            }
        });
    }

    @Override
    public void showProgressBar(final String title, final String message, final boolean isCancellable, final ICallback callback, final boolean sudoProgress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                activityHelper.showProgressBar(title, message, isCancellable, callback, sudoProgress);
            }
        });
    }

    @Override
    public void showSelectionDialog(final String title, final ArrayList<String> entries, final ICallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                activityHelper.showSelectionDialog(title, entries, callback);
            }
        });
    }

    @Override
    public void showToast(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                activityHelper.showToast(message);
            }
        });
    }

    @Override
    public void showWaitingScreen(final String title) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                activityHelper.showWaitingScreen(title);
            }
        });
    }

    @Override
    public void updateProgressBar(final int progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                activityHelper.updateProgressBar(progress);
            }
        });
    }

    /**
     * Performs each UI operation directly on the Activity, so its methods are meant to run on the
     * main thread, which is how the outer class calls them. It holds one progressDialog at a time:
     * showWaitingScreen and showProgressBar each replace it with a new dialog, and dismiss, hide
     * and update act on the most recently created one.
     */
    private class ActivityUiHelper extends IUIHelper {
        Activity activity;
        ProgressDialog progressDialog;

        public ActivityUiHelper(Activity activity) {
            this.activity = activity;
            // Creating a dialog up front keeps the field non-null, so dismiss, hide or update
            // calls that arrive before any show act on this unshown dialog rather than on a null
            // reference.
            progressDialog = new ProgressDialog(activity);
        }

        @Override
        public void dismissWaitingScreen() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void showToast(String message) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void showAlertDialog(final String title, final String body, final ICallback callback) {
            AlertDialog.Builder alert_box = new AlertDialog.Builder(activity);
            if (alert_box != null) {
                alert_box.setTitle(title).setMessage(body).setIcon(android.R.drawable.ic_dialog_info);
                // Pressing OK reports success to the callback with an empty string.
                alert_box.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onSuccess("");
                        }
                    }
                });

                // Without a callback there is nothing to report a refusal to, so only the OK
                // button is shown.
                if (callback != null) {
                    alert_box.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (callback != null) {
                                callback.onFailure("");
                            }
                        }
                    });
                }
                alert_box.show();
            }
        }

        @Override
        public void showNotification(final String title, final String body, final int notificationManagerId) {
            // Tapping the notification reopens this same Activity class; CLEAR_TOP together with
            // SINGLE_TOP brings an existing instance to the front instead of stacking a new one.
            Intent notIntent = new Intent(activity, activity.getClass());
            notIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // make sure the intents are never the same
            notIntent.setAction(Long.toString(System.currentTimeMillis()));
            // PendingIntent.getActivity reuses an existing PendingIntent whose intent matches by
            // action, data, class and the like, which is why the action is made unique above;
            // request code 0 and flags 0 are the same on every call.
            PendingIntent contentIntent = PendingIntent.getActivity(activity, 0,
                    notIntent, 0);

            // Auto-cancel is off, so the notification stays after it is tapped; posting again with
            // the same notificationManagerId replaces the earlier one.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(activity)
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle(title)
                    .setContentIntent(contentIntent)
                    .setContentText(body)
                    .setAutoCancel(false)
                    .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

            ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationManagerId, mBuilder.build());
        }

        @Override
        public void showPopup(String title, String body) {

            ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE))
                    .vibrate(500);
            // Vibrates for 500 ms first, then shows a dialog whose OK button has no listener and
            // only closes it; no callback is involved.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title).setMessage(body).setPositiveButton(android.R.string.ok, null).setIcon(android.R.drawable.ic_dialog_info).show();
        }

        @Override
        public void showProgressBar(String title, String message, boolean isCancellable, final ICallback callback,
                                    boolean sudoProgress) {
            // A fresh dialog replaces the shared field, so a later hideProgressBar or
            // updateProgressBar targets this one and any earlier dialog can no longer be reached
            // through the field.
            progressDialog = new ProgressDialog(this.activity);
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(isCancellable);
            if (isCancellable) {
                // The Cancel button reports through onSuccess with an empty string, the same call
                // the alert dialog makes for OK.
                progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (callback != null) {
                                    callback.onSuccess("");
                                }
                            }
                        });
            }
            // With sudoProgress the dialog shows a horizontal bar from 0 to 100, so values later
            // passed to updateProgressBar are percentages, e.g. 40 fills two fifths of the bar.
            if (sudoProgress) {
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setProgress(0);
                progressDialog.setMax(100);
            }

            progressDialog.show();
        }

        @Override
        public void showSelectionDialog(String title, ArrayList<String> entries, final ICallback callback) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setTitle(title);

            // Each entry becomes one row in single-choice layout; the index given to the click
            // listener maps back into this adapter.
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this.activity, android.R.layout.select_dialog_singlechoice);
            for (String entry : entries) {
                arrayAdapter.add(entry);
            }

            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onFailure("");
                    }
                    dialog.dismiss();
                }
            });

            // A row tap returns that row's text, e.g. choosing the second of ["A", "B"] calls
            // onSuccess("B"), then closes the dialog.
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String strName = arrayAdapter.getItem(which);
                    if (callback != null) {
                        callback.onSuccess(strName);
                    }
                    dialog.dismiss();
                }
            });
            builder.show();
        }


        @Override
        public void showWaitingScreen(String initialMessage) {
            // Shares the progressDialog field with showProgressBar, so dismissWaitingScreen and
            // hideProgressBar both close whichever of the two was shown last.
            progressDialog = new ProgressDialog(activity);
            // Not cancellable, so the back key does not close it; it stays until
            // dismissWaitingScreen or hideProgressBar is called.
            progressDialog.setCancelable(false);
            progressDialog.setTitle(initialMessage);
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
        }

        @Override
        public void hideProgressBar() {
            // Any exception from dismiss is printed and swallowed, so a failed hide does not
            // propagate out of the posted Runnable on the main thread.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void updateProgressBar(int progressPercentage) {
            // Acts on whatever dialog the field currently holds, a waiting screen included.
            if (progressDialog != null) {
                progressDialog.setProgress(progressPercentage);
            }
        }
    }
}
