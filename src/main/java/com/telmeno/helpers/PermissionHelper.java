/*
 * Tests whether one permission is granted to the given context, through the support library's
 * checkSelfPermission.
 */
package com.telmeno.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public final class PermissionHelper {

    private PermissionHelper() {
    }

    /**
     * True when the app holds the permission (granted at install time, or at run time from API 23).
     */
    public static boolean hasPermission(Context context, String permission) {
        // A null context counts as not granted instead of throwing.
        return context != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
