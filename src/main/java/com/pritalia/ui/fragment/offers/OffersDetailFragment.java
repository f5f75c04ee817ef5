/*
 * Shows the details of one offer. When the arguments carry an offer id, it fetches the offer,
 * fills the bound views and decides which action buttons appear. loadOffer stores the offer and
 * the "offersPreferences" store, and the click handlers read both, so they rely on loadOffer
 * having run first. useOffer chooses what a tap does from the eligibility code, login state,
 * burning flag and commercial operation: an external web page, a barcode screen (sometimes after a
 * confirmation dialog that first pops this screen), or the sign-in and sign-up buttons.
 * updateButton applies the same eligibility checks to visibility. Bookmarks are stored as a
 * ";"-joined string of ids under "myOffers".
 */
package com.pritalia.ui.fragment.offers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.bean.Offer;
import com.pritalia.datas.bean.OfferType;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.LoyaltyActivity;
import com.pritalia.ui.fragment.account.BarcodeFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.fragment.map.PlanFragment;
import com.pritalia.ui.fragment.map.PrescriptorsMapFragment;
import com.pritalia.ui.fragment.webview.WebViewFragment;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.webservice.WebserviceUrlBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import rx.Subscriber;
import rx.Subscription;

public class OffersDetailFragment extends URContainerFragment {

    // ----------------------------------------
    // Constants
    // ----------------------------------------

    private static final Logger LOGGER = Logger.getLogger(OffersDetailFragment.class);

    // ----------------------------------------
    // Components
    // ----------------------------------------

    @BindView(R.id.offer_cardview)
    CardView cardView;

    @BindView(R.id.offer_logo)
    ImageView logo;

    @BindView(R.id.offer_bookmark)
    ImageView bookmark;

    @BindView(R.id.offer_geoloc)
    ImageView geoloc;

    @BindView(R.id.offer_validity)
    TextView validity;

    @BindView(R.id.offer_store)
    TextView storeName;

    @BindView(R.id.offer_sticker)
    TextView sticker;

    @BindView(R.id.offer_teaser)
    TextView teaser;

    @BindView(R.id.offer_content)
    TextView content;

    @BindView(R.id.offer_commercial_logo)
    ImageView commercialLogo;

    @BindView(R.id.offer_commercial)
    TextView commercial;

    @BindView(R.id.offer_eligibility)
    TextView eligibility;

    /**
     * Hidden by updateButton once an offer is loaded. Shown only by useOffer, when a fidelity or
     * VIP fidelity offer is tapped while the user is not connected.
     */
    @BindView(R.id.fragment_offers_detail_sign_up_button)
    TextView mSignUpButton;

    @BindView(R.id.fragment_offers_detail_sign_in_button)
    TextView mSignInButton;

    /**
     * Its label is set in onResume from the login state; its visibility comes from updateButton,
     * and its clicks go to useOffer.
     */
    @BindView(R.id.loyalty_button)
    TextView button;

    // ----------------------------------------
    // Attributes
    // ----------------------------------------

    private boolean mTransitionAnimation = true;

    /**
     * Null until loadOffer runs. updateButton and useOffer do nothing while it is null.
     */
    private Offer offer;

    /**
     * Assigned in loadOffer; isOfferBookmarked and switchBookmark read the "myOffers" key from it.
     */
    private SharedPreferences settings;

    /**
     * Tracks whether the offer id is in "myOffers". It is computed in loadOffer and flipped by
     * switchBookmark so the bookmark icon and the stored list stay in step.
     */
    private boolean isFavorite;

    /**
     * Read from the OFFER_HIDE_LOCATION argument; getBoolean yields false when the key is absent,
     * so the location button is shown by default.
     */
    private boolean hideLocationButton = false;

    /**
     * Kept so onDestroyView can cancel the pending fetch and its callback does not touch views
     * that are gone.
     */
    private Subscription mOfferSubscription;

