/*
 * Feeds a sticky-header sectioned list of offers. Each Operation is a section whose items are its
 * Offer list, optionally topped by a header with the operation's name and icon. Callers fill it
 * through setOperations or setOffers, which also decide whether headers appear; the
 * SectioningAdapter base then asks for counts and view holders. OfferViewHolder fills each cell,
 * shows spacers by position and handles taps: it opens a details fragment through the
 * ContainerActivity, or toggles the bookmark, which is saved as a list of ids in the injected
 * DataManager. The striping, from-search and from-map flags are read at bind or tap time.
 */
package com.pritalia.ui.adapter;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.DataManager;
import com.pritalia.datas.bean.Offer;
import com.pritalia.datas.bean.OfferType;
import com.pritalia.datas.bean.Operation;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.offers.OffersDetailFragment;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.zakariya.stickyheaders.SectioningAdapter;

public class OfferAdapter extends SectioningAdapter {
    private final static Logger LOGGER = Logger.getLogger(OfferAdapter.class);

    /**
     * Striping of cells and headers by section parity is on unless disableBackgroundColor is
     * called, and a change affects only rows bound afterwards.
     */
    private boolean mBackgroundColorEnabled = true;
    /**
     * One flag for every section, so headers appear on all sections or on none; setOperations and
     * setOffers set it.
     */
    private boolean mShowHeaders;
    private ContainerActivity mActivity;
    private List<Operation> mOperations;
    private boolean mFromSearch;
    private boolean mFromMap;

    /**
     * Set by the inject call in the constructor; switchBookmark reads and writes the bookmarked
     * ids through it.
     */
    @Inject
    DataManager mDataManager;

    public OfferAdapter(ContainerActivity activity) {
        mActivity = activity;
        mOperations = new ArrayList<>();

        // Injection happens here, so mDataManager is set before any holder can be tapped.
        mActivity.activityComponent().inject(this);
    }

    public void enableBackgroundColor(){
        mBackgroundColorEnabled = true;
    }
    public void disableBackgroundColor(){
        mBackgroundColorEnabled = false;
    }

