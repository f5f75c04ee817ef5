/*
 * Builds and refreshes an overlay panel showing the fragment's current geolocated event, added on
 * top of the map surface's view group. The constructor stores the fragment, its activity, the
 * surface and the group, and looks up the "Map" module. updateStoreDialogView inflates the panel
 * on its first call, then refills the event fields and picks a button layout by testing, in order:
 * whether the event is current, whether a user is signed in, whether the fragment's participate
 * flag is set, and the two prescriptor flags. show and hide change only the panel's visibility.
 * All view work goes through runOnUiThread, so the public methods may be called from any thread.
 */
package com.renlevex.VisioSample.Blocks;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.bean.News;
import com.pritalia.datas.bean.User;
import com.pritalia.datas.bean.UserPosition;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.LoyaltyActivity;
import com.pritalia.ui.fragment.map.PrescriptorsMapFragment;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.libVisioMove;

public class VgEventDialogView {

    private static final Logger LOGGER = Logger.getLogger(VgEventDialogView.class);
    /**
     * Null until the first updateStoreDialogView call; until then show and hide do nothing, and
     * getEventVisibility cannot be used.
     */
    protected FrameLayout mEventDialogView = null;
    /**
     * Child views of the inflated panel, looked up once at inflation and reused by every later
     * update.
     */
    protected ImageView eventDialogClose;
    protected ImageView eventHeaderBackground;
    protected LinearLayout eventBodyInfo;
    protected TextView eventSchedules;
    protected TextView eventName;
    protected TextView eventDescription;
    protected TextView eventInfo;
    protected Button eventButton;
    protected Button eventDefaultButton;
    protected TextView eventPrescriptorName;
    protected TextView eventNameBis;
    protected ImageView eventPrescriptorAvatar;


    /**
     * Taken from the fragment once in the constructor, so the fragment must already be attached to
     * an activity when this object is built.
     */
    protected Activity mActivity = null;
    protected PrescriptorsMapFragment mPlanFragment;
    protected VgIApplication mApplication = null;
    protected VgIMapModule mMapModule = null;
    protected VgMySurfaceView mSurfaceView = null;
    protected ViewGroup mSurfaceViewGroup;


    /**
     * pSurfaceView must already have an application, because the constructor immediately reads its
     * module manager.
     */
    public VgEventDialogView(final PrescriptorsMapFragment planFragment, final VgMySurfaceView pSurfaceView,
                             final ViewGroup pViewGroup) {

        mSurfaceView = pSurfaceView;
        mPlanFragment = planFragment;
        mActivity = planFragment.getActivity();
        mSurfaceViewGroup = pViewGroup;

        mApplication = mSurfaceView.getApplication();
        // Looks up the module registered under "Map" and casts it through the library helper.
        mMapModule = libVisioMove.castToIMapModule(mApplication.editModuleManager().queryModule("Map"));

    }

    /**
     * Passes no prescriptor data and both flags false. For a current event with a signed-in,
     * participating user, this reaches the final branch and hides the panel.
     */
    public void updateStoreDialogView() {
        updateStoreDialogView(false, false, null, null);
    }

