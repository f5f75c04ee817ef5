/*
 * Stand-in for the Marketing Cloud core's notification helper (the core is not served by a registry): reads back
 * the push message put on an intent (by MCService, or DefaultUrlPresenter.intentForPresenter).
 */
package com.salesforce.marketingcloud.notifications;

import android.content.Intent;
import android.support.annotation.Nullable;

public final class NotificationManager {

    // The key DefaultUrlPresenter.intentForPresenter writes.
    public static final String EXTRA_MESSAGE = "com.salesforce.marketingcloud.notifications.EXTRA_MESSAGE";

    private NotificationManager() {
    }

    @Nullable
    public static NotificationMessage extractMessage(@Nullable Intent intent) {
        return intent == null ? null : (NotificationMessage) intent.getParcelableExtra(EXTRA_MESSAGE);
    }
}
