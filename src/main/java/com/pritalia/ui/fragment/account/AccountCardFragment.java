/*
 * Shows the signed-in user's loyalty card screen: the card number as a barcode or data matrix, the
 * user's bookmarked offers, and an auto-scrolling Transaction Connect banner. afterSetContentView
 * binds the views. When a user is connected it builds the card, loads bookmarked offers
 * asynchronously into the carousel and sets up the banner pager; otherwise it starts
 * ContainerActivity. onResume refreshes the name, company and background from the current user,
 * onPause cancels the banner timer, and onDestroyView undoes the toolbar changes. The user and
 * token come from static ContainerActivity accessors, and initCard may replace that user before
 * the barcode is drawn.
 */
package com.pritalia.ui.fragment.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.WriterException;
import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.Centre;
import com.pritalia.datas.Config;
import com.pritalia.datas.bean.Offer;
import com.pritalia.datas.bean.OfferType;
import com.pritalia.datas.bean.OrchestratorResponse;
import com.pritalia.datas.bean.User;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.CarouselAdapter;
import com.pritalia.ui.component.NonSwipeableVerticalViewPager;
import com.pritalia.ui.fragment.common.PagerFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.common.URFragment;
import com.pritalia.ui.fragment.offers.OffersDetailFragment;
import com.pritalia.ui.fragment.webview.WebViewFragment;
import com.pritalia.ui.utils.BarCodeEncoder;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.ScreenUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.webservice.WebserviceUrlBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.Subscriber;

/**
 * mDataManager, mServiceProxy and mBarcodeHelper are not declared in this class; they supply data,
 * logging and barcode drawing from the PagerFragment hierarchy.
 */
public class AccountCardFragment extends PagerFragment {

    private static final Logger LOGGER = Logger.getLogger(AccountCardFragment.class);

    @BindView(R.id.account_background)
    LinearLayout accountBackground;

    //Barcode
    @BindView(R.id.barcode) TextView loyaltyCardBardcode;
    @BindView(R.id.data_matrix) ImageView loyaltyCardConiqBardcode;
    @BindView(R.id.card_number) TextView loyaltyCardNumber;
    @BindView(R.id.card_name) TextView loyaltyCardName;
    @BindView(R.id.card_store) TextView loyaltyCardStore;
    @BindView(R.id.flipCard) ImageView flipCard;
    @BindView(R.id.barcode_frame)
    FrameLayout loyaltyCardBardcodeFrame;

    // Offers
    @BindView(R.id.favorite_container) LinearLayout favoriteContainer;
    @BindView(R.id.account_offers) LinearLayout favoriteOffers;
    @BindView(R.id.account_carroussel_offers_container_alone) LinearLayout carrousselOffer;
    @BindView(R.id.account_empty_offers) LinearLayout emptyOffers;
    @BindView(R.id.account_carroussel_recycler) RecyclerView recyclerViewCarousel;
    /**
     * Replaced by a new adapter each time the multi-offer carousel is built; the observer attached
     * to it reads it to count the items that remain.
     */
    private CarouselAdapter mCarouselAdapter;

    // Transaction Connect
    @BindView(R.id.tc_layout) LinearLayout tcLayout;
    @BindView(R.id.tc_viewPager) NonSwipeableVerticalViewPager viewPager;
    /**
     * Set only when the config has Transaction Connect. The pager's instantiateItem indexes into
     * this list and tcOffers, so both must be set before the pager asks for a page.
     */
    private List<String> TCImagesUrl;
    private List<Config.TransactionConnect.Offer> tcOffers;
    /**
     * Created only when there is more than one banner image, and cancelled in onPause.
     */
    private Timer mTCTimer;

