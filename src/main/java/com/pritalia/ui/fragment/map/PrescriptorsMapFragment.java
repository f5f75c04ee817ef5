/*
 * Adds prescriptor information to the plan map when the user is connected at creation time: it
 * loads the prescriptor list and their contact images, checks whether the user follows the first
 * geolocated news event, and then places markers and floor-panel badges from position JSON passed
 * to onContactsPositionReceived. Display is gated by three conditions together: contentViewSet,
 * showPrescriptors and isAdded(). Positions parsed in onContactsPositionReceived feed the
 * prescriptor-to-floor map built by updatePrescriptorsFloor, which showPrescriptorsOnFloorPanel
 * reads when the floor panel is animated open. Separately, participation in the geolocated event
 * is rechecked on every resume and decides whether the event interstitial dialog appears.
 */
package com.pritalia.ui.fragment.map;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.pritalia.R;
import com.pritalia.datas.bean.Event;
import com.pritalia.datas.bean.ListWithCategoryResult;
import com.pritalia.datas.bean.News;
import com.pritalia.datas.bean.OrchestratorResponse;
import com.pritalia.datas.bean.User;
import com.pritalia.datas.bean.UserPosition;
import com.pritalia.datas.bean.UserPositions;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.utils.DateUtils;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.ImageUtils;
import com.renlevex.VisioSample.Blocks.VgEventDialogView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

/**
 * Plan fragment that also shows the prescriptors' positions on the map and on the floor panel.
 */
public class PrescriptorsMapFragment extends PlanFragment {

    private static final Logger logger = Logger.getLogger(PrescriptorsMapFragment.class);

    /**
     * Replaced by the server list on a successful response; until then it is the empty list from
     * onCreate, so the marker and floor loops do nothing.
     */
    private List<User> prescriptors;

    /**
     * Null until the first onContactsPositionReceived call; replaced by each new JSON payload.
     */
    private UserPositions prescriptorsPosition;

    /**
     * Prescriptor to floor name as returned by getFloor; an entry is removed when a fresh payload
     * has no position for that prescriptor.
     */
    private Map<User, String> mapFloorPrescriptor;

    private GigyaManager gigyaManager;

    /**
     * Connection status read once in onCreate; a later login or logout does not change it for this
     * fragment instance.
     */
    private boolean isMeetMeEnabled = false;

    /**
     * True only when afterSetContentView ran with meet-me enabled, so no prescriptor UI is touched
     * before the views are bound.
     */
    private boolean contentViewSet = false;

    /**
     * Mirrors the delayed argument of the last animateFloorButtons call; while true, the floor map
     * is frozen so the open panel matches what it shows.
     */
    private boolean floorPanelOpened = false;

    /**
     * Whether the user follows the geolocated event; written asynchronously by the followed-events
     * requests and reset on each resume.
     */
    private boolean userParticipate = false;

