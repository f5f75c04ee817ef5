/*
 * Shows the state of location updates to the user: an icon that fades in on each position update,
 * and toasts when a provider changes status or is enabled or disabled. Floor, accuracy, context
 * and heading notifications are ignored.
 */
package com.renlevex.VisioSample.Blocks;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.pritalia.analytics.Analytics;
import com.renlevex.VisioSample.Interfaces.VgMyLocationListener;
import com.renlevex.VisioSample.Interfaces.VgMyLocationProvider;
import com.renlevex.libVisioMove.VgPosition;

public class VgMyLocationProviderStateWrapper implements VgMyLocationListener {
    
    ImageView mLocationProviderState;
    Activity mActivity;
    public VgMyLocationProviderStateWrapper(Activity pActivity, ImageView pImageView) {
        this.mLocationProviderState = pImageView;
        this.mActivity = pActivity;

        // The icon is made visible once here and stays visible.
        this.mLocationProviderState.setVisibility(View.VISIBLE);
    }

    @Override
    public void notifyPositionDidChange(String pProvider, VgPosition pPosition) {
        // Fades from transparent to opaque over 200 ms, so each position update replays the fade.
        AlphaAnimation lAlpha=new AlphaAnimation(0.0f,1.0f);

        lAlpha.setDuration(200);
        mLocationProviderState.startAnimation(lAlpha);
    }

    @Override
    public void notifyFloorDidChange(String pProvider, String pFloor) {
    }

    @Override
    public void notifyAccuracyDidChange(String pProvider, final double pAccuracy) {

    }

    @Override
    public void notifyContextDidChange(String pProvider, int pContext) {
    }

    @Override
    public void notifyHeadingDidChange(String pProvider, double pHeading) {
    }

    @Override
    public void notifyStatusDidChange(String pProvider, int pStatus) {
        // Compares the status with ordinals of VgMyLocationProvider.Status, so the int must be
        // such an ordinal; any other value gives "Unknown status".
        String lMessage = "";
        if( pStatus == VgMyLocationProvider.Status.AVAILABLE.ordinal() ) {
            lMessage = "Available";
        } else if( pStatus == VgMyLocationProvider.Status.OUT_OF_SERVICE.ordinal()) {
            lMessage = "Out of service";
        } else if( pStatus == VgMyLocationProvider.Status.TEMPORARILY_UNAVAILABLE.ordinal()) {
            lMessage = "Unknown Temporarily unavailable";
        } else {
            lMessage = "Unknown status";
        }
        // Every branch sets a non-empty message, so this test always passes: each status,
        // AVAILABLE included, logs an analytics error and shows a toast.
        if( lMessage.length() > 0) {
            Analytics.getInstance(mActivity).error();
            Toast.makeText(mActivity, pProvider + " : " + lMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void notifyLocationProviderEnabled(String pProvider) {
        // Enabling and disabling only show a toast, with no analytics call.
        String lMessage = "Enabled and waiting for location.";
        Toast.makeText(mActivity, pProvider + " : "+lMessage, Toast.LENGTH_LONG).show();
    }
    
    @Override
    public void notifyLocationProviderDisabled(String pProvider) {
        String lMessage = "Disabled.";
        Toast.makeText(mActivity, pProvider + " : "+lMessage, Toast.LENGTH_LONG).show();
    }
}
