/*
 * Checks the app's own package info for a declared service with a given class name, and gives
 * false when that info cannot be read.
 */
package com.telmeno.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

public final class NaoServiceUtils {

    private NaoServiceUtils() {
    }

    /**
     * True when the app's manifest declares a service of that class name; the class itself need not
     * be loaded.
     */
    public static boolean isServiceAvailable(Context context, String serviceClassName) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            // services is null when the manifest declares no service, which gives false.
            if (info.services != null) {
                for (ServiceInfo service : info.services) {
                    // The match is exact against the fully qualified name the package manager
                    // records, so a short name such as ".MyService" never matches; equals is
                    // called on serviceClassName, so it must not be null.
                    if (serviceClassName.equals(service.name)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.alwaysWarn(NaoServiceUtils.class.getSimpleName(), "Package not found: " + context.getPackageName());
        }
        return false;
    }
}
