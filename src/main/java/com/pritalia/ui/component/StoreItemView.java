/*
 * Shows one Store as a list row: the constructor inflates cell_store and binds its views, and bind
 * fills them for each element. For Restaurant elements it also shows or hides a click-and-eat
 * banner based on the centre Config. Any store row may show an eligibility mark coloured by its
 * chosen fidelity offer. Because rows are recycled, bind resets the logo and the mark on every
 * call.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.pritalia.R;
import com.pritalia.datas.Centre;
import com.pritalia.datas.Config;
import com.pritalia.datas.bean.Offer;
import com.pritalia.datas.bean.OfferType;
import com.pritalia.datas.bean.Restaurant;
import com.pritalia.datas.bean.Store;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;

import java.util.List;

public class StoreItemView extends LinearLayout implements GenericListElementView<Store> {

    public StoreItemView(Context context) {
        super(context);
        mContext = context;
        View view = inflate(context, R.layout.cell_store, this);
        ButterKnife.bind(this, view);
    }

    /**
     * The Context given at construction, used to load the click-and-eat logo.
     */
    private Context mContext;

    @BindView(R.id.cell_store_eligibility_mark) View eligibilityMark;
    @BindView(R.id.boutique_item_txtTitle) TextView title;
    @BindView(R.id.boutique_item_txtLevel) TextView areaLevel;
    @BindView(R.id.boutique_item_iv) ImageView image;

    @BindView(R.id.resto_click_and_eat) LinearLayout clickAndEat;
    @BindView(R.id.resto_click_and_eat_logo) ImageView clickAndEatLogo;
    @BindView(R.id.resto_click_and_eat_text) TextView clickAndEatText;

    @Override
    public void bind(Store element, int position, int selectedPosition) {
        title.setText(element.getName());
        areaLevel.setText(element.getAreaLevel());

        // Set click and eat layout
        if (element instanceof Restaurant) {
            Restaurant restaurant = (Restaurant) element;
            Config config = Centre.getInstance().getConfig();
            Config.ClickAndEat clickAndEatDatas = config.getClickAndEat();

            // The banner appears only when the restaurant has a URL and the centre both enables
            // click-and-eat and supplies its data. The logo and the text colour are each optional.
            if (StringUtils.isNotEmpty(restaurant.getClickAndEatUrl()) && config.hasClickAndEat() && clickAndEatDatas != null) {
                if (StringUtils.isNotEmpty(clickAndEatDatas.getLogo())) {
                    ImageUtils.loadImageIntoView(mContext, clickAndEatLogo, clickAndEatDatas.getLogo());
                }
                if (StringUtils.isNotEmpty(clickAndEatDatas.getColorCode())) {
                    clickAndEatText.setTextColor(Color.parseColor(clickAndEatDatas.getColorCode()));
                }
                clickAndEat.setVisibility(VISIBLE);
            } else {
                clickAndEat.setVisibility(GONE);
            }
        }

        // An empty logo clears any pending Glide load and the drawable, so a reused row does not
        // keep the previous store's image.
        if (!TextUtils.isEmpty(element.getLogo())) {
            ImageUtils.loadImageIntoView(getContext(), image, element.getLogo(), 0, R.drawable.menu_ico_boutiques_off);
        } else {
            Glide.clear(image);
            image.setImageDrawable(null);
        }
        // Hidden first, so a recycled row drops the previous store's mark; it is shown again only
        // when a qualifying offer exists.
        eligibilityMark.setVisibility(GONE);
        List<Offer> offers = element.getOffers();
        if (offers != null) {
            Offer shownOffer = getShownOffer(offers);
            if (shownOffer != null && shownOffer.getEligibility() != null) {
                eligibilityMark.setVisibility(VISIBLE);
                // The eligibility colour tints the mark's background drawable with MULTIPLY;
                // getColor() must be parseable by Color.parseColor.
                PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(Color.parseColor(shownOffer.getEligibility().getColor()), PorterDuff.Mode.MULTIPLY);
                eligibilityMark.getBackground().setColorFilter(colorFilter);
                eligibilityMark.setContentDescription(shownOffer.getEligibility().getCode() == OfferType.VIP_FIDELITY_OFFERS.getCode() ? OfferType.VIP_FIDELITY_OFFERS.toString() : OfferType.FIDELITY_OFFERS.toString());
            }
        }
    }

    /**
     * Picks the offer to show. The first VIP fidelity offer wins at once; otherwise the last plain
     * fidelity offer is used, and null is returned when there is neither. For example, [FIDELITY
     * a, FIDELITY b] gives b, and [FIDELITY a, VIP c, FIDELITY d] gives c. Each offer's
     * eligibility is read before a VIP one is found, so those must be non-null.
     */
    private Offer getShownOffer(final List<Offer> offers) {
        Offer bestOffer = null;
        for (Offer offer : offers) {
            if (offer.getEligibility().getCode() == OfferType.VIP_FIDELITY_OFFERS.getCode()) {
                bestOffer = offer;
                break;
            } else if (offer.getEligibility().getCode() == OfferType.FIDELITY_OFFERS.getCode()) {
                bestOffer = offer;
            }
        }
        return bestOffer;
    }
}
