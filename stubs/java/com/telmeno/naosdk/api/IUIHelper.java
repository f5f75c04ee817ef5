/*
 * Stand-in for the NAO indoor positioning core (a native, device-backed SDK no registry serves):
 * the UI operations it asks of the app.
 */
package com.telmeno.naosdk.api;

import java.util.ArrayList;

public abstract class IUIHelper {

    public abstract void dismissWaitingScreen();

    public abstract void hideProgressBar();

    public abstract void showAlertDialog(String title, String body, ICallback callback);

    public abstract void showNotification(String title, String body, int notificationId);

    public abstract void showPopup(String title, String body);

    public abstract void showProgressBar(String title, String message, boolean isCancellable, ICallback callback,
                                         boolean sudoProgress);

    public abstract void showSelectionDialog(String title, ArrayList<String> entries, ICallback callback);

    public abstract void showToast(String message);

    public abstract void showWaitingScreen(String title);

    public abstract void updateProgressBar(int progress);
}