    // ----------------------------------------
    // Lifecycle
    // ----------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onPrepareOptionsMenu to be called, which hides or shows the search item.
        setHasOptionsMenu(true);
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_offers_detail;
    }

    @Override
    public String getTitle(Context context) {
        return getString(R.string.menu_offers_detail);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluated on every resume, so the label follows a login that happened on another
        // screen.
        if (ContainerActivity.isUserConnected()) {
            button.setText(getResources().getString(R.string.offers_button_show_loyaltycard));
        } else {
            button.setText(getResources().getString(R.string.offers_button_subscribe_to_see));
        }
    }


    @Override
    protected void afterSetContentView() {

        View v = getMainLayout();

        // Must run before any bound view is used, including the views loadOffer fills when the
        // fetch returns.
        ButterKnife.bind(this, v);

        Bundle arguments = getArguments();

        if (arguments != null) {
            // getBoolean returns false when the key is missing.
            hideLocationButton = arguments.getBoolean("OFFER_HIDE_LOCATION");
            if (arguments.containsKey("OFFERS_ID_KEY")) {
                String id = arguments.getString("OFFERS_ID_KEY");
                // The loader stays until onError or onNext; onCompleted does nothing, so each
                // outcome removes the loader itself.
                showLoader();
                // The delivered offer goes to loadOffer, which fills the views and sets the
                // buttons.
                mOfferSubscription = mDataManager.getOfferById(id).subscribe(new Subscriber<Offer>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        removeLoader();
                        // After a failure the offer stays null, so updateButton and useOffer stay
                        // inert and the loaded views keep their layout defaults.
                        LOGGER.e("getOfferById - Retrofit error : " + e);
                    }

                    @Override
                    public void onNext(Offer offer) {
                        removeLoader();
                        loadOffer(offer);
                    }
                });
            }

            if (arguments.containsKey("FROM_RESEARCH")) {
                // Makes the activity rebuild its menu so onPrepareOptionsMenu can hide the search
                // item for this entry path.
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // If the fetched offer has not arrived yet this does nothing; loadOffer calls updateButton
        // again once it has.
        updateButton();
    }

    @Override
    public void onDestroyView() {
        if (mOfferSubscription != null) {
            // Cancelling the subscription stops a late onNext from calling loadOffer on views
            // being torn down.
            mOfferSubscription.unsubscribe();
            mOfferSubscription = null;
        }
        super.onDestroyView();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // The flag is false only while displayBarcodeFragment pops this screen; a zero-duration
        // animation then makes that exit instant.
        if (mTransitionAnimation) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
        Animation dummyAnimation = new Animation() {
        }; // Empty animation
        dummyAnimation.setDuration(0L);
        return dummyAnimation;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (menu.findItem(R.id.actionbar_search) != null) {
            // getBoolean defaults to false, so the search item is shown unless FROM_RESEARCH was
            // passed as true.
            if (getArguments().getBoolean("FROM_RESEARCH")) menu.findItem(R.id.actionbar_search).setVisible(false);
            else menu.findItem(R.id.actionbar_search).setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    // ----------------------------------------
    // UI action
    // ----------------------------------------

    private void updateButton() {
        // All three buttons are hidden first. The loyalty button is then shown for any fidelity or
        // VIP fidelity offer, whatever the login state, and for an ALL offer that has a barcode.
        // Example: an ALL offer with a null barcode falls to the last branch, so no button is
        // shown and only the card margin changes.
        if (offer != null) {
            button.setVisibility(View.GONE);
            mSignInButton.setVisibility(View.GONE);
            mSignUpButton.setVisibility(View.GONE);
            if (((offer.getEligibility().getCode() == OfferType.FIDELITY_OFFERS.getCode())
                    || (offer.getEligibility().getCode() == OfferType.VIP_FIDELITY_OFFERS.getCode()))
                    && ContainerActivity.isUserConnected()) {
                button.setVisibility(View.VISIBLE);
            } else if ((offer.getEligibility().getCode() == OfferType.ALL.getCode()) && (offer.getBarcode() != null)) {
                button.setVisibility(View.VISIBLE);
            } else if ((offer.getEligibility().getCode() == OfferType.FIDELITY_OFFERS.getCode())
                    || (offer.getEligibility().getCode() == OfferType.VIP_FIDELITY_OFFERS.getCode())) {
                button.setVisibility(View.VISIBLE);
            }
            else {
                // The listener waits for the next global layout pass and then removes itself, so
                // the margin change runs once per call.
                cardView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
                        // Makes the card's bottom margin equal to its top margin.
                        params.bottomMargin = params.topMargin;
                        cardView.requestLayout();
                        cardView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }
    }

    public void loadOffer(Offer offer) {
        this.offer = offer;

        // We load quickly the basic elements
        bookmark.setVisibility(View.VISIBLE);

        // The map button appears only when the offer has at least one location and the caller did
        // not ask to hide it.
        if (!Utils.isEmptyList(offer.getLocations()) && !hideLocationButton) {
            geoloc.setVisibility(View.VISIBLE);
        } else {
            geoloc.setVisibility(View.GONE);
        }

        // Analytics tracker
        Bundle paramsGA = new Bundle();
        // Eligibility and commercial operation may be missing, as the checks further down allow.
        paramsGA.putString("contentGrouping2", offer.getEligibility() != null ? offer.getEligibility().getGenericName() : null);    // Eligibility detail offer screen
        paramsGA.putString("contentGrouping3", offer.getCommercialOperation() != null ? offer.getCommercialOperation().getGenericName() : null); // Commercial detail offer screen
        // The analytics parameters are the store id, retailer name and current usage count, sent
        // with the screen view below.
        paramsGA.putString("shopId", offer.getStoreId());

        paramsGA.putString("retailerName", offer.getStoreRetailerName());
        paramsGA.putInt("offerUsageCount", Analytics.getInstance(getContext()).getOfferUsageCount());

        // The screen path has the form "offers/details/<retailer name>/<sticker>"; a null retailer
        // or sticker appears as the text "null".
        Analytics.getInstance(getContext()).screenView("offers/details/" + offer.getStoreRetailerName() + "/" + offer.getSticker(),
                "offers", paramsGA);

        // Formats the validity dates as two-digit day, two-digit month and four-digit year,
        // separated by slashes.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        // The same private store that switchBookmark writes to, so the bookmark state read here
        // matches what it saved.
        settings = getActivity().getSharedPreferences("offersPreferences", Context.MODE_PRIVATE);
        isFavorite = isOfferBookmarked();

        ImageUtils.loadImageIntoView(getContext(), logo, offer.getVisual());
        bookmark.setImageResource((isFavorite) ? R.drawable.ico_bookmark_full_bg : R.drawable.ico_bookmark_bg);

        // The validity text is set only when both bounds exist; otherwise the view keeps its
        // layout text.
        if (offer.getValidityFrom() != null && offer.getValidityTo() != null) {
            validity.setText(getString(R.string.offers_validity,
                    format.format(offer.getValidityFrom()), format.format(offer.getValidityTo())));
        }
        // Falls back to the offer's own name when the store name is empty.
        storeName.setText(StringUtils.isNotEmpty(offer.getStoreName()) ? offer.getStoreName() : offer.getName());
        sticker.setText(offer.getSticker());
        // Html.fromHtml turns markup in the teaser and content into styled text.
        teaser.setText(Html.fromHtml(offer.getTeaser()));
        content.setText(Html.fromHtml(offer.getContent()));

        // The commercial operation is shown only when it exists and its display flag is set;
        // otherwise both its views are removed from the layout.
        if (offer.getCommercialOperation() != null && offer.getCommercialOperation().isDisplay()) {
            commercial.setText(offer.getCommercialOperation().getName());
            ImageUtils.loadImageIntoView(getContext(), commercialLogo, offer.getCommercialOperation().getUrlIcon());
        } else {
            commercial.setVisibility(View.GONE);
            commercialLogo.setVisibility(View.GONE);
        }

        if (offer.getEligibility() != null && offer.getEligibility().isDisplay()) {
            eligibility.setText(offer.getEligibility().getName());
            // The color string must be one Color.parseColor accepts, such as "#RRGGBB", or it
            // throws IllegalArgumentException. White text is applied only together with a custom
            // background.
            if (StringUtils.isNotEmpty(offer.getEligibility().getColor())) {
                eligibility.setBackgroundColor(Color.parseColor(offer.getEligibility().getColor()));
                eligibility.setTextColor(getResources().getColor(R.color.WHITE));
            }
        } else {
            eligibility.setVisibility(View.GONE);
        }
        // Called last so button visibility reflects the offer just stored.
        updateButton();
    }

    // ----------------------------------------
    // Utils
    // ----------------------------------------

    public boolean isOfferBookmarked() {
        // Example: a stored "12;40" splits into ["12", "40"], so an offer with id "40" counts as
        // bookmarked; the ids are compared with equals.
        List<String> ids = Arrays.asList(settings.getString("myOffers", "").split(";"));
        return ids.contains(offer.getId());
    }

    /**
     * With keepDetail false, the top back-stack entry is popped immediately before the barcode
     * screen is pushed, so the detail screen is not returned to.
     */
    private void displayBarcodeFragment(boolean keepDetail) {
        URContainerFragment fragment = new BarcodeFragment();
        Bundle arg = new Bundle();
        arg.putSerializable("arg_offer", offer);
        fragment.setArguments(arg);

        if (!keepDetail) {
            // The flag is reset right after the synchronous pop, so only that pop uses the
            // zero-duration animation.
            mTransitionAnimation = false;
            getActivity().getSupportFragmentManager().popBackStackImmediate();
            mTransitionAnimation = true;
        }

        ((ContainerActivity) getActivity()).changeMainFragment(fragment, true);
    }

    /**
     * The URL is passed under "URL". When addParameters is set and a user exists,
     * WebserviceUrlBuilder derives the final URL from the raw one and the user; otherwise the raw
     * URL is used unchanged.
     */
    private void displayExternalOfferLink(String url, boolean addParameters) {
        URFragment fragment = new WebViewFragment();

        Bundle bundle = new Bundle();

        if (addParameters && (ContainerActivity.getUser() != null)) {
            String fullUrl = WebserviceUrlBuilder.getInstance(getContext())
                    .getExternalOfferWithParametersUri(url, ContainerActivity.getUser()).toString();

            bundle.putString("URL", fullUrl);
        } else {
            bundle.putString("URL", url);
        }

        fragment.setArguments(bundle);
        ((ContainerActivity) getActivity()).changeMainFragment(fragment, true);

    }

    /**
     * Does nothing for an empty place key. FROM_RESEARCH is passed on so the map screen knows the
     * entry path.
     */
    public void setDirectionClickInfos(String placeKey, String placeName) {
        if (!Utils.isStringEmpty(placeKey)) {
            PlanFragment f = new PrescriptorsMapFragment();

            LOGGER.d(placeKey + " " + placeName);

            Bundle bundle = new Bundle();
            bundle.putString("MAP_PLACE_KEY", placeKey);
            if (getArguments().getBoolean("FROM_RESEARCH"))
                bundle.putBoolean("FROM_RESEARCH", true);
            f.setArguments(bundle);
            // getContext() is null once the fragment is detached, which the check below covers.
            ContainerActivity containerActivity = (ContainerActivity) getContext();
            if (containerActivity != null) {
                containerActivity.changeMainFragment(f, true, true);
            }
        }
    }

    // ----------------------------------------
    // Listener
    // ----------------------------------------

    @OnClick(R.id.offer_geoloc)
    public void goToPlan() {
        // Only the first location is used for the map.
        if (Utils.isNotEmptyList(offer.getLocations())) {
            Analytics.getInstance(getContext()).mapGeoLocation("offer", offer.getStoreName() + " - " + offer.getSticker());
            setDirectionClickInfos(offer.getLocations().get(0), offer.getStoreName());
        }
    }

    @OnClick(R.id.offer_bookmark)
    public void switchBookmark() {
        // Reads the list fresh from the preferences on each tap, toggles this id and writes it
        // back joined with ";". Example: "12;40" with 40 bookmarked becomes "12".
        String id = offer.getId();

        String[] idsArray = settings.getString("myOffers", "").split(";");
        List<String> ids = new ArrayList<>(Arrays.asList(idsArray));

        if (isFavorite) {
            // remove(Object) drops only the first matching entry.
            ids.remove(id);
            bookmark.setImageResource(R.drawable.ico_bookmark_bg);
            isFavorite = false;
        } else {
            ids.add(id);
            bookmark.setImageResource(R.drawable.ico_bookmark_full_bg);
            if (ContainerActivity.isUserConnected()) {
                // The banner appears only for connected users; the analytics event fires on every
                // add.
                showBookmarkedBanner();
            }
            isFavorite = true;

            Analytics.getInstance(getContext()).bookmarkUsage(offer.getStoreRetailerName(), offer.getSticker());
        }

        // apply updates the in-memory preferences at once and writes to disk in the background.
        settings.edit().putString("myOffers", StringUtils.join(";", ids)).apply();
    }

    @OnClick(R.id.fragment_offers_detail_sign_up_button)
    public void signUp() {
        // The extras tell LoyaltyActivity to open in registration mode with card registration and
        // mark the offer screen as the origin.
        Intent intent = new Intent(getActivity(), LoyaltyActivity.class);
        intent.putExtra("prehomeReason", "prehomeRegister");
        intent.putExtra("cardRegistration", true);
        intent.putExtra("ORIGIN", "fromOffer");
        startActivity(intent);
    }

    @OnClick(R.id.fragment_offers_detail_sign_in_button)
    public void signIn() {
        // Same as signUp but in login mode, without the card registration flag.
        Intent intent = new Intent(getActivity(), LoyaltyActivity.class);
        intent.putExtra("prehomeReason", "prehomeLogin");
        intent.putExtra("ORIGIN", "fromOffer");
        startActivity(intent);
    }

    @OnClick(R.id.loyalty_button)
    public void useOffer() {
        if (offer != null) {
            if (((offer.getEligibility().getCode() == OfferType.FIDELITY_OFFERS.getCode())
                    || (offer.getEligibility().getCode() == OfferType.VIP_FIDELITY_OFFERS.getCode()))
                    && ContainerActivity.isUserConnected()) {
                if (offer.hasBurning()) {
                    // An offer counts as external only when its commercial operation's generic
                    // name is exactly "External Offer" and it has a non-empty external URL.
                    if ((offer.getCommercialOperation() != null && StringUtils.isNotEmpty(offer.getCommercialOperation().getGenericName())
                            && offer.getCommercialOperation().getGenericName().equals("External Offer"))
                            && StringUtils.isNotEmpty(offer.getExternalUrl())) {
                        displayExternalOfferLink(offer.getExternalUrl(), offer.isExternalUrlAddParameters());
                    } else {
                        // Analytics tracker
                        Bundle paramsGA = new Bundle();
                        paramsGA.putString("contentGrouping2", offer.getEligibility().getGenericName());    // Eligibility detail offer screen
                        paramsGA.putString("contentGrouping3", offer.getCommercialOperation() != null ? offer.getCommercialOperation().getGenericName() : null); // Commercial detail offer screen
                        // The tracked screen path is the detail path with
                        // "/offerbarcode/timeralert" appended, logged before the dialog appears.
                        Analytics.getInstance(getContext()).screenView("offers/details/" + offer.getStoreRetailerName() + "/" + offer.getSticker() + "/offerbarcode/timeralert",
                                "offers", paramsGA);
                        // The message includes getTimerBeforeBurning(); Cancel just closes the
                        // dialog.
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.offers_burn_dialog_title)
                                .setMessage(getString(R.string.offers_burn_dialog_desc, offer.getTimerBeforeBurning()))
                                .setNegativeButton(R.string.label_cancel, null)
                                .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The detail screen is popped before the barcode opens, so
                                        // back does not lead to it.
                                        displayBarcodeFragment(false);
                                    }
                                })
                                .show();
                    }
                } else {
                    if ((offer.getCommercialOperation() != null && StringUtils.isNotEmpty(offer.getCommercialOperation().getGenericName())
                            && offer.getCommercialOperation().getGenericName().equals("External Offer"))
                            && StringUtils.isNotEmpty(offer.getExternalUrl())) {
                        displayExternalOfferLink(offer.getExternalUrl(), offer.isExternalUrlAddParameters());
                    } else {
                        // Without burning, the barcode screen is stacked on the detail screen, so
                        // back returns here.
                        displayBarcodeFragment(true);
                    }
                }
            } else if ((offer.getEligibility().getCode() == OfferType.ALL.getCode()) && (offer.getBarcode() != null)) {
                // Same flow as the fidelity branch above, for ALL offers that carry a barcode.
                if (offer.hasBurning()) {
                    if ((offer.getCommercialOperation() != null && StringUtils.isNotEmpty(offer.getCommercialOperation().getGenericName())
                            && offer.getCommercialOperation().getGenericName().equals("External Offer"))
                            && StringUtils.isNotEmpty(offer.getExternalUrl())) {
                        displayExternalOfferLink(offer.getExternalUrl(), offer.isExternalUrlAddParameters());
                    } else {
                        // Analytics tracker
                        Bundle paramsGA = new Bundle();
                        paramsGA.putString("contentGrouping2", offer.getEligibility().getGenericName());    // Eligibility detail offer screen
                        paramsGA.putString("contentGrouping3", offer.getCommercialOperation() != null ? offer.getCommercialOperation().getGenericName() : null); // Commercial detail offer screen
                        Analytics.getInstance(getContext()).screenView("offers/details/" + offer.getStoreRetailerName() + "/" + offer.getSticker() + "/offerbarcode/timeralert",
                                "offers", paramsGA);
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.offers_burn_dialog_title)
                                .setMessage(getString(R.string.offers_burn_dialog_desc, offer.getTimerBeforeBurning()))
                                .setNegativeButton(R.string.label_cancel, null)
                                .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        displayBarcodeFragment(false);
                                    }
                                })
                                .show();
                    }
                } else {
                    if ((offer.getCommercialOperation() != null && StringUtils.isNotEmpty(offer.getCommercialOperation().getGenericName())
                            && offer.getCommercialOperation().getGenericName().equals("External Offer"))
                            && StringUtils.isNotEmpty(offer.getExternalUrl())) {
                        displayExternalOfferLink(offer.getExternalUrl(), offer.isExternalUrlAddParameters());
                    } else {
                        displayBarcodeFragment(true);
                    }
                }
            } else if ((offer.getEligibility().getCode() == OfferType.FIDELITY_OFFERS.getCode())
                    || (offer.getEligibility().getCode() == OfferType.VIP_FIDELITY_OFFERS.getCode())) {
                // Swaps the loyalty button for the sign-in and sign-up buttons.
                button.setVisibility(View.GONE);
                mSignInButton.setVisibility(View.VISIBLE);
                mSignUpButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