    @Override
    public int getNumberOfSections() {
        return mOperations.size();
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        // The base adapter supplies sectionIndex, which lies between 0 and getNumberOfSections() -
        // 1.
        return mOperations.get(sectionIndex).getItems().size();
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        return mShowHeaders;
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.cell_offers, parent, false);
        return new OfferViewHolder(v);
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemUserType) {
        Operation operation = mOperations.get(sectionIndex);
        Offer offer = operation.getItems().get(itemIndex);

        OfferViewHolder offerViewHolder = ((OfferViewHolder) viewHolder);

        // Spacers pad the first and last cell of each section. In a one-offer section, itemIndex 0
        // is both first and last, so both spacers show.
        if (itemIndex == 0){
            offerViewHolder.addMarginTop();
        } else {
            offerViewHolder.removeMarginTop();
        }

        if (itemIndex == getNumberOfItemsInSection(sectionIndex) - 1){
            offerViewHolder.addMarginBottom();
        } else {
            offerViewHolder.removeMarginBottom();
        }

        // The section index is passed on so that the cell's stripe matches the stripe of its
        // section header.
        offerViewHolder.bind(offer, sectionIndex);

    }

    @Override
    public SectioningAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.cell_offers_header, parent, false);
        return new HeaderViewHolder(v);
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {
        Operation operation = mOperations.get(sectionIndex);
        ((HeaderViewHolder) viewHolder).bind(operation, sectionIndex);
    }

    public void setOperations(List<Operation> operations){
        // The caller's list object is kept, not copied, so a later clear() or setOffers empties
        // that same list.
        mOperations = operations;
        // Headers appear with two or more sections, or with a single section whose generic name is
        // not "Offer". For example, one section named "Offer" gives no header, and an empty list
        // gives none.
        mShowHeaders = mOperations.size() > 1 || (mOperations.size() == 1 && !"Offer".equals(mOperations.get(0).getGenericName()));
        notifyAllSectionsDataSetChanged();
    }

    public void setOffers(List<Offer> offers){
        if (mOperations == null) mOperations = new ArrayList<>();
        mOperations.clear();
        // Wraps the flat offer list in one Operation, so it shows as a single section without a
        // header.
        mOperations.add(new Operation(offers));
        mShowHeaders = false;
        notifyAllSectionsDataSetChanged();
    }

    public void clear() {
        // Empties the sections but leaves mShowHeaders as it was.
        mOperations.clear();
        notifyAllSectionsDataSetChanged();
    }

    class OfferViewHolder extends ItemViewHolder {
        @BindView(R.id.offer_container) View view;
        @BindView(R.id.offer_margin_top) View marginTop;
        @BindView(R.id.offer_margin_bottom) View marginBottom;
        @BindView(R.id.offer_bookmark) ImageView bookmark;
        @BindView(R.id.offer_logo) ImageView logo;
        @BindView(R.id.offer_store) TextView storeName;
        @BindView(R.id.offer_sticker) TextView sticker;
        @BindView(R.id.offer_teaser) TextView teaser;
        @BindView(R.id.offer_fid) LinearLayout eligibilityLayout;
        @BindView(R.id.offer_fid_picto) ImageView eligibilityPicto;
        @BindView(R.id.offer_fid_text) TextView eligibilityText;

        /**
         * Last offer bound to this recycled holder; the click handlers read it, so they act on
         * whatever the row currently shows.
         */
        private Offer mOffer;

        OfferViewHolder(View itemView) {
            super(itemView);
            // ButterKnife
            ButterKnife.bind(this, itemView);
        }

        void addMarginTop(){
            marginTop.setVisibility(View.VISIBLE);
        }
        void removeMarginTop(){
            marginTop.setVisibility(View.GONE);
        }

        void addMarginBottom(){
            marginBottom.setVisibility(View.VISIBLE);
        }
        void removeMarginBottom(){
            marginBottom.setVisibility(View.GONE);
        }


        public void bind(final Offer offer, final int operationIndex) {

            // let's load store logo if exist
            String url = StringUtils.isNotEmpty(offer.getStoreLogo())? offer.getStoreLogo() : offer.getVisual();
            // Falls back to the offer's visual when the store logo is empty.
            ImageUtils.loadImageIntoView(mActivity, logo, url);

            // The title uses the same fallback: the store name, else the offer name.
            storeName.setText(StringUtils.isNotEmpty(offer.getStoreName())? offer.getStoreName() : offer.getName());
            sticker.setText(offer.getSticker());
            // The teaser holds HTML, so it is rendered through Html.fromHtml.
            teaser.setText(Html.fromHtml(offer.getTeaser()));
            bookmark.setImageResource(offer.isFavorite() ? R.drawable.ico_bookmark_full_bg : R.drawable.ico_bookmark_bg);

            //Loyalty offers management
            String description = "";
            // An offer with no eligibility, or of type ALL, is shown as classic: badge hidden,
            // green sticker, and a description that depends on whether a barcode exists.
            if (offer.getEligibility() == null || offer.getEligibility().getCode() == OfferType.ALL.getCode()){
                eligibilityLayout.setVisibility(View.GONE);
                sticker.setTextColor(mActivity.getResources().getColor(R.color.PRITALIA_GREEN));
                if (StringUtils.isNotEmpty(offer.getBarcode()))
                    description = mActivity.getString(R.string.content_description_classic_barcode_offer);
                else
                    description = mActivity.getString(R.string.content_description_classic_offer);
            } else if (offer.getEligibility().getCode() == OfferType.FIDELITY_OFFERS.getCode() ||
                    offer.getEligibility().getCode() == OfferType.VIP_FIDELITY_OFFERS.getCode() ){
                // FIDELITY and VIP offers tint the badge icon, badge text and sticker with the
                // eligibility color. Color.parseColor throws IllegalArgumentException when that
                // string is not a parsable color.
                eligibilityLayout.setVisibility(View.VISIBLE);
                int color = Color.parseColor(offer.getEligibility().getColor());
                PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
                eligibilityPicto.setColorFilter(filter);
                eligibilityText.setTextColor(color);
                sticker.setTextColor(color);
                if (offer.getEligibility().getCode() == OfferType.VIP_FIDELITY_OFFERS.getCode()){
                    description = mActivity.getString(R.string.content_description_pro_loyalty_offer);
                } else {
                    description = mActivity.getString(R.string.content_description_loyalty_offer);
                }
            }
            // For an eligibility code matching neither branch, the description stays empty, and
            // the badge visibility and colours stay as the recycled row last had them.
            view.setContentDescription(description);

            // Section 0 gets light grey, 1 medium grey, 2 light grey again; with striping disabled
            // the background is left untouched.
            if (mBackgroundColorEnabled) {
                if (operationIndex % 2 == 0) {
                    view.setBackground(mActivity.getResources().getDrawable(R.color.LIGHT_GREY));
                } else {
                    view.setBackground(mActivity.getResources().getDrawable(R.color.MEDIUM_GREY));
                }
            }

            mOffer = offer;
        }

        @OnClick(R.id.offer)
        void showDetails() {
            URContainerFragment offerDetailsFragment = new OffersDetailFragment();
            Bundle bundle = new Bundle();
            // The offer id goes under OFFERS_ID_KEY; each of the two flags below is put into the
            // bundle only when it is true.
            bundle.putSerializable("OFFERS_ID_KEY", mOffer.getId());
            if (OfferAdapter.this.isFromSearch()) {
                bundle.putBoolean("FROM_RESEARCH", true);
            }
            if(OfferAdapter.this.isFromMap()) {
                bundle.putBoolean("OFFER_HIDE_LOCATION", true);
            }

            offerDetailsFragment.setArguments(bundle);
            mActivity.changeMainFragment(offerDetailsFragment, true, true);
        }

        @OnClick(R.id.offer_bookmark)
        void switchBookmark() {
            String id = mOffer.getId();
            ArrayList<String> ids = mDataManager.getBookmarkedOffersIds();

            // Finds the section whose Operation id equals the offer's commercial operation id.
            // With no match the index stays 0, and the first section is searched.
            int operationIndex = 0;
            for (int i = 0; i < mOperations.size(); i++) {
                if (mOperations.get(i).getId().equals(mOffer.getCommercialOperation().getId())) {
                    operationIndex = i;
                    break;
                }
            }
            // indexOf gives -1 when the offer is not in that section, which leads to the "index <
            // 0" error path.
            int index = mOperations.get(operationIndex).getItems().indexOf(mOffer);

            // The icon and flag change only if the id was in the stored list, because
            // ArrayList.remove(Object) returns false otherwise.
            if (mOffer.isFavorite()) {
                if (operationIndex >= 0 && index >= 0) {
                    if (ids.remove(id)) {
                        bookmark.setImageResource(R.drawable.ico_bookmark_bg);
                        mOffer.setIsFavorite(false);
                    } else {
                        Analytics.getInstance(mActivity).error();

                        Toast.makeText(mActivity, "Remove failed", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Analytics.getInstance(mActivity).error();

                    Toast.makeText(mActivity, "index < 0", Toast.LENGTH_SHORT).show();
                }
            } else {
                // The bookmarked banner is shown only when a user is connected.
                if (operationIndex >= 0 && index >= 0) {
                    if (ids.add(id)) {
                        mOffer.setIsFavorite(true);
                        bookmark.setImageResource(R.drawable.ico_bookmark_full_bg);
                        if (ContainerActivity.isUserConnected()){
                            mActivity.showBookmarkedBanner();
                        }
                    } else {
                        Analytics.getInstance(mActivity).error();

                        Toast.makeText(mActivity, "Add failed", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Analytics.getInstance(mActivity).error();

                    Toast.makeText(mActivity, "index < 0", Toast.LENGTH_SHORT).show();
                }
                // Usage is reported on every add attempt, whatever its outcome.
                Analytics.getInstance(mActivity).bookmarkUsage(mOffer.getStoreRetailerName(), mOffer.getSticker());
            }

            // The id list is written back in every case, including the error paths that left it
            // unchanged.
            mDataManager.updateBookmarkedOffersIds(ids);
        }
    }

    /**
     * Header for one Operation section; it gets the same stripe as its cells because both use the
     * section index.
     */
    class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        @BindView(R.id.header_offers) View view;
        @BindView(R.id.header_imageview) ImageView image;
        @BindView(R.id.header_textview) TextView title;

        HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(Operation operation, int operationIndex) {
            title.setText(operation.getName());

            ImageUtils.loadImageIntoView(mActivity, image, operation.getUrlIcon());

            if (mBackgroundColorEnabled) {
                if (operationIndex % 2 == 0) {
                    view.setBackground(mActivity.getResources().getDrawable(R.color.LIGHT_GREY));
                } else {
                    view.setBackground(mActivity.getResources().getDrawable(R.color.MEDIUM_GREY));
                }
            }
        }
    }

    /**
     * showDetails reads these two flags at tap time, so setting them affects later taps on rows
     * already shown.
     */
    public boolean isFromSearch() {
        return mFromSearch;
    }

    public void setFromSearch(boolean mFromSearch) {
        this.mFromSearch = mFromSearch;
    }

    public boolean isFromMap() {
        return mFromMap;
    }

    public void setFromMap(boolean mFromMap) {
        this.mFromMap = mFromMap;
    }
}
