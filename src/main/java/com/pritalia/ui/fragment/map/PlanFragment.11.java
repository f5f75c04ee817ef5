package com.pritalia.ui.fragment.map;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.bean.Category;
import com.pritalia.datas.bean.News;
import com.pritalia.datas.bean.NewsType;
import com.pritalia.datas.bean.Offer;
import com.pritalia.datas.bean.OfferType;
import com.pritalia.datas.bean.OrchestratorResponse;
import com.pritalia.datas.bean.Store;
import com.pritalia.helper.Utils;
import com.pritalia.listener.GeolocationListener;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.GigyaManager;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.widget.AgendaDialogFragment;
import com.pritalia.ui.widget.CustomRadioButton;
import com.renlevex.VisioSample.Interfaces.VgMyLayerAndCameraListener;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.libVisioMove.VgColor;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgPlaceColorDescriptor;
import com.renlevex.libVisioMove.VgStringVector;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import rx.Subscriber;

public class PlanFragment extends URContainerFragment implements VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener, GeolocationListener, SensorEventListener {


    private List<Category> listCategories;
    private List<Category> listFidCategories;
    private List<Category> listClassicCategories;

    private List<Store> listAllStores;
    private List<Store> listStores;
    private List<Store> listFidStores;
    private List<Store> listClassicStores;
    private List<Store> listClassicAndFidStores;

    private List<Offer> listFidOffers;
    private List<News> listPromotionNews;

    private VgIMapModule lMapModule;
    private VgStringVector selectedEmplacementsIds;


    private boolean isCriteriaInitialized;

    private TextView fidelityButton;
    private TextView classicButton;

    /**
     * Linear layout that will contain programmatically radio buttons for categories
     */
    private LinearLayout categoriesLayout;

    /**
     * Hashmap containing associative table between categories and theirs physical emplacements (or their places on the map)
     */
    private HashMap<Category, List<String>> mapCategoriesEmplacements = new HashMap<>();

    /**
     * Attribute supposed to contains list of places colorized on the map with a specific color.
     * This is on that list we zoom in zoomToFilterResults
     */
    private VgStringVector colorizedPlaceIds;


