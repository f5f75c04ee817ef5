/*
 * Static helpers shared by screens: the content view from the screen's layout id, dp to pixel
 * conversion, OK and OK/Cancel dialogs, and the density bucket name.
 */
package com.pritalia.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.pritalia.ui.URScreenComponent;

/**
 * Screen helpers: the activity's layout, dimensions and the plain dialogs.
 */
public class ScreenUtils {

    /** Sets the activity's content view from the layout it names. */
    public static void initLayout(Activity activity) {
        // Activities that are not URScreenComponent get no content view here.
        if (activity instanceof URScreenComponent) {
            activity.setContentView(((URScreenComponent) activity).getMainLayoutId());
        }
    }

    public static int dpToPx(Context context, int dp) {
        // Rounded to the nearest pixel, e.g. 10 dp at density 1.5 gives 15 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static void displayAlert(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void displayConfirm(Activity activity, String title, String message,
                                      DialogInterface.OnClickListener okListener,
                                      DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, cancelListener)
                .show();
    }

    /** The density bucket name (ldpi ... xxxhdpi) sent to the web services. */
    public static String getScreenDensity(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        // Each bucket takes densities up to and including its constant, e.g. 400 dpi is above
        // xhdpi (320) and at most xxhdpi (480), so it reports xxhdpi.
        if (dpi <= DisplayMetrics.DENSITY_LOW) {
            return "ldpi";
        } else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi";
        }
        // Anything above xxhdpi reports xxxhdpi.
        return "xxxhdpi";
    }
}
