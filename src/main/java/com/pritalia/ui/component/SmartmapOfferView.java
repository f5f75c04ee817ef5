/*
 * Builds a tappable smart-map card from either a News item or an Offer, depending on the
 * constructor used. Each constructor inflates its own layout into this LinearLayout and sets a
 * click listener that opens the matching detail fragment in the host ContainerActivity. The News
 * card shows only the visual. The Offer card fills in the store, the sticker and the HTML teaser,
 * and tints a fidelity badge by eligibility. It reads mFromSearch when clicked, so setFromSearch
 * can be called after construction.
 */
package com.pritalia.ui.component;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.News;
import com.pritalia.datas.bean.Offer;
import com.pritalia.datas.bean.OfferType;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.news.NewsDetailFragment;
import com.pritalia.ui.fragment.offers.OffersDetailFragment;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;

public class SmartmapOfferView extends LinearLayout {

    /**
     * Read when the offer card is clicked, not when it is built; when true, FROM_RESEARCH is added
     * to the detail arguments.
     */
    private boolean mFromSearch;

    public boolean isFromSearch() {
        return mFromSearch;
    }

    public void setFromSearch(boolean mFromSearch) {
        this.mFromSearch = mFromSearch;
    }

    /**
     * The activity must be a ContainerActivity, since the click listener casts it.
     */
    public SmartmapOfferView(final Activity activity, final News news) {
        super(activity);

        inflate(activity, R.layout.smartmap_offer, this);
        ImageView img = (ImageView) findViewById(R.id.offer_img);
        ImageUtils.loadImageIntoView(activity, img, news.getVisual());

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsDetailFragment fragment = new NewsDetailFragment();
                Bundle bundle = new Bundle();
                // Only the news id is passed, under NEWS_ID_KEY.
                bundle.putSerializable("NEWS_ID_KEY", news.getId());
                fragment.setArguments(bundle);
                ((ContainerActivity) activity).changeMainFragment(fragment, true, true);
            }
        });
    }

    public SmartmapOfferView(final Activity activity, final Offer offer) {
        super(activity);
        inflate(activity, R.layout.cell_offers, this);
        // The cell_offers layout is reused with its logo and separator hidden.
        findViewById(R.id.offer_logo).setVisibility(GONE);
        findViewById(R.id.offer_separator).setVisibility(GONE);
        TextView title = (TextView) findViewById(R.id.offer_store);
        TextView sticker = (TextView) findViewById(R.id.offer_sticker);
        TextView teaser = (TextView) findViewById(R.id.offer_teaser);
        LinearLayout eligibilityLayout = (LinearLayout) findViewById(R.id.offer_fid);
        ImageView eligibilityPicto = (ImageView) findViewById(R.id.offer_fid_picto);
        TextView eligibilityText = (TextView) findViewById(R.id.offer_fid_text);

        title.setText(offer.getStoreName());

        String stickerValue = offer.getSticker();
        // An empty sticker falls back to the search_offer string.
        if (StringUtils.isEmpty(stickerValue)) {
            stickerValue = activity.getString(R.string.search_offer);
        }
        sticker.setText(stickerValue);

        teaser.setText(Html.fromHtml(offer.getTeaser()));

        // There are three cases. No eligibility, or ALL, hides the badge. FIDELITY or VIP_FIDELITY
        // shows it tinted. Any other code leaves the badge as the layout defines it.
        if (offer.getEligibility() == null
                || offer.getEligibility().getCode() == OfferType.ALL.getCode()) {
            eligibilityLayout.setVisibility(GONE);
        } else if (offer.getEligibility().getCode() == OfferType.FIDELITY_OFFERS.getCode()
                || offer.getEligibility().getCode() == OfferType.VIP_FIDELITY_OFFERS.getCode()){
            eligibilityLayout.setVisibility(VISIBLE);
            eligibilityLayout.setVisibility(VISIBLE);
            // getColor() must be a string Color.parseColor accepts, such as #RRGGBB. The colour
            // tints the icon with MULTIPLY and also sets the badge text and sticker colours.
            int color = Color.parseColor(offer.getEligibility().getColor());
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            eligibilityPicto.setColorFilter(colorFilter);
            eligibilityText.setTextColor(color);
            sticker.setTextColor(color);
            // The content description names the tier through the enum's toString.
            eligibilityLayout.setContentDescription(offer.getEligibility().getCode() == OfferType.VIP_FIDELITY_OFFERS.getCode() ? OfferType.VIP_FIDELITY_OFFERS.toString() : OfferType.FIDELITY_OFFERS.toString());
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                URContainerFragment fragment = new OffersDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("OFFERS_ID_KEY", offer.getId());
                // Every click from this card sets OFFER_HIDE_LOCATION to true.
                bundle.putBoolean("OFFER_HIDE_LOCATION", true);
                if (isFromSearch()) {
                    bundle.putBoolean("FROM_RESEARCH", true);
                }
                fragment.setArguments(bundle);
                ((ContainerActivity) activity).changeMainFragment(fragment, true, true);
            }
        });
    }
}