    public void updateRadioButtons() {
        categoriesLayout.removeAllViewsInLayout();

        // Categories is the list that will be displayed on the view
        List<Category> categoriesToShow = new ArrayList<>();

        // The category split is computed only once, while both lists are still null. Later calls
        // reuse it even if the store lists change.
        if (listFidCategories == null && listClassicCategories == null) {
            listFidCategories = new ArrayList<>();
            listClassicCategories = new ArrayList<>();

            if (Utils.isNotEmptyList(listCategories)) {
                // Separate categories into different lists by browsing the totality of categories (listCategories)
                // then retrieve the potential item and match it with fidStores ids and classic Stores ids
                // add the item to fidcategories or classiccategories list if matching
                for (Category category : listCategories) {
                    // A category goes into the fidelity list, the classic list, or both, as soon
                    // as one of its items matches a store in that list. The contains checks stop
                    // it being added twice.
                    for (String storeId : category.getItems()) {
                        // If fidStores contain the current storeID
                        // and the category has not been added yet
                        if (Utils.isNotEmptyList(listFidStores)
                                && listFidStores.contains(new Store(storeId))
                                && !listFidCategories.contains(category)) {
                            // We add the category to fidCategories if is has fid related stores
                            listFidCategories.add(category);
                        }
                        // If classicStores contain the current storeId
                        // and the category has not been added yet
                        if (Utils.isNotEmptyList(listClassicStores)
                                && listClassicStores.contains(new Store(storeId))
                                && !listClassicCategories.contains(category)) {
                            // The category is added to classicCategories if it has "classic" related stores
                            listClassicCategories.add(category);
                        }
                    }
                }
            }
        }

        if (fidelityButton.isSelected() && classicButton.isSelected()) {
            categoriesToShow.addAll(listFidCategories);
            // Removing the classic categories before adding them again keeps a category that is in
            // both lists from appearing twice. For example, fid [A,B] and classic [B,C] give
            // [A,B,C].
            categoriesToShow.removeAll(listClassicCategories);
            categoriesToShow.addAll(listClassicCategories);
            // listStores follows the selected offer buttons. Both the counts below and
            // getCategoriesEmplacements read it, so it must be set before they run.
            listStores = listClassicAndFidStores;
        } else if (fidelityButton.isSelected()) {
            categoriesToShow.addAll(listFidCategories);
            listStores = listFidStores;
        } else if (classicButton.isSelected()) {
            categoriesToShow.addAll(listClassicCategories);
            listStores = listClassicStores;
        } else {
            // With no offer button selected, every category is shown. This reads listCategories
            // directly, so it expects that list to be non-null here.
            categoriesToShow.addAll(listCategories);
            listStores = listAllStores;
        }

        // sort the category list
        Collections.sort(categoriesToShow);

        for (int i = 0; i < categoriesToShow.size(); i++) {
            Category c = categoriesToShow.get(i);
            int storeOfCategoryWithValidPlaceCount = 0;

            // Only stores that have at least one location are counted, because only those can be
            // coloured on the map.
            for (Store store : listStores) {
                if (store.getCategories().contains(c) && Utils.isNotEmptyList(store.getLocations())) {
                    storeOfCategoryWithValidPlaceCount++;
                }
            }

            // Only the last row has its divider removed.
            if (i < categoriesToShow.size() - 1) {
                // if the category is not the last category in the list, the line need to be showed
                addRadioButton(c, storeOfCategoryWithValidPlaceCount, true);
            } else {
                // if the category is the last category in the list, the line should NOT be showed
                addRadioButton(c, storeOfCategoryWithValidPlaceCount, false);
            }
        }

        // This rebuilds the category-to-places table from the categories just shown and the
        // listStores picked above.
        getCategoriesEmplacements(categoriesToShow);
    }