    @Override
    protected void afterSetContentView() {
        View v = getMainLayout();
        // Must run before any view field is used, since every @BindView field is null until it is
        // bound.
        ButterKnife.bind(this, v);

        setHasOptionsMenu(true);

        // Hides the mall title and navigation icon while this screen is shown; onDestroyView
        // restores them.
        if (getActivity() instanceof ContainerActivity) {
            ((ContainerActivity) getActivity()).getMallTitle().setVisibility(View.GONE);
            ((ContainerActivity) getActivity()).getToolbar().setNavigationIcon(null);
        }

        if (ContainerActivity.isUserConnected()) {
            initCard();

            Analytics.getInstance(getContext())
                    .screenView("offers/favorites", "offers/all");

            // The stored bookmark ids are turned into full Offer objects. Each emitted list
            // rebuilds the carousel, and onError does nothing, so an error leaves the offers views
            // as they were.
            ArrayList<String> ids = mDataManager.getBookmarkedOffersIds();
            mDataManager.getOffersByIds(ids).subscribe(new Subscriber<List<Offer>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(List<Offer> offers) {
                    initCarrousel(offers);
                }
            });

            initTransactionConnect();
        } else { // It means user is not connected
            // redirect to ContainerActivity
            Intent intent = new Intent(getActivity(), ContainerActivity.class);
            // The fragment's lifecycle goes on after this call, which is why onResume repeats the
            // connection check before reading the user.
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (ContainerActivity.isUserConnected()) {
            // Runs on every resume, so a user that initCard's fetch has replaced appears here from
            // the next resume on.
            User user = ContainerActivity.getUser();

            loyaltyCardName.setText(user.getFullName());
            // VIP users get the company line and a picture background; everyone else gets a plain
            // pink colour and no company line.
            if (user.isVIP()) {
                loyaltyCardStore.setText(user.getCompanyName());
                loyaltyCardStore.setVisibility(View.VISIBLE);
                accountBackground.setBackground(getResources().getDrawable(R.drawable.img_bg_acct_pro));
            } else {
                loyaltyCardStore.setVisibility(View.GONE);
                accountBackground.setBackgroundColor(getResources().getColor(R.color.LOYALTY_PINK));
            }
        }

        Analytics.getInstance(getContext())
                .screenView("my_account/card", "account");
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the auto-scroll so that no more page changes are posted while the screen is
        // paused. The null check is needed because the timer exists only when the banner has more
        // than one image.
        if (mTCTimer != null) {
            mTCTimer.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (getActivity() instanceof ContainerActivity) {
            ((ContainerActivity) getActivity()).getMallTitle().setVisibility(View.VISIBLE);
            // Puts the profile icon back only if nothing else has set a navigation icon in the
            // meantime.
            if (((ContainerActivity) getActivity()).getToolbar().getNavigationIcon() == null) {
                ((ContainerActivity) getActivity()).getToolbar().setNavigationIcon(R.drawable.ico_profile);
            }
        }
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_account_loyalty_card;
    }

    /**
     * Tapping the barcode frame replaces the main content with a BarcodeFragment. The cast assumes
     * the host is ContainerActivity.
     */
    @OnClick(R.id.barcode_frame)
    public void flipCard() {
        ((ContainerActivity) getActivity()).changeMainFragment(new BarcodeFragment(), true);
    }

    @OnClick(R.id.tc_button)
    public void clickTransactionConnect() {
        URFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();

        // Premium users go to the support URL from config; everyone else gets a customer-specific
        // upgrade page with a forced title. The else branch still reads getUser(), so it needs a
        // user even when isUserConnected() is false.
        if (ContainerActivity.isUserConnected() && ContainerActivity.getUser().isTransactionConnect()) {
            bundle.putString("URL", Centre.getInstance().getConfig().getTransactionConnect().getUrlSupport());
        } else {
            bundle.putString("URL", WebserviceUrlBuilder
                    .getInstance(getContext())
                    .getTransactionConnectUri("account", ContainerActivity.getUser().getCustomerId()).toString());
            // The forced title applies only to the upgrade page; the premium support URL is opened
            // without one.
            bundle.putString("Title", "DEVENEZ PREMIUM");
        }

        fragment.setArguments(bundle);

        ((ContainerActivity) getActivity()).changeMainFragment(fragment, true);
    }

    /*
     * Private
     */

    private void loadCarrouselOffer(View view,Offer offer) {
        ((TextView) view.findViewById(R.id.offer_title)).setText(StringUtils.isNotEmpty(offer.getStoreName())?offer.getStoreName():offer.getName());
        ((TextView) view.findViewById(R.id.offer_sticker)).setText(offer.getSticker());
        ((TextView) view.findViewById(R.id.offer_description)).setText(Html.fromHtml(offer.getTeaser()));

        // The offer's visual is preferred, with its store logo used when the visual is empty and
        // the offer placeholder drawable passed as the fallback.
        ImageUtils.loadImageIntoView(
                getContext(),
                (ImageView) view.findViewById(R.id.offer_visual),
                StringUtils.isNotEmpty(offer.getVisual()) ? offer.getVisual() : offer.getStoreLogo(),
                0,
                R.drawable.placeholder_offer_visual);

        ((ImageView) view.findViewById(R.id.offer_bookmark)).setImageResource(offer.isFavorite()
                ? R.drawable.ico_bookmark_full_bg
                : R.drawable.ico_bookmark_bg);

        // No eligibility, or eligibility for all, hides the loyalty picto and text. Eligibility
        // codes other than the two fidelity ones leave those views as the layout has them.
        if(offer.getEligibility()== null || offer.getEligibility().getCode() == OfferType.ALL.getCode()){
            view.findViewById(R.id.offer_fid_picto).setVisibility(View.GONE);
            view.findViewById(R.id.offer_fid_text).setVisibility(View.GONE);
        }
        else if(offer.getEligibility().getCode() == OfferType.FIDELITY_OFFERS.getCode() || offer.getEligibility().getCode() == OfferType.VIP_FIDELITY_OFFERS.getCode() ){
            view.findViewById(R.id.offer_sticker).setVisibility(View.VISIBLE);
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse. The
            // parsed colour tints the picto with a multiply filter and also colours the loyalty
            // text and the sticker.
            int color = Color.parseColor(offer.getEligibility().getColor());
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color,PorterDuff.Mode.MULTIPLY);
            ((ImageView) view.findViewById(R.id.offer_fid_picto)).setColorFilter(colorFilter);
            ((TextView) view.findViewById(R.id.offer_fid_text)).setTextColor(color);
            ((TextView) view.findViewById(R.id.offer_sticker)).setTextColor(color);
        }

    }