    /**
     * The prescriptor and position are read only in the onPrescriptor branch and in its click
     * handlers. onPrescriptor is tested before onPrescriptorDetailed, so when both are true the
     * first one wins.
     */
    public void updateStoreDialogView(final boolean onPrescriptor, final boolean onPrescriptorDetailed, @Nullable final User prescriptor,
                                      @Nullable final UserPosition position) {

        this.mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Read inside the runnable, so the event is the fragment's event at the moment the
                // runnable runs, not when the method was called; it must be non-null, since its
                // getters are called without a check.
                final News event = mPlanFragment.getGeolocatedEvent();

                // The panel is inflated and attached to the view group only once. Later calls
                // reuse it and replace the click listeners through setOnClickListener instead of
                // adding new ones.
                if (mEventDialogView == null) {

                    mEventDialogView = (FrameLayout) mActivity.getLayoutInflater().inflate(R.layout.event_item, null);

                    eventHeaderBackground = (ImageView) mEventDialogView.findViewById(R.id.event_header_background);
                    eventDialogClose = (ImageView) mEventDialogView.findViewById(R.id.event_dialog_close);
                    eventBodyInfo = (LinearLayout) mEventDialogView.findViewById(R.id.event_body_info);
                    eventSchedules = (TextView) mEventDialogView.findViewById(R.id.event_schedules);
                    eventName = (TextView) mEventDialogView.findViewById(R.id.event_name);
                    eventDescription = (TextView) mEventDialogView.findViewById(R.id.event_description);
                    eventInfo = (TextView) mEventDialogView.findViewById(R.id.event_info);
                    eventButton = (Button) mEventDialogView.findViewById(R.id.event_button);
                    eventDefaultButton = (Button) mEventDialogView.findViewById(R.id.event_default_button);
                    eventPrescriptorName = (TextView) mEventDialogView.findViewById(R.id.event_prescriptor_name);
                    eventNameBis = (TextView) mEventDialogView.findViewById(R.id.event_name_bis);
                    eventPrescriptorAvatar = (ImageView) mEventDialogView.findViewById(R.id.event_prescriptor_avatar);

                    // The close button only hides the panel; it does not change the fragment's
                    // participation or reminder state.
                    eventDialogClose.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (mActivity != null) {
                                hide();
                            }
                        }
                    });

                    mSurfaceViewGroup.addView(mEventDialogView);

                }

                // Header, schedules, name and description are filled on every update, so they
                // follow the current geolocated event; the prescriptor branch hides name and
                // description again below.
                ImageUtils.loadImageIntoView( mActivity, eventHeaderBackground, event.getVisual() );
                eventSchedules.setText(event.getValidity());
                eventName.setText(event.getName());
                if (event.getContent() != null) {
                    eventDescription.setText(Html.fromHtml(event.getContent()));
                }
                eventInfo.setText(mActivity.getString(R.string.label_event_connection_message));
                // These are reset to visible on every update because the onPrescriptor branch
                // hides them; without the reset, a later state would keep them hidden.
                eventName.setVisibility(View.VISIBLE);
                eventDescription.setVisibility(View.VISIBLE);

                // update the view depending on the current user state and event content

                if (!event.isCurrent()) {

                    eventButton.setVisibility(View.GONE);
                    eventDefaultButton.setVisibility(View.VISIBLE);
                    eventInfo.setVisibility(View.GONE);

                    eventDefaultButton.setText(StringUtils.capitalizeFirstLetter(mActivity.getString(R.string.label_event_remindme)));
                    eventDefaultButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPlanFragment.remindGeolocEvent(event);
                        }
                    });

                    // A screen view is logged each time this state is rendered, not only when the
                    // user interacts.
                    Analytics.getInstance(mActivity).screenView("indoor_event/to_come/" + event.getGenericName(), "indoor events");

                } else if (!ContainerActivity.isUserConnected()) {

                    eventButton.setVisibility(View.VISIBLE);
                    eventDefaultButton.setVisibility(View.VISIBLE);
                    eventInfo.setVisibility(View.VISIBLE);

                    eventButton.setText(mActivity.getString(R.string.prehome_form_register_title));
                    eventDefaultButton.setText(StringUtils.capitalizeFirstLetter(mActivity.getString(R.string.label_signin)));

                    eventDefaultButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Request code 128 here and 256 in the sign-up handler let mActivity
                            // tell the two returning results apart.
                            Intent intent = new Intent(mActivity, LoyaltyActivity.class);
                            intent.putExtra("prehomeReason", "prehomeLogin");
                            intent.putExtra("ORIGIN", "fromMap");
                            mActivity.startActivityForResult(intent, 128);
                            // Slides the new activity up while the current one holds still.
                            mActivity.overridePendingTransition(R.anim.slide_up, R.anim.hold);

                            Analytics.getInstance(mActivity).indoorEventsInteractions("Sign in", event.getGenericName());
                        }
                    });

                    eventButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mActivity, LoyaltyActivity.class);
                            intent.putExtra("prehomeReason", "prehomeRegister");
                            intent.putExtra("ORIGIN", "fromMap");
                            mActivity.startActivityForResult(intent, 256);
                            mActivity.overridePendingTransition(R.anim.slide_up, R.anim.hold);

                            Analytics.getInstance(mActivity).indoorEventsInteractions("Sign up", event.getGenericName());
                        }
                    });

                    Analytics.getInstance(mActivity).screenView("indoor_event/happening/" + event.getGenericName(), "indoor events");

                } else if (!mPlanFragment.getParticipateGeolocEvent()) {

                    eventButton.setVisibility(View.GONE);
                    eventDefaultButton.setVisibility(View.VISIBLE);
                    eventInfo.setVisibility(View.GONE);

                    eventDefaultButton.setText(StringUtils.capitalizeFirstLetter(mActivity.getString(R.string.label_event_participate)));
                    eventDefaultButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The event is stored first, then the flag is set. That flag is what
                            // the third branch tests, so the next update with a current event and
                            // a signed-in user moves past the "participate" state.
                            mPlanFragment.setParticipateGeolocEvent(event);
                            mPlanFragment.setParticipateGeolocEvent(true);
                            hide();

                            Analytics.getInstance(mActivity).indoorEventsInteractions("Participate", event.getGenericName());
                        }
                    });

                    Analytics.getInstance(mActivity).screenView("indoor_event/happening/" + event.getGenericName(), "indoor events");

                } else if (onPrescriptor) {

                    // Switches the panel to prescriptor mode: both buttons and the prescriptor
                    // name, avatar and event-name copy are shown, while the info text, the event
                    // name and the description are hidden.
                    eventButton.setVisibility(View.VISIBLE);
                    eventDefaultButton.setVisibility(View.VISIBLE);
                    eventInfo.setVisibility(View.GONE);
                    eventName.setVisibility(View.GONE);
                    if (eventDescription != null) {
                        eventDescription.setVisibility(View.GONE);
                    }

                    eventDefaultButton.setText(StringUtils.capitalizeFirstLetter(mActivity.getString(R.string.itinerary_label_title)));
                    eventButton.setText(StringUtils.capitalizeFirstLetter(mActivity.getString(R.string.store_dialog_details)));

                    if (prescriptor != null) {

                        eventPrescriptorName.setText(StringUtils.capitalizeFirstLetter(prescriptor.getFirstName()));

                        // The avatar is loaded only when a profile picture exists; otherwise the
                        // image view keeps whatever it held before.
                        if (prescriptor.getProfilePicture() != null) {

                            ImageUtils.loadImageIntoView(mActivity, eventPrescriptorAvatar, prescriptor.getProfilePicture().getUrl());

                        }
                    }

                    // Copies the text already shown in eventName, which was set above for this event.
                    eventNameBis.setText(eventName.getText());

                    eventPrescriptorName.setVisibility(View.VISIBLE);
                    eventNameBis.setVisibility(View.VISIBLE);
                    eventPrescriptorAvatar.setVisibility(View.VISIBLE);

                    eventDefaultButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The panel is hidden in every case, but navigation to the position
                            // starts only when the fragment is not already in navigation mode.
                            hide();

                            if (!mPlanFragment.getIsNavigationMode()) {
                                mPlanFragment.navigateToEmplacement(position, "Prescriptor Position");
                            }
                        }
                    });

                    eventButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            hide();

                            // Clicks arrive on the UI thread, where runOnUiThread runs
                            // immediately. So hide() completes first, then this call takes the
                            // detailed branch and shows the panel again with the name and
                            // description and no buttons.
                            updateStoreDialogView(false, true, prescriptor, position);
                        }
                    });

                    Analytics.getInstance(mActivity).screenView("map/indoor_event/" + event.getGenericName(), "smart map");

                } else if (onPrescriptorDetailed) {

                    // Reverses the prescriptor-mode visibility and hides both buttons, leaving
                    // only the event details.
                    eventPrescriptorName.setVisibility(View.GONE);
                    eventNameBis.setVisibility(View.GONE);
                    eventPrescriptorAvatar.setVisibility(View.GONE);
                    eventName.setVisibility(View.VISIBLE);
                    eventDescription.setVisibility(View.VISIBLE);
                    eventDefaultButton.setVisibility(View.GONE);
                    eventButton.setVisibility(View.GONE);

                    show();

                } else {

                    // Reached with a current event, a signed-in user, participation already set
                    // and both flags false.
                    hide();
                }
            }
        });
    }

    /**
     * invalidateOptionsMenu makes the activity rebuild its options menu after each visibility
     * change, in the same runnable that sets the visibility.
     */
    public void show() {

        if (mEventDialogView != null) {

            this.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEventDialogView.setVisibility(View.VISIBLE);
                    mPlanFragment.getActivity().invalidateOptionsMenu();

                }
            });

        }
    }

    public void hide() {

        if (mEventDialogView != null) {

            this.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEventDialogView.setVisibility(View.GONE);
                    mPlanFragment.getActivity().invalidateOptionsMenu();

                }
            });

        }
    }

    /**
     * Returns View.VISIBLE or View.GONE from show/hide, or the layout's own value before either
     * has run. It requires a prior updateStoreDialogView call, because the panel field is read
     * without a null check.
     */
    public int getEventVisibility() {
        return mEventDialogView.getVisibility();
    }
}