    /**
     * Method adding dynamically new radio button in the linear layout
     *
     * @param category        Category concerned by the radio button
     * @param categoryNumber  number of stores of the category that have a location
     * @param isDividedByLine boolean used to define if a line should be displayed or not
     */
    private void addRadioButton(final Category category, final int categoryNumber, boolean isDividedByLine) {
        // The click on the row view is forwarded to the radio button, so tapping anywhere on the
        // row toggles it.
        final CustomRadioButton radioButton = new CustomRadioButton(getActivity());

        radioButton.setName(category.getName());
        radioButton.setNumber(categoryNumber);

        if (!isDividedByLine) {
            radioButton.removeDivider();
        }

        View v = radioButton.getView();
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButton.onClick(v);
            }
        });


        categoriesLayout.addView(v);
    }

    public void filterShops() {
        // Each checked row i is paired with listCategories.get(i) for the analytics label.
        List<Category> checkedCategories = getCheckedCategories(listCategories);

        // Send events to analytics
        String toSend = "";

        if (fidelityButton.isSelected()) {
            toSend += "[offers:" + fidelityButton.getText().toString() + "]_";
        }

        if (classicButton.isSelected()) {
            toSend += "[offers:" + classicButton.getText().toString() + "]_";
        }

        for (Category category : checkedCategories) {
            toSend += "[retailers:" + category.getGenericName() + "]_";
        }

        if (StringUtils.isNotEmpty(toSend)) {
            // This strips the trailing separator. For example, "[offers:X]_[retailers:Y]_" becomes
            // "[offers:X]_[retailers:Y]".
            toSend = toSend.substring(0, toSend.length() - 1);
        }

        // Bundle used to set the number of time map fragment has been engaged
        Bundle params = new Bundle();
        params.putInt("mapEngagedUsageCount", Analytics.getInstance(getContext()).getMapEngagedUsageCount());

        Analytics.getInstance(getContext()).screenView("map/filtered/" + toSend, "smart map", params);


        // Cleaning emplacements color on the map
        if (colorizedPlaceIds != null)
            clearEmplacementColor(colorizedPlaceIds);

        // When the criteria were just initialised and there is no category layout, the stored
        // colorised list is emptied and nothing is recoloured.
        if (isCriteriaInitialized && categoriesLayout == null) {
            // If criteria has been initialized
            // and if categoryLayout is null
            // we clear the list of colorized places
            if (colorizedPlaceIds != null)
                colorizedPlaceIds.clear();
            // we reset the flag to false
            isCriteriaInitialized = false;

        } else {
            List<String> selectedBoutiquesIds = new ArrayList<String>();
            int numCheckedCategories = 0;
            if (categoriesLayout != null) {
                int childCount = categoriesLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    // The number of checked rows decides below whether every offer store is shown
                    // or only the checked categories.
                    boolean isChecked = ((RadioButton) categoriesLayout.getChildAt(i).findViewById(com.pritalia.R.id.radio_button)).isChecked();
                    if (isChecked) {
                        numCheckedCategories++;
                    }
                }
            }

            /**
             * Populating boutiqueIds according to the related category checked
             */
            if (fidelityButton.isSelected() && classicButton.isSelected()) {
                // With no category checked, the locations of every store in the selected offer
                // group are used.
                if (numCheckedCategories <= 0) {
                    // No empty check is made here, so listClassicAndFidStores must be non-null
                    // when both buttons are selected.
                    for (Store store : listClassicAndFidStores) {
                        selectedBoutiquesIds.addAll(store.getLocations());
                    }
                } else {
                    // The fid and classic places are added separately, so a place in both results
                    // appears twice.
                    selectedBoutiquesIds.addAll(getCheckedCategoriesEmplacements(listFidCategories));
                    selectedBoutiquesIds.addAll(getCheckedCategoriesEmplacements(listClassicCategories));
                }

            } else if (fidelityButton.isSelected()) {
                if (numCheckedCategories <= 0) {
                    if (Utils.isNotEmptyList(listFidStores))
                        for (Store store : listFidStores) {
                            selectedBoutiquesIds.addAll(store.getLocations());
                        }
                } else {
                    selectedBoutiquesIds.addAll(getCheckedCategoriesEmplacements(listFidCategories));
                }
            } else if (classicButton.isSelected()) {
                if (numCheckedCategories <= 0) {
                    if (Utils.isNotEmptyList(listClassicStores))
                        for (Store store : listClassicStores) {
                            selectedBoutiquesIds.addAll(store.getLocations());
                        }
                } else {
                    selectedBoutiquesIds.addAll(getCheckedCategoriesEmplacements(listClassicCategories));
                }
            } else {
                if (numCheckedCategories <= 0) {
                    // With no offer and no category selected, only the colouring is cleared. The
                    // list stays empty, so an empty string is stored below.
                    if (colorizedPlaceIds != null)
                        clearEmplacementColor(colorizedPlaceIds);
                } else {
                    // This replaces the list instead of adding to it, which is fine because
                    // nothing has been added yet on this path.
                    selectedBoutiquesIds = getCheckedCategoriesEmplacements(listCategories);
                }
            }

            /**
             * Once emplacements have been retrieve according to offers checked and criteria choosen
             * the colors are drawn on the map
             */
            if (lMapModule != null) {
                // Colouring is skipped until the map module exists, but the ids are still stored
                // in the arguments.
                selectAndColorizeEmplacements(selectedBoutiquesIds);
            }

            // The ids are joined with ";" and no trailing separator. For example, [P1,P2] becomes
            // "P1;P2".
            String concatSelectedBoutiquesIds = "";

            for (String selectedBoutiqueId : selectedBoutiquesIds) {
                if (concatSelectedBoutiquesIds.length() != 0)
                    concatSelectedBoutiquesIds += ";";
                concatSelectedBoutiquesIds += selectedBoutiqueId;
            }

            // Store the selected ids in the fragment arguments
            getArguments().putString("MAP_PLACE_KEY", concatSelectedBoutiquesIds);

        }


        // reset isCriteriaInitialized
        isCriteriaInitialized = false;
    }


    /*
     * Emplacement Colorisation
     */

    private void zoomToFilterResults() {
        zoomToFilterResults(true);
    }

    private void zoomToFilterResults(boolean isAnimated) {
        disableMapCenteringOnUserLocation();
        // An empty list leaves the camera unchanged, but centring on the user location is still
        // turned off first. This also reads colorizedPlaceIds without a null check.
        if (colorizedPlaceIds.size() == 1) {
            selectEmplacements(colorizedPlaceIds, isAnimated);
        } else if (colorizedPlaceIds.size() > 1) {
            selectEmplacements(colorizedPlaceIds, isAnimated);
        }
    }


    /*
     RETAILERS WITH OFFERS / PROMOTIONS
     */

    private void retrieveAllStoresWithOffers() {
        // Fid stores are computed first, then classic stores. Both append to the same combined
        // list.
        retrieveStoresWithFidOffers();
        retrieveStoresWithClassicOffers();

        if (getActivity() != null) {
            // The options menu is rebuilt so that it reflects the new offer store lists.
            getActivity().invalidateOptionsMenu();
        }
    }

    private void retrieveStoresWithFidOffers() {
        // The list is rebuilt from scratch on each call. Stores without locations are never
        // included.
        listFidStores = new ArrayList<>();
        if (Utils.isNotEmptyList(listFidOffers) && Utils.isNotEmptyList(listAllStores)) {
            // For all stores with loc
            for (Store store : listAllStores) {
                // That have loc
                if (Utils.isNotEmptyList(store.getLocations())) {
                    for (Offer fidOffer : listFidOffers) {
                        // Check if they have a fid offer
                        if (StringUtils.isNotEmpty(fidOffer.getStoreId()) && fidOffer.getStoreId().equals(store.getId())) {
                            listFidStores.add(store);

                            break;
                        }
                    }
                }
            }

            // Add also those stores to the combined classic and fid list

            if (listClassicAndFidStores == null) {
                listClassicAndFidStores = new ArrayList<>();
            }

            // This appends to the combined list without clearing it, so a store with both an offer
            // and a promotion appears in it twice.
            listClassicAndFidStores.addAll(listFidStores);
        }
    }

    private void retrieveStoresWithClassicOffers() {
        listClassicStores = new ArrayList<>();
        if (Utils.isNotEmptyList(listPromotionNews) && Utils.isNotEmptyList(listAllStores)) {
            // For all stores with loc
            for (Store store : listAllStores) {
                // That have loc
                if (Utils.isNotEmptyList(store.getLocations())) {
                    for (News promotionNews : listPromotionNews) {
                        // Check if they have a promotion
                        if (StringUtils.isNotEmpty(promotionNews.getStoreId()) && promotionNews.getStoreId().equals(store.getId())) {
                            // The break adds each store at most once, however many promotions it
                            // has.
                            listClassicStores.add(store);

                            break;
                        }
                    }
                }
            }

            // Add also those stores to the combined classic and fid list
            if (listClassicAndFidStores == null) {
                listClassicAndFidStores = new ArrayList<>();
            }

            listClassicAndFidStores.addAll(listClassicStores);
        }
    }

    /**
     * Returns true only when an offer button is selected and at least one colorised place is among
     * this store's locations.
     */
    public boolean hasSelectedOffers(Store store) {
        // If one of the offers has been selected and if colorized places is not empty
        if ((colorizedPlaceIds != null && !colorizedPlaceIds.isEmpty())
                && ((fidelityButton != null && fidelityButton.isSelected()) || (classicButton != null && classicButton.isSelected()))) {

            // Retrieve windows location of the selected offers
            for (int i = 0; i < colorizedPlaceIds.size(); i++) {
                String placeId = colorizedPlaceIds.get(i);
                // if windows location of selected offers matchs the current store location
                // we return true (we have selected offers of this store)
                if (store.getLocations().contains(placeId))
                    return true;
            }
        }

        return false;
    }

    public List<Offer> getStoreOffers(Store store, OfferType type) {
        List<Offer> result = new ArrayList<>();
        switch (type) {
            // Both fidelity types share one branch. The eligibility code must equal the requested
            // type's code, so a VIP request returns only VIP offers.
            case VIP_FIDELITY_OFFERS:
            case FIDELITY_OFFERS:
                if (Utils.isNotEmptyList(listFidOffers)) {
                    for (Offer offer : listFidOffers) {
                        if (offer.getEligibility().getCode() == type.getCode() && StringUtils.isNotEmpty(offer.getStoreId())
                                && offer.getStoreId().equals(store.getId())) {
                            result.add(offer);

                        }
                    }
                }
                break;
            // Any other offer type gives an empty list.
            default:
                break;
        }

        return result;
    }

    public List<News> getStorePromotions(Store store, NewsType type) {
        List<News> result = new ArrayList<>();
        // Only PROMOTIONS returns results. Any other type gives an empty list.
        if (type == NewsType.PROMOTIONS) {
            if (Utils.isNotEmptyList(listPromotionNews)) {
                for (News news : listPromotionNews) {
                    if (StringUtils.isNotEmpty(news.getStoreId()) && news.getStoreId().equals(store.getId())) {
                        result.add(news);
                    }
                }
            }
        }

        return result;
    }

    /*
     * ====================================================
	 * GEOFENCING
	 * ====================================================
	 */

    private News geolocatedEvent;


    public News getGeolocatedEvent() {
        return geolocatedEvent;
    }

    public void remindGeolocEvent(News event) {

        // Updating the geolocated event id
        mDataManager.setGeolocatedEventId(event);

        AgendaDialogFragment agendaDialog = AgendaDialogFragment.newInstance(event);
        agendaDialog.show(getFragmentManager(), "dialog");


    }


    /*
     * ====================================================
	 * NAVIGATION
	 * ====================================================
	 */

    protected boolean isNavigationMode;

    public boolean getIsNavigationMode() {
        return isNavigationMode;
    }



    /*
	 * ====================================================
	 * GEOLOCATION EVENT FRAGMENT && PRESCRIPTOR FRAGMENT
	 * ====================================================
	 */

    public void setParticipateGeolocEvent(News event) {

        GigyaManager gigyaManager = GigyaManager.getInstance(getActivity());

        // The session token is sent with a "Bearer " prefix, alongside the current user's id and
        // container token.
        mDataManager.followGeolocatedEvent(ContainerActivity.getUser_2().getCustomerId(), ContainerActivity.getToken(), "Bearer " + gigyaManager.getSessionToken(), event).subscribe(new Subscriber<OrchestratorResponse<JSONObject>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mServiceProxy.sendTechnicalErrorLogs("followEvent", ContainerActivity.getUser_2().getEmail());

                // participateToEvent is called on error too, so the prescriptor flow goes on even
                // when the follow request fails.
                if (PlanFragment.this instanceof PrescriptorsMapFragment) {
                    ((PrescriptorsMapFragment) PlanFragment.this).participateToEvent();
                }
            }

            @Override
            public void onNext(OrchestratorResponse<JSONObject> orchestratorResponse) {

                // Only statuses other than 200 and 201 are logged. participateToEvent runs in
                // every case.
                if (orchestratorResponse.getStatus() != 200 && orchestratorResponse.getStatus() != 201) {
                    mServiceProxy.sendOrchestratorLogs(orchestratorResponse, ContainerActivity.getUser_2().getEmail());
                }

                if (PlanFragment.this instanceof PrescriptorsMapFragment) {
                    ((PrescriptorsMapFragment) PlanFragment.this).participateToEvent();
                }
            }
        });
    }





    /*
     * ====================================================
	 * COLORISATION CATEGORIES 
	 * ====================================================
	 */



    private void getCategoriesEmplacements(List<Category> categories) {
        // With no stores to show, the table is left as it was, including entries from earlier
        // calls.
        if (Utils.isNotEmptyList(listStores)) {
            for (Category category : categories) {
                List<String> listIds = new ArrayList<>();

                // For each store of this category
                for (String storeId : category.getItems()) {
                    // Category items whose id is not in listStores are skipped.
                    int storeFoundIndex = listStores.indexOf(new Store(storeId));
                    if (storeFoundIndex != -1) {
                        Store storeFound = listStores.get(storeFoundIndex);
                        // Retrieve Windows ID
                        if (Utils.isNotEmptyList(storeFound.getLocations())) {
                            for (String location : storeFound.getLocations()) {
                                listIds.add(location);
                            }
                        }
                    }
                }

                // This overwrites any earlier entry for the category. A category with no located
                // store gets an empty list, not a missing key.
                mapCategoriesEmplacements.put(category, listIds);
            }
        }
    }


    /**
     * Row i is paired with categories.get(i). Rows past the end of the given list are ignored, so
     * the result depends on the list's order matching the rows.
     */
    private List<Category> getCheckedCategories(List<Category> categories) {
        List<Category> checkedCategories = new ArrayList<>();
        // If the categories layout exists
        if (categoriesLayout != null) {
            int childCount = categoriesLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                boolean isChecked = ((RadioButton) categoriesLayout.getChildAt(i).findViewById(com.pritalia.R.id.radio_button)).isChecked();

                // if the category is checked and the current position for the for loop doesn't exceed
                // categories list size
                if (isChecked && i < categories.size()) {
                    checkedCategories.add(categories.get(i));
                }

            }
        }

        return checkedCategories;
    }

    private List<String> getCheckedCategoriesEmplacements(List<Category> categories) {
        List<String> selectedBoutiquesIds = new ArrayList<>();

        List<Category> checkedCategories = getCheckedCategories(categories);

        for (Category c : checkedCategories) {
            // For all the selected category that have emplacements
            if (mapCategoriesEmplacements != null && mapCategoriesEmplacements.containsKey(c)) {
                selectedBoutiquesIds.addAll(mapCategoriesEmplacements.get(c));
            }
        }

        return selectedBoutiquesIds;
    }


    private void colorizeEmplacement(VgStringVector placeIds) {
        // The colour components are floats from 0 to 1. The same colour is used for the top and
        // bottom of a place.
        VgColor color = new VgColor((float) 0, (float) 0.804, (float) 0.596);

        VgPlaceColorDescriptor lPlaceColorDescriptor = new VgPlaceColorDescriptor();

        lPlaceColorDescriptor.setMTopColor(color);
        lPlaceColorDescriptor.setMBottomColor(color);

        lMapModule.setPlaceColor(placeIds, lPlaceColorDescriptor);
    }

    /**
     * This colours a single place with the same colour as the vector version.
     */
    private void colorizeEmplacement(String placeId) {
        VgColor color = new VgColor((float) 0, (float) 0.804, (float) 0.596);

        VgPlaceColorDescriptor lPlaceColorDescriptor = new VgPlaceColorDescriptor();

        lPlaceColorDescriptor.setMTopColor(color);
        lPlaceColorDescriptor.setMBottomColor(color);

        lMapModule.setPlaceColor(placeId, lPlaceColorDescriptor);
    }

    public void clearBoutiqueColor() {
        // The colour is reset before the vector is emptied, because the reset needs the ids. An
        // empty or null vector does nothing.
        if (selectedEmplacementsIds != null && !selectedEmplacementsIds.isEmpty()) {
            clearEmplacementColor(selectedEmplacementsIds);
            selectedEmplacementsIds.clear();
        }
    }

    private void clearEmplacementColor(VgStringVector placeIds) {
        // lMapModule must be non-null here; this method does not check it.
        lMapModule.resetPlaceColor(placeIds);
    }

    private void clearEmplacementColor(String placeId) {
        lMapModule.resetPlaceColor(placeId);
    }
}
