/*
 * A footer with phone and directions buttons, inflated from fragment_option_footer into this
 * FrameLayout. showPhoneButton and showDirectionsButton make the buttons visible. The
 * set...ClickInfos methods attach the click handlers; each handler first runs an optional
 * analytics Runnable, then either dials a number or opens a map fragment in the host
 * ContainerActivity.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.map.PlanFragment;
import com.pritalia.ui.fragment.map.PrescriptorsMapFragment;
import com.pritalia.ui.utils.StringUtils;

public class OptionFooterView extends FrameLayout {

    private static final String TAG = OptionFooterView.class.getSimpleName();

    public OptionFooterView(Context context) {
        super(context);
        init();
    }

    public OptionFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OptionFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this, so the buttons exist for the findViewById lookups in the other
     * methods.
     */
    private void init() {
        View.inflate(getContext(), R.layout.fragment_option_footer, this);
    }

    public void showPhoneButton() {
        findViewById(R.id.footer_phone_button).setVisibility(View.VISIBLE);
    }

    public void showDirectionsButton() {
        findViewById(R.id.footer_map_button).setVisibility(View.VISIBLE);
    }

    /**
     * Falls back to the centre's phone number when phoneNumber is empty. Hides the button when the
     * device cannot place calls or no number is left. A later call to showPhoneButton would make a
     * hidden button visible again.
     */
    public void setPhoneClickInfos(String phoneNumber, Runnable analyticsRunnable) {
        // defaults to the centre phone number
        String phoneToCall = Centre.getInstance().getInfos().getPhone();

        if (!Utils.isStringEmpty(phoneNumber)) {
            phoneToCall = phoneNumber;
        }
        // An effectively final copy is needed so the anonymous listener can capture it.
        final String finalPhoneToCall = phoneToCall;

        if (!Utils.deviceCanTelephone(getContext())) {
            findViewById(R.id.footer_phone_button).setVisibility(View.GONE);
        } else {
            if (StringUtils.isNotEmpty(finalPhoneToCall)) {
                findViewById(R.id.footer_phone_button).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (analyticsRunnable != null) analyticsRunnable.run();
                        // Dots are removed before the tel: URI is built, so 01.23.45 becomes
                        // tel:012345. ACTION_DIAL opens the dialer without placing the call.
                        String url = "tel:" + finalPhoneToCall.replace(".", "");
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        getContext().startActivity(intent);
                    }
                });
            } else {
                findViewById(R.id.footer_phone_button).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same as the four-argument form, with no extra Bundle.
     */
    public void setDirectionClickInfos(final String placeKey, final String placeName, final Runnable analyticsRunnable) {
        setDirectionClickInfos(placeKey, placeName, analyticsRunnable, null);
    }

    public void setDirectionClickInfos(final String placeKey, final String placeName, final Runnable analyticsRunnable, final Bundle param) {
        // With an empty placeKey no listener is set here, so the button gets no directions handler
        // from this call.
        if (!Utils.isStringEmpty(placeKey)) {
            findViewById(R.id.footer_map_button).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (analyticsRunnable != null) analyticsRunnable.run();
                    PlanFragment f = new PrescriptorsMapFragment();
                    Log.d(TAG, placeKey + " " + placeName);
                    // A Bundle passed in by the caller is reused and gains MAP_PLACE_KEY, so the
                    // caller's bundle is modified; otherwise a new one is created.
                    Bundle bundle = param != null ? param : new Bundle();
                    bundle.putString("MAP_PLACE_KEY", placeKey);
                    f.setArguments(bundle);
                    // The view's Context must be a ContainerActivity, otherwise this cast throws.
                    ContainerActivity containerActivity = (ContainerActivity) getContext();
                    if (containerActivity != null)
                        containerActivity.changeMainFragment(f, true, true);
                }
            });
        }
    }
}