    /**
     * Only ever set to true here, once the followed events include the first geolocated news item.
     */
    private boolean showPrescriptors = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMeetMeEnabled = ContainerActivity.isUserConnected();
        prescriptors = new ArrayList<>();
        gigyaManager = GigyaManager.getInstance(getActivity());
        mapFloorPrescriptor = new HashMap<>();
        setHasOptionsMenu(true);
    }

    @Override
    protected void afterSetContentView() {
        super.afterSetContentView();
        // Binds this fragment's annotated views onto the inflated contentView before any request
        // below can touch them.
        ButterKnife.bind(this, contentView);

        if (isMeetMeEnabled) {
            contentViewSet = true;
            // Asynchronous; errors are ignored and a non-200 status leaves the list unchanged, so
            // prescriptors stay empty and no markers appear.
            mDataManager.getPrescriptors().subscribe(new Subscriber<OrchestratorResponse<List<User>>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(OrchestratorResponse<List<User>> listPrescriptors) {
                    if (listPrescriptors.getStatus() == 200) {
                        prescriptors = listPrescriptors.getResponse();
                        for (User prescriptor : prescriptors) {
                            // Each contact image is registered under the customer id, with a null
                            // URL when the prescriptor has no profile picture.
                            addContactImage(prescriptor.getCustomerId(), prescriptor.getProfilePicture() != null ? prescriptor.getProfilePicture().getUrl() : null);
                        }
                    }
                }
            });
            // Runs alongside the prescriptors request; either may finish first, since both only
            // set state read later by showMarkers and the floor panel.
            participateToEvent();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume so a follow or unfollow done elsewhere is reflected in
        // userParticipate.
        updateParticipation();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void animateFloorButtons(boolean delayed, boolean geoLocRow, int upFloorButtonsVisibility) {
        // The parent animation runs first, then delayed is treated as the floor panel opening,
        // which is the only time the badges are refreshed.
        super.animateFloorButtons(delayed,geoLocRow,upFloorButtonsVisibility);

        if (delayed) {
            showPrescriptorsOnFloorPanel();
        }
        floorPanelOpened = delayed;
    }

    /**
     * Enables showing the prescriptors if the user follows the geolocated event.
     */
    public void participateToEvent() {
        // Only the first news item flagged as geolocated is considered; if none exists,
        // showPrescriptors stays false and no prescriptor UI is shown.
        mDataManager.getNewsList(false).subscribe(new Subscriber<ListWithCategoryResult<News>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(ListWithCategoryResult<News> newsList) {
                News eventNews = null;
                for (News news : newsList.getItems()) {
                    if (news.isEventGeolocated()) {
                        eventNews = news;
                        break;
                    }
                }
                if (eventNews != null) {
                    // Copied into a final local so the nested subscriber can read it.
                    final News finalEventNews = eventNews;
                    // The followed-events call takes the customer id, the container token and a
                    // Bearer header built from the session token.
                    mDataManager.getFollowedEvents(getUtilisateur().getCustomerId(), ContainerActivity.getToken(), "Bearer " + gigyaManager.getSessionToken()).subscribe(new Subscriber<OrchestratorResponse<List<Event>>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(OrchestratorResponse<List<Event>> orchestratorResponse) {
                            for (Event event : orchestratorResponse.getResponse()) {
                                // Followed events are matched to the news item by comparing their
                                // ids.
                                if (event.getId().equals(finalEventNews.getId())) {
                                    showPrescriptors = true;
                                    break;
                                }
                            }
                        }
                    });
                }
            }

        });
    }

    /*
     * To use when the calculation contacts positions is finished.
     */
    public void onContactsPositionReceived(String contacts) {
        // Expected to be called with a JSON document that Gson can map onto UserPositions.
        logger.d("onContactsPositionReceived: " + contacts);
        Gson gson = new Gson();
        prescriptorsPosition = gson.fromJson(contacts, UserPositions.class);
        // The floor map is rebuilt before the markers so both use the same payload.
        updatePrescriptorsFloor();
        showMarkers();
    }

    /**
     * contactID is the customer id registered through addListenerOnMarker; the dialog is created
     * lazily once and reused for later clicks.
     */
    public void clickOnContact(String contactID) {
        // Create pop up info.
        if (mEventDialogView == null) {
            ViewGroup lViewGroup = (ViewGroup) findViewById(R.id.visio_map_frame);
            mEventDialogView = new VgEventDialogView(this, mSurfaceView, lViewGroup);
        }
        if (showPrescriptors && contentViewSet && isAdded()) {
            User prescriptor = getPrescriptorFromId(contactID);
            // Positions are keyed by the user id, as for the markers.
            UserPosition position = prescriptor != null ? prescriptorsPosition.getPrescriptorPosition(prescriptor.getId()) : null;
            // Both prescriptor and position are null when the id matches no loaded prescriptor.
            mEventDialogView.updateStoreDialogView(true, false, prescriptor, position);
            mEventDialogView.show();
        }

    }

    @Override
    public void displayEventInterstitial() {
        // && binds tighter than ||, so the popup shows when the event is geolocated on first
        // launch, or when displayPopup survives; e.g. first launch with a future start date still
        // shows it through the first clause.
        final boolean isFirstLaunch = mDataManager.firstLaunchSmartmap();
        boolean displayPopup = mDataManager.shouldDisplayEventInterstitial();
        News event = getGeolocatedEvent();
        // A start date in the future cancels only the displayPopup route, not the first-launch
        // route.
        if (DateUtils.isDateInTheFuture(event.getValidityFrom()))
            displayPopup = false;
        if (event.isEventGeolocated() && isFirstLaunch || displayPopup) {
            if (ContainerActivity.isUserConnected()) {
                // Connected users see the dialog only if their followed events do not include the
                // geolocated event id.
                mDataManager.getFollowedEvents(getUtilisateur().getCustomerId(), ContainerActivity.getToken(), "Bearer " + gigyaManager.getSessionToken()).subscribe(new Subscriber<OrchestratorResponse<List<Event>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(OrchestratorResponse<List<Event>> orchestratorResponse) {
                        if (orchestratorResponse.getResponse() != null)
                            for (Event event : orchestratorResponse.getResponse()) {
                                if (event.getId().equals(mDataManager.getGeolocatedEventId())) {
                                    userParticipate = true;
                                    break;
                                }
                            }
                        if (!userParticipate) {
                            ViewGroup lViewGroup = (ViewGroup) findViewById(R.id.visio_map_frame);
                            // A new dialog is created here each time, replacing any earlier one
                            // held in mEventDialogView.
                            mEventDialogView = new VgEventDialogView(PrescriptorsMapFragment.this, mSurfaceView, lViewGroup);
                            mEventDialogView.updateStoreDialogView();
                            mEventDialogView.show();
                        }
                    }
                });
            } else {
                // Not connected counts as not participating; the dialog is shown only if none has
                // been created yet, including one created by clickOnContact.
                userParticipate = false;
                if (mEventDialogView == null) {
                    ViewGroup lViewGroup = (ViewGroup) findViewById(R.id.visio_map_frame);
                    mEventDialogView = new VgEventDialogView(this, mSurfaceView, lViewGroup);
                    mEventDialogView.updateStoreDialogView();
                    mEventDialogView.show();
                }
            }
        }
    }

    private void updateParticipation() {
        // Reset before the asynchronous check, so until the response arrives the flag reads false
        // even for a participant.
        userParticipate = false;
        if (ContainerActivity.isUserConnected()) {
            mDataManager.getFollowedEvents(getUtilisateur().getCustomerId(), ContainerActivity.getToken(), "Bearer " + gigyaManager.getSessionToken()).subscribe(new Subscriber<OrchestratorResponse<List<Event>>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onNext(OrchestratorResponse<List<Event>> orchestratorResponse) {
                    if (orchestratorResponse.getResponse() != null)
                        for (Event event : orchestratorResponse.getResponse()) {
                            if (event.getId().equals(mDataManager.getGeolocatedEventId())) {
                                userParticipate = true;
                                break;
                            }
                        }
                    // An existing dialog is refreshed so it reflects the new participation value.
                    if (mEventDialogView != null)
                        mEventDialogView.updateStoreDialogView();
                }
            });
        }
    }

    /*
    * Update prescriptors floor
     */
    private void updatePrescriptorsFloor() {
        // Skipped while the floor panel is open, so positions received then leave the floor map
        // unchanged until a later call with the panel closed.
        if (!floorPanelOpened) {
            for (User prescriptor : prescriptors) {
                UserPosition prescriptorPosition = prescriptorsPosition.getPrescriptorPosition(prescriptor.getId());
                if (prescriptorPosition != null) {
                    // The floor name comes from the position's z coordinate through getFloor, the
                    // same value later matched against the floor buttons.
                    String layer = getFloor(prescriptorPosition.getPosition().getZ());
                    mapFloorPrescriptor.put(prescriptor, layer);
                } else mapFloorPrescriptor.remove(prescriptor);
            }
        }
    }

    private void showMarkers() {
        if (showPrescriptors && contentViewSet && isAdded()) {
            for (User prescriptor : prescriptors) {
                UserPosition prescriptorPosition = prescriptorsPosition.getPrescriptorPosition(prescriptor.getId());
                if (prescriptorPosition != null) {
                    // In navigation mode the destination is overwritten for each prescriptor that
                    // has a position, so the last such prescriptor in the list becomes the
                    // destination.
                    if (isNavigationMode) {
                        locationArrivee = getLocationFromUserPosition(prescriptorPosition);
                        positionArrivee = getVgPositionFromLocation(locationArrivee);
                    }
                    String layer = getFloor(prescriptorPosition.getPosition().getZ());
                    addMarker(layer, getLocationFromUserPosition(prescriptorPosition), prescriptor, false);
                    // The listener is keyed by customer id, which clickOnContact later receives to
                    // find the prescriptor.
                    addListenerOnMarker(prescriptor.getCustomerId());
                } else deleteMarker(prescriptor.getCustomerId());
            }
        }
    }

    /**
     * Shows on each floor of the floor panel the first prescriptor found there and, if more, their count.
     */
    private void showPrescriptorsOnFloorPanel() {
        if (showPrescriptors && contentViewSet && isAdded())
            for (int i = 0; i < mapFooterFloors.getChildCount(); i++) {
                View floorView = mapFooterFloors.getChildAt(i);
                RelativeLayout prescriptorContainer = (RelativeLayout) floorView.findViewById(R.id.floor_prescriptor_container);
                Button buttonFloor = (Button) floorView.findViewById(R.id.floor_button);
                TextView twNumberPrescriptors = (TextView) floorView.findViewById(R.id.floor_prescriptor_number);
                ImageView imageViewPrescriptor = (ImageView) floorView.findViewById(R.id.floor_prescriptor);
                String floorName = buttonFloor.getText().toString();
                List<User> prescriptorsAtFloor = new ArrayList<>();
                for (Map.Entry<User, String> entry : mapFloorPrescriptor.entrySet()) {
                    // Floor names are matched case-insensitively against the button label.
                    if (floorName.equalsIgnoreCase(entry.getValue())) {
                        prescriptorsAtFloor.add(entry.getKey());
                    }
                }
                if (prescriptorsAtFloor.size() > 0) {
                    if (prescriptorsAtFloor.get(0).getProfilePicture() != null)
                        ImageUtils.loadImageIntoView(getContext(), imageViewPrescriptor, prescriptorsAtFloor.get(0).getProfilePicture().getUrl());
                    else imageViewPrescriptor.setImageResource(R.drawable.menu_avatar_placeholder);
                    imageViewPrescriptor.setVisibility(View.VISIBLE);
                    prescriptorContainer.setVisibility(View.VISIBLE);
                } else {
                    imageViewPrescriptor.setVisibility(View.GONE);
                    prescriptorContainer.setVisibility(View.GONE);
                }
                if (prescriptorsAtFloor.size() > 1) {
                    twNumberPrescriptors.setText(String.valueOf(prescriptorsAtFloor.size()));
                    twNumberPrescriptors.setVisibility(View.VISIBLE);
                } else {
                    twNumberPrescriptors.setVisibility(View.GONE);
                }
            }
    }

    /**
     * Get a prescriptor with a customer id
     *
     * @param id the customer id of the prescriptor
     * @return the matching prescriptor, or null if none
     */
    private User getPrescriptorFromId(String id) {
        // Linear scan returning the first prescriptor whose customer id equals id, or null when
        // none matches or the list is still empty.
        User prescriptor = null;
        for (User p : prescriptors) {
            if (p.getCustomerId().equals(id)) {
                prescriptor = p;
                break;
            }
        }
        return prescriptor;
    }

    public void setParticipateGeolocEvent(boolean pParticipate) {
        // Overrides the flag directly; the next onResume resets it and recomputes it from the
        // server.
        this.userParticipate = pParticipate;
    }

    public boolean getParticipateGeolocEvent() {
        return userParticipate;
    }
}