    /**
     * Handles a tap on the bookmark icon. The caller has already removed the offer from
     * listOffers, so when the id is removed here the rebuild uses the shorter list. If the id was
     * not stored, an analytics error and a toast are raised instead. The id list is written back
     * in every case, even when it has not changed.
     */
    private void carrouselClick(View view, Offer offer, List<Offer> listOffers) {
        String id = offer.getId();
        ArrayList<String> ids = mDataManager.getBookmarkedOffersIds();

        if (offer.isFavorite()) {
            // List.remove(Object) returns false when the id is absent. For example, with stored
            // ids [a, b] and an offer with id c, the else branch runs.
            if (ids.remove(id)) {
                ((ImageView) view.findViewById(R.id.offer_bookmark)).setImageResource(R.drawable.ico_bookmark_bg);
                offer.setIsFavorite(false);
                initCarrousel(listOffers);
            } else {
                Analytics.getInstance(getContext()).error();
                Toast.makeText(getContext(), "Remove failed", Toast.LENGTH_SHORT).show();
            }
        }

        mDataManager.updateBookmarkedOffersIds(ids);
    }

    /**
     * Chooses one of three layouts: the empty view for no offers, a single full-width inflated
     * card for one offer, and the RecyclerView carousel for two or more offers.
     */
    private void initCarrousel(final List<Offer> listOffers) {

        // With an empty list, every offers container is hidden and only the empty-state view
        // shows.
        if (listOffers.size() == 0) {
            favoriteOffers.setVisibility(View.GONE);
            recyclerViewCarousel.setVisibility(View.GONE);
            carrousselOffer.setVisibility(View.GONE);
            emptyOffers.setVisibility(View.VISIBLE);
        } else {
            emptyOffers.setVisibility(View.GONE);
            // Clears any single card from an earlier build, so rebuilds do not stack views.
            carrousselOffer.removeAllViews();

            // The size check is inside the loop. With one offer the body runs once. With N > 1
            // offers it builds and attaches a new adapter N times over the same list, and the last
            // adapter stays on the RecyclerView.
            for (final Offer offer : listOffers) {
                if (listOffers.size() == 1) {
                    // The 255 dp width is replaced by MATCH_PARENT just below, so only the 5 dp
                    // side margins take effect.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(getContext(), 255), ViewGroup.LayoutParams.MATCH_PARENT);
                    params.setMargins(ScreenUtils.dpToPx(getContext(), 5), 0, ScreenUtils.dpToPx(getContext(), 5), 0);
                    // The view is inflated against the container, so its layout params resolve,
                    // but it is not attached until addView at the end.
                    final View offerView = LayoutInflater.from(getContext()).inflate(R.layout.homepage_offer, carrousselOffer, false);
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    favoriteOffers.setVisibility(View.VISIBLE);
                    recyclerViewCarousel.setVisibility(View.GONE);
                    carrousselOffer.setVisibility(View.VISIBLE);

                    offerView.setLayoutParams(params);

                    loadCarrouselOffer(offerView,offer);

                    offerView.findViewById(R.id.offer_bookmark).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The offer leaves the shared list before carrouselClick runs, so the
                            // rebuild there sees the list without it.
                            listOffers.remove(offer);
                            carrouselClick(offerView, offer, listOffers);
                        }
                    });

                    offerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            URContainerFragment detailFrag = new OffersDetailFragment();

                            Bundle bundle = new Bundle();
                            // The detail screen receives only the offer id, under OFFERS_ID_KEY.
                            bundle.putSerializable("OFFERS_ID_KEY", offer.getId());
                            detailFrag.setArguments(bundle);

                            ((ContainerActivity) getActivity()).changeMainFragment(detailFrag, true, true);
                        }
                    });

                    carrousselOffer.addView(offerView);

                } else {

                    // After items are removed from the adapter, one remaining item triggers a full
                    // rebuild from listOffers, which switches to the single-card layout. Zero
                    // remaining items hide the offers blocks and show the empty view.
                    RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
                        @Override
                        public void onItemRangeRemoved(int positionStart, int itemCount) {
                            super.onItemRangeRemoved(positionStart, itemCount);
                            if (mCarouselAdapter.getItemCount() == 1) {
                                initCarrousel(listOffers);
                            }
                            if (mCarouselAdapter.getItemCount() == 0) {
                                favoriteOffers.setVisibility(View.GONE);
                                carrousselOffer.setVisibility(View.GONE);
                                emptyOffers.setVisibility(View.VISIBLE);
                            }
                        }
                    };

                    mCarouselAdapter = new CarouselAdapter(
                            (ContainerActivity) getActivity());
                    mCarouselAdapter.registerAdapterDataObserver(adapterDataObserver);
                    mCarouselAdapter.setCarousels(listOffers);
                    mCarouselAdapter.notifyDataSetChanged();
                    recyclerViewCarousel.setAdapter(mCarouselAdapter);

                    favoriteOffers.setVisibility(View.VISIBLE);
                    carrousselOffer.setVisibility(View.GONE);
                    recyclerViewCarousel.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void initCard() {
        // With Coniq enabled, the barcode frame stays hidden behind a loader until a fresh
        // customer record arrives. That record replaces the static user, and the barcode is then
        // drawn from it. Without Coniq, the barcode is drawn at once from the cached user.
        if (Centre.getInstance().getConfig().getHasConiq()) {

            loyaltyCardBardcodeFrame.setVisibility(View.INVISIBLE);
            showLoader();
            mDataManager.getCustomer(ContainerActivity.getToken(), ContainerActivity.getUser().getCustomerId())
                    .subscribe(new Subscriber<OrchestratorResponse<User>>() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // On error, and on a non-200 status below, the frame stays invisible
                            // and showBarcode never runs, so the card shows no barcode.
                            removeLoader();
                            mServiceProxy.sendTechnicalErrorLogs("getCustomer", ContainerActivity.getUser().getEmail());
                            LOGGER.e("AccountCardFragment: " + e);
                        }

                        @Override
                        public void onNext(OrchestratorResponse<User> orchestratorResponse) {
                            removeLoader();
                            // Any status other than exactly 200 is treated as a failure and sent
                            // to the orchestrator logs.
                            if (orchestratorResponse.getStatus() != 200) {
                                mServiceProxy.sendOrchestratorLogs(orchestratorResponse, ContainerActivity.getUser().getEmail(), "getCustomer");
                                LOGGER.e("Error get customer: " + orchestratorResponse.getErrorMessage());
                            } else {
                                User updatedUser = orchestratorResponse.getResponse();
                                // The user is stored before showBarcode runs, because showBarcode
                                // reads the user back from ContainerActivity rather than taking it
                                // as a parameter.
                                ContainerActivity.setUser(updatedUser);
                                showBarcode();
                                loyaltyCardBardcodeFrame.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        } else {
            showBarcode();
        }
    }

    private void showBarcode() {
        String numeroCarte;
        User user = ContainerActivity.getUser();

        // A non-empty Coniq barcode is drawn as a data-matrix bitmap in place of the text barcode.
        // Otherwise the EAN-13 code that mBarcodeHelper generates from the activity is shown in
        // the text view, and the user's plain barcode is used only as the printed number.
        if (StringUtils.isNotEmpty(user.getConiqBarcode())) {
            numeroCarte = user.getConiqBarcode();

            try {
                Bitmap coniqBarcode = mBarcodeHelper.encodeDataMatrixAsBitmap(getResources(), user.getConiqBarcode(), 125);
                loyaltyCardConiqBardcode.setImageBitmap(coniqBarcode);
                loyaltyCardBardcode.setVisibility(View.GONE);
                loyaltyCardConiqBardcode.setVisibility(View.VISIBLE);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        } else {
            numeroCarte = user.getBarCode();

            BarCodeEncoder barCodeEncoder = mBarcodeHelper.generateEAN13Barcode(getActivity());
            mBarcodeHelper.displayBarcode(getActivity(), barCodeEncoder.getEncodedCode(), loyaltyCardBardcode);
        }

        LOGGER.d("numeroCarte: " + numeroCarte);
        // The printed number is prefixed with "N° ", so 1234 shows as "N° 1234".
        String cardNumber = "N° " + numeroCarte;
        loyaltyCardNumber.setText(cardNumber);
    }

    /**
     * Builds an endless vertical pager that cycles through the banner images and then the
     * Transaction Connect offers. When there is more than one image, it advances on its own every
     * two seconds.
     */
    private void initTransactionConnect() {
        viewPager.setScrollDurationFactor(3);

        final PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                // A near-infinite count lets the pager keep moving forward. The real pages repeat
                // through the modulo in instantiateItem.
                return Integer.MAX_VALUE;
            }

            @Override public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v;
                // Maps any position onto the images first and then the offers. For example, with 2
                // images and 3 offers, positions 0-1 are images, 2-4 are offers, and 5 is image 0
                // again. The combined size must be above zero, or the modulo throws
                // ArithmeticException.
                int i = position % (TCImagesUrl.size() + tcOffers.size());

                if (i < TCImagesUrl.size()) {
                    ImageView view = new ImageView(container.getContext());
                    v = view;

                    String url = TCImagesUrl.get(i);
                    ImageUtils.loadImageIntoView(getContext(), view, url);

                    view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    // Keeps the view's own right padding and sets the other three sides to
                    // small_margin.
                    view.setPadding(
                            (int) getResources().getDimension(R.dimen.small_margin),
                            (int) getResources().getDimension(R.dimen.small_margin),
                            view.getPaddingRight(),
                            (int) getResources().getDimension(R.dimen.small_margin));

                    container.addView(v);
                } else {
                    Config.TransactionConnect.Offer offer = tcOffers.get(i - TCImagesUrl.size());

                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated against the container for its layout params and attached explicitly
                    // below, matching the image branch.
                    v = inflater.inflate(R.layout.view_tc_offer, container, false);

                    ((TextView) v.findViewById(R.id.tc_line1)).setText(offer.getLine1());
                    ((TextView) v.findViewById(R.id.tc_line2)).setText(offer.getLine2());
                    ImageUtils.loadImageIntoView(
                            getContext(),
                            (ImageView) v.findViewById(R.id.tc_image),
                            offer.getImage());

                    container.addView(v);
                }

                return v;
            }

            @Override public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes each page the pager discards, balancing the addView calls in
                // instantiateItem.
                container.removeView((View)object);
            }
        };

        viewPager.setAdapter(pagerAdapter);

        if (Centre.getInstance().getConfig().hasTransactionConnect()) {
            tcOffers = Centre.getInstance().getConfig().getTransactionConnect().getOffers();

            // Users with Transaction Connect see the premium image set; everyone else sees the
            // non-premium set.
            if (ContainerActivity.isUserConnected() && ContainerActivity.getUser().isTransactionConnect()) {
                TCImagesUrl = Centre.getInstance().getConfig().getTransactionConnect().getImagesPremium();
            } else {
                TCImagesUrl = Centre.getInstance().getConfig().getTransactionConnect().getImagesNotPremium();
            }

            tcLayout.setVisibility(View.VISIBLE);
            // The banner takes the flip-card icon's place. Without Transaction Connect the icon is
            // shown and the banner keeps the visibility from the layout file.
            flipCard.setVisibility(View.GONE);

            if (TCImagesUrl.size() > 1) {
                mTCTimer = new Timer();
                TimerTask carrouselVisuel = new TimerTask() {
                    @Override public void run() {
                        // TimerTask runs on a background thread, so the page change is posted to
                        // run on the pager's UI thread.
                        viewPager.post(new Runnable() {
                            @Override public void run() {
                                // Advances one page. The modulo wraps only at Integer.MAX_VALUE,
                                // and that wrap to page 0 is the only move made without animation
                                // (for example, current item MAX_VALUE - 1 gives position 0).
                                int position = (viewPager.getCurrentItem() + 1) % pagerAdapter.getCount();
                                viewPager.setCurrentItem(position, position % pagerAdapter.getCount() != 0);
                            }
                        });
                    }
                };

                // The first tick comes after 2000 ms, then one every 2000 ms until onPause cancels
                // the timer.
                mTCTimer.schedule(carrouselVisuel, 2000, 2000);
            }
        } else {
            flipCard.setVisibility(View.VISIBLE);
        }
    }
}
