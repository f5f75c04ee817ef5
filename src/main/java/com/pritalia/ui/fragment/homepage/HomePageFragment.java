/*
 * Builds the home screen: a header with background image and opening hours, a menu grid, and three
 * horizontal carousels of offers, news and movies, all read from the homepage held by Centre. When
 * the view is set up, afterSetContentView binds the views, clears a stale parking position, fills
 * each carousel with placeholders plus an "all" tile, and starts fetchOffers, fetchNews and
 * fetchMovies. Each fetch subscriber then replaces its placeholders with real cards or shows an
 * empty message. Vertical scrolling drives updateHeader, which fades the toolbar in and the
 * schedule block out, while one-shot listeners report the first horizontal swipe of each carousel
 * to analytics. The activity toolbar is put in overlay mode when the view is set up and restored
 * in onDestroyView, and most navigation makes the toolbar fully opaque before swapping fragments.
 */
package com.pritalia.ui.fragment.homepage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.Homepage;
import com.pritalia.datas.bean.Movie;
import com.pritalia.datas.bean.News;
import com.pritalia.datas.bean.Offer;
import com.pritalia.datas.bean.OfferType;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.component.AnimatedPlaceholder;
import com.pritalia.ui.fragment.account.AboutSettingsFragment;
import com.pritalia.ui.fragment.cinemas.MovieDetailFragment;
import com.pritalia.ui.fragment.cinemas.MovieListFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.infosPratiques.CenterInfosFragment;
import com.pritalia.ui.fragment.loyalty.DiscoverLoyaltyFragment;
import com.pritalia.ui.fragment.map.PrescriptorsMapFragment;
import com.pritalia.ui.fragment.news.NewsDetailFragment;
import com.pritalia.ui.fragment.news.NewsFragment;
import com.pritalia.ui.fragment.offers.OffersDetailFragment;
import com.pritalia.ui.fragment.offers.OffersListFragment;
import com.pritalia.ui.utils.DateUtils;
import com.pritalia.ui.utils.HoraireUtils;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.ScreenUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.ui.widget.LockableHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * Toolbar changes and navigation cast getActivity() to ContainerActivity, and several click
 * handlers do so without an instanceof check, so the fragment is expected to be hosted by that
 * activity.
 */
public class HomePageFragment extends URContainerFragment {

    /**
     * Fallback divisor for the toolbar fade in updateHeader, used while the background image has
     * not been measured yet and reports a height of 0.
     */
    public static final int DEFAULT_BACKGROUND_HEIGHT = 600;
    private static final Logger LOGGER = Logger.getLogger(HomePageFragment.class);
    /**
     * Preferences read in afterSetContentView and again in initializeMenu, so it must be assigned
     * before initializeMenu runs.
     */
    private SharedPreferences settings;

    /**
     * Vertical offset of the main scroll view, written by the listener built in onResume and read
     * by updateHeader; it starts at 0, so the first fade leaves the toolbar fully transparent.
     */
    private int scrollY = 0;

    /**
     * Taken from the BYPASS_CACHE argument in afterSetContentView and passed to the offers and
     * movies requests.
     */
    private boolean bypassCache;

    @BindView(R.id.homepage_background) ImageView homepageBackground;
    @BindView(R.id.homepage_chevron) ImageView homepageChevron;
    @BindView(R.id.homepage_schedule_space) LinearLayout homepageScheduleSpace;
    @BindView(R.id.homepage_scrollview) ScrollView homepageScrollview;
    @BindView(R.id.homepage_menu_line1) LinearLayout homepageMenuLine1;
    @BindView(R.id.homepage_menu_line2) LinearLayout homepageMenuLine2;
    @BindView(R.id.homepage_menu6) LinearLayout homepageMenu6;

    @BindView(R.id.carroussel_offers_container) LinearLayout carrousselOffers;
    @BindView(R.id.carroussel_news_container) LinearLayout carrousselNews;
    @BindView(R.id.carroussel_movies_container) LinearLayout carrousselMovies;

    @BindView(R.id.carroussel_offers) LockableHorizontalScrollView scrollViewOffers;
    @BindView(R.id.carroussel_news) LockableHorizontalScrollView scrollViewNews;
    @BindView(R.id.carroussel_movies) LockableHorizontalScrollView scrollViewMovies;

    /**
     * Whole movies section, hidden in afterSetContentView when the centre has no cinema.
     */
    @BindView(R.id.movies_layout) View moviesLayout;

    // Last known horizontal scroll positions of the carousels
    private int scrollXOffers, scrollXNews, scrollXMovies;

    // Used to track when user scroll
    private ViewTreeObserver.OnScrollChangedListener eventOffersScrollListener,
            eventMoviesScrollListener, eventNewsScrollListener, scrollListener;

    @BindView(R.id.homepage_schedule_txt) TextView homepageScheduleTxt;
    @BindView(R.id.homepage_schedule_hour) TextView homepageScheduleHour;
    @BindView(R.id.homepage_schedule_exceptional) TextView homepageScheduleExceptional;

    // Empty message
    @BindView(R.id.empty_offers) View emptyOffers;
    @BindView(R.id.empty_movies) View emptyMovies;
    @BindView(R.id.empty_news) View emptyNews;

    // "More"
    @BindView(R.id.more_offers) View moreOffers;
    @BindView(R.id.more_movies) View moreMovies;
    @BindView(R.id.more_news) View moreNews;

    /**
     * Version label; a click on it opens the about screen through goToAppInfos.
     */
    @BindView(R.id.version) TextView version;

    /**
     * Loyalty banner; a click on it opens the loyalty discovery screen through goToSignUp.
     */
    @BindView(R.id.homepage_fid_banner) FrameLayout homepageFidBanner;
    @BindView(R.id.homepage_fid_banner_txt) TextView homepageFidBannerTxt;

    @BindView(R.id.homepage_light_gray_gradient) ImageView homepageLightGrayGradient;

    @BindView(R.id.homepage_header) FrameLayout homepageHeader;

    /**
     * Its views are bound by ButterKnife in afterSetContentView.
     */
    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_homepage;
    }

    /**
     * Uses the centre name once the homepage and its center are loaded, otherwise the app name
     * string, so a title exists before data arrives.
     */
    @Override
    public String getTitle(Context ctx) {
        if (Centre.getInstance().getHomepage() == null
                || Centre.getInstance().getHomepage().getCenter() == null) {
            return getResources().getString(R.string.pritalia_app_name);
        } else {
            return Centre.getInstance().getHomepage().getCenter().getName();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares that this fragment contributes items to the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Applies the fade for the current scrollY right away, so the toolbar matches the kept
        // offset before any scroll event arrives.
        updateHeader();
        // A new listener is built on each resume; every scroll change copies the scroll view's
        // offset into scrollY and reapplies the fade.
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                scrollY = homepageScrollview.getScrollY();
                updateHeader();
            }
        };
        homepageScrollview.getViewTreeObserver().addOnScrollChangedListener(scrollListener);

        // Params for the menu block, always placed below the header; only the top margin depends
        // on the banner.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The banner is hidden for a connected user or when the config has no Fid centre id, and
        // the menu then moves up 50 dp over the header; a visible banner instead pushes the menu
        // 20 dp below it.
        if(ContainerActivity.isUserConnected() || Centre.getInstance().getConfig().getFidXebiaCentreId() == null) {
            homepageFidBanner.setVisibility(View.GONE);
            params.addRule(RelativeLayout.BELOW, R.id.homepage_header);
            params.setMargins(ScreenUtils.dpToPx(getContext(), 0), ScreenUtils.dpToPx(getContext(), -50),
                    ScreenUtils.dpToPx(getContext(), 0), ScreenUtils.dpToPx(getContext(), 0));
        }
        else {
            homepageFidBanner.setVisibility(View.VISIBLE);
            params.addRule(RelativeLayout.BELOW, R.id.homepage_header);
            params.setMargins(ScreenUtils.dpToPx(getContext(), 0), ScreenUtils.dpToPx(getContext(), 20),
                    ScreenUtils.dpToPx(getContext(), 0), ScreenUtils.dpToPx(getContext(), 0));
        }

        // The params are rebuilt on every resume, so a login between visits changes the banner and
        // spacing the next time the screen resumes.
        homepageMenu6.setLayoutParams(params);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches the vertical fade listener; onResume builds and attaches a fresh one.
        homepageBackground.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);

        // We are no more with this screen, store the lastScrollX position and remove observer
        scrollXOffers = scrollViewOffers.getScrollX();
        scrollXNews = scrollViewNews.getScrollX();
        scrollXMovies = scrollViewMovies.getScrollX();

        // The analytics listeners are detached here and are attached again only inside the fetch
        // subscribers, when a non-empty list arrives.
        scrollViewOffers.getViewTreeObserver().removeOnScrollChangedListener(eventOffersScrollListener);
        scrollViewNews.getViewTreeObserver().removeOnScrollChangedListener(eventNewsScrollListener);
        scrollViewMovies.getViewTreeObserver().removeOnScrollChangedListener(eventMoviesScrollListener);
    }

    @Override
    protected void afterSetContentView() {
        // ButterKnife binds every @BindView field and @OnClick method to this layout; nothing
        // below may touch those fields before this call.
        View unbinder = getMainLayout();
        ButterKnife.bind(this, unbinder);

        // The saved position read here also decides, in initializeMenu, which SmartPark menu entry
        // is shown.
        settings = getActivity().getSharedPreferences("smartparkPreferences", Context.MODE_MULTI_PROCESS);
        String savedPos = settings.getString("smartparkSavedPosition", null);
        // A saved parking position is kept only for the day it was recorded: with no timestamp (0)
        // or one not from today, all four parking keys are removed.
        if(Centre.getInstance().getConfig().getHasSmartpark() && StringUtils.isNotEmpty(savedPos)) {
            long savedPosDate = settings.getLong("parkedTime", 0L);
            if (savedPosDate <= 0 || !HoraireUtils.stillToday(savedPosDate)) {
                // apply writes to disk asynchronously but updates the in-memory preferences at
                // once, so initializeMenu below already sees the cleared position.
                settings.edit()
                        .remove("smartparkSavedPosition")
                        .remove("parkedTime")
                        .remove("parkingName")
                        .remove("parkingSpot1")
                        .apply();
            }
        }
        // Used to track when user scroll
        eventOffersScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Fires analytics once: the first scroll whose offset differs from the last saved
                // one logs an Offers interaction and removes this listener, while events with an
                // unchanged offset just refresh the saved value.
                if(scrollViewOffers.getScrollX() != scrollXOffers) {
                    Analytics.getInstance(getContext()).homepageInteractions("Offers");
                    scrollViewOffers.getViewTreeObserver().removeOnScrollChangedListener(eventOffersScrollListener);
                } else {
                    scrollXOffers = scrollViewOffers.getScrollX();
                }
            }
        };
        // Same one-shot pattern for the news carousel, compared against scrollXNews.
        eventNewsScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if(scrollViewNews.getScrollX() != scrollXNews) {
                    Analytics.getInstance(getContext()).homepageInteractions("News");
                    scrollViewNews.getViewTreeObserver().removeOnScrollChangedListener(eventNewsScrollListener);
                } else {
                    scrollXNews = scrollViewNews.getScrollX();
                }
            }
        };

        // Puts the toolbar in transparent overlay mode and centres the mall title; onDestroyView
        // reverses each of these steps.
        if(getActivity() instanceof ContainerActivity) {
            ((ContainerActivity) getActivity()).setToolbarOverlay();
            ((ContainerActivity) getActivity()).getToolbarState().isOverlay = true;
            ((ContainerActivity) getActivity()).setToolbarTransparency(0);

            Toolbar.LayoutParams params = new Toolbar.LayoutParams(
                    Toolbar.LayoutParams.WRAP_CONTENT,
                    Toolbar.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;

            ((ContainerActivity) getActivity()).getMallTitle().setLayoutParams(params);
        }

        // Without homepage data only the version label and the screen view are handled: no menu,
        // no carousels and no requests.
        if (Centre.getInstance().getHomepage() != null) {
            updateHomepage();
            initializeMenu();

            // The movies analytics listener is built only when there is a cinema, matching
            // fetchMovies, which subscribes only in that case.
            if(Centre.getInstance().getHomepage().getCenter().hasCinema()) {
                // Used to track when user scroll
                eventMoviesScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        if (scrollViewMovies.getScrollX() != scrollXMovies) {
                            LOGGER.d("menu homepage : analytics movies");
                            Analytics.getInstance(getContext()).homepageInteractions("Movies");
                            scrollViewMovies.getViewTreeObserver().removeOnScrollChangedListener(eventMoviesScrollListener);
                        } else {
                            scrollXMovies = scrollViewMovies.getScrollX();
                        }
                    }
                };
            } else {
                moviesLayout.setVisibility(View.GONE);
            }

            // One animated placeholder per expected offer, so a maximum of 5 gives five
            // placeholders followed by the "all offers" tile; all of them are removed when a
            // non-empty list arrives.
            for (int i = 0; i < Centre.getInstance().getHomepage().getCarrousels().getMaxOffers(); i++) {
                // Placeholder for this offer
                View v = new AnimatedPlaceholder(getContext(), "offer");
                carrousselOffers.addView(v);
            }

            // Inflated with attachToRoot false so the carousel supplies the layout params, then
            // added explicitly at the end.
            View allOffers = LayoutInflater.from(getContext()).inflate(R.layout.homepage_offer_all, carrousselOffers, false);
            allOffers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToOffersList();
                }
            });
            carrousselOffers.addView(allOffers);

            // Same placeholder scheme for news, sized by getMaxNews.
            for (int i = 0; i < Centre.getInstance().getHomepage().getCarrousels().getMaxNews(); i++) {
                View v = new AnimatedPlaceholder(getContext(), "news");
                carrousselNews.addView(v);
            }
            View allNews = LayoutInflater.from(getContext()).inflate(R.layout.homepage_news_all, carrousselNews, false);
            allNews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToNewsList();
                }
            });
            carrousselNews.addView(allNews);

            // Movie placeholders come from a layout rather than from AnimatedPlaceholder views.
            for (int i = 0; i < Centre.getInstance().getHomepage().getCarrousels().getMaxMovies(); i++) {
// Placeholder for this movie
                View v = LayoutInflater.from(getContext()).inflate(R.layout.placeholder_movie, carrousselMovies, false);
                carrousselMovies.addView(v);
            }

            // Tile after the movie placeholders; it leads to the full movie list.
            View allMovies = LayoutInflater.from(getContext()).inflate(R.layout.homepage_movie_all, carrousselMovies, false);
            allMovies.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToMoviesList();
                }
            });
            carrousselMovies.addView(allMovies);

            // Locked so the placeholders cannot be swiped; each fetch subscriber unlocks its own
            // carousel only when it receives a non-empty list.
            scrollViewOffers.setScrollable(false); // not scrollable until the data is loaded
            scrollViewNews.setScrollable(false);
            scrollViewMovies.setScrollable(false);

            // The flag is removed from the arguments after reading, so a later rebuild of this
            // view with the same arguments loads normally instead of bypassing the cache again.
            if(getArguments() != null && getArguments().containsKey("BYPASS_CACHE")) {
                bypassCache = getArguments().getBoolean("BYPASS_CACHE");
                getArguments().remove("BYPASS_CACHE");
            } else {
                bypassCache = false;
            }

            // The three requests run independently and each subscriber updates only its own
            // carousel, so they may finish in any order.
            fetchOffers();
            fetchNews();
            fetchMovies();
        }

        version.setText(getString(R.string.home_version, "5.6.1"));
        // Logged each time the view is set up, whether or not homepage data exists.
        Analytics.getInstance(getContext()).screenView("homepage", "homepage");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reverses the overlay set in afterSetContentView: full opacity, no overlay, and title
        // gravity back to start, so the next screen gets a normal toolbar.
        if(getActivity() instanceof ContainerActivity) {
            ((ContainerActivity) getActivity()).restoreToolBar();
            ((ContainerActivity) getActivity()).removeToolbarOverlay();
            ((ContainerActivity) getActivity()).getToolbarState().isOverlay = false;
            ((ContainerActivity) getActivity()).setToolbarTransparency(255);

            Toolbar.LayoutParams params = new Toolbar.LayoutParams(
                    Toolbar.LayoutParams.WRAP_CONTENT,
                    Toolbar.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.START;

            ((ContainerActivity) getActivity()).getMallTitle().setLayoutParams(params);
        }
    }

    /****** Update background *****/

    public void setBackgroundHomepage(String imgLink) {
        // Loads the given URL into the header background through ImageUtils.
        ImageUtils.loadImageIntoView(getContext(), homepageBackground, imgLink);
    }

    /***** Update homepage with info from API ******/
    public void updateHomepage() {
        // Each schedule line is shown only when its text is non-null, and the background is
        // replaced only when a URL is provided; a null header leaves all of them as the layout set
        // them.
        Homepage.Header header = Centre.getInstance().getHomepage().getHeader();
        Homepage.LoyaltyBanner loyaltyBanner = Centre.getInstance().getHomepage().getLoyaltyBanner();

        // Update background and schedules
        if (header != null) {
            if (header.getBackground() != null) {
                setBackgroundHomepage(header.getBackground());
            }
            if (header.getOpeningHoursLine1() != null) {
                homepageScheduleTxt.setText(header.getOpeningHoursLine1());
                homepageScheduleTxt.setVisibility(View.VISIBLE);
            } else {
                homepageScheduleTxt.setVisibility(View.GONE);
            }

            if (header.getOpeningHoursLine2() != null) {
                homepageScheduleHour.setText(header.getOpeningHoursLine2());
                homepageScheduleHour.setVisibility(View.VISIBLE);
            } else {
                homepageScheduleHour.setVisibility(View.GONE);
            }

            if (header.getExceptional() != null) {
                homepageScheduleExceptional.setText(header.getExceptional());
                homepageScheduleExceptional.setVisibility(View.VISIBLE);
            } else {
                homepageScheduleExceptional.setVisibility(View.GONE);
            }

        }

        // Without a Fid centre id the banner stays hidden whatever the homepage sends; with one,
        // it is shown only if a banner object exists, otherwise its visibility is left unchanged.
        if(Centre.getInstance().getConfig().getFidXebiaCentreId() == null) {
            homepageFidBanner.setVisibility(View.GONE);
        } else {
            if (loyaltyBanner != null) { // Update loyalty banner
                homepageFidBanner.setVisibility(View.VISIBLE);
                if (loyaltyBanner.getColorBackground() != null) {
                    // Colours must be in a form Color.parseColor accepts, such as #RRGGBB; it
                    // throws IllegalArgumentException otherwise.
                    homepageFidBanner.setBackgroundColor(Color.parseColor(loyaltyBanner.getColorBackground()));
                }
                if (loyaltyBanner.getColorText() != null) {
                    homepageFidBannerTxt.setTextColor(Color.parseColor(loyaltyBanner.getColorText()));
                }
            }
        }
    }


    /**
     * Updates current Layout Header and current Toolbar
     */
    public void updateHeader() {
        // Update background's opacity
        if(scrollY < 0) {
            // Negative offsets from overscroll are clamped, so neither ratio below drops under 0.
            scrollY = 0;
        }

        int boundY;
        // Uses the measured background height, or 600 before layout has measured the image.
        if(homepageBackground.getHeight() != 0) {
            boundY = homepageBackground.getHeight();
        } else
            boundY = DEFAULT_BACKGROUND_HEIGHT;

        // Progress is capped at 1 once the scroll passes the bound: scrollY 150 over a 600 px
        // background gives 0.25, so ratio 63.75 and a toolbar transparency of 63, while 600 or
        // more gives 255.
        float betweenZeroAndOnePoint = 1;
        if(scrollY < boundY) {
            betweenZeroAndOnePoint = (float) scrollY / (float) boundY;
        }
        float ratio = betweenZeroAndOnePoint * 255;

        // Update Schedule Layout's opacity
        int boundSchedulesY = 300;
        // The schedule block fades over its own height, 300 before measurement, so it disappears
        // faster than the toolbar appears: scrollY 150 over 300 gives 0.5, hence alpha 0.5.
        if(homepageScheduleSpace.getHeight() != 0)
            boundSchedulesY = homepageScheduleSpace.getHeight();

        float betweenZeroAndOnePointSchedules = 1;
        if(scrollY < boundSchedulesY) {
            betweenZeroAndOnePointSchedules = (float) scrollY / (float) boundSchedulesY;
        }

        // The int cast truncates the ratio, keeping transparency within 0 to 255.
        if(getActivity() instanceof ContainerActivity) {
            ((ContainerActivity) getActivity()).setToolbarTransparency((int) ratio);
        }
        // Schedule block and chevron share one alpha, opposite to the toolbar: fully visible at
        // the top and invisible once the scroll reaches the schedule height.
        homepageScheduleSpace.setAlpha(1f - betweenZeroAndOnePointSchedules);
        homepageChevron.setAlpha(1f - betweenZeroAndOnePointSchedules);
    }

    /******* On Click  ********/

    @OnClick(R.id.more_offers)
    protected void goToOffersList() {
        ((ContainerActivity) getActivity()).setToolbarTransparency(255);
        ((ContainerActivity) getActivity()).changeMainFragment(new OffersListFragment(), true);
    }

    /**
     * Bound to the "more" link and also called from the "all news" tile; the toolbar is made
     * opaque first because this screen leaves it transparent.
     */
    @OnClick(R.id.more_news)
    protected void goToNewsList() {
        ((ContainerActivity) getActivity()).setToolbarTransparency(255);
        ((ContainerActivity) getActivity()).changeMainFragment(new NewsFragment(), true);
    }

    /**
     * Bound to the "more" link and called from the "all movies" tile, with the same opaque-toolbar
     * step before the swap.
     */
    @OnClick(R.id.more_movies)
    protected void goToMoviesList() {
        ((ContainerActivity) getActivity()).setToolbarTransparency(255);
        ((ContainerActivity) getActivity()).changeMainFragment(new MovieListFragment(), true);
    }


    /********* Offers, News & Movies summaries ********/

    private void fetchOffers() {
        // Requests up to getMaxOffers offers, honouring bypassCache; the callbacks change views
        // directly, so results are expected on the main thread.
        mDataManager
                .getOffersHomepage(Centre.getInstance().getHomepage().getCarrousels().getMaxOffers(), bypassCache)
                .subscribe(new Subscriber<List<Offer>>() {
                    @Override
                    public void onCompleted() {
                    }

                    // On error the carousel, placeholders included, is hidden and the empty
                    // message shown; scrolling stays locked.
                    @Override
                    public void onError(Throwable e) {
                        // 1. Remove the placeholder
                        carrousselOffers.setVisibility(View.GONE);

                        // 2. Display empty message
                        emptyOffers.setVisibility(View.VISIBLE);
                    }

                    // An empty list is handled like an error; otherwise placeholders are cleared,
                    // scrolling unlocked, the more link shown and the analytics listener attached
                    // before the cards are built.
                    @Override
                    public void onNext(final List<Offer> topOffers) {
                        if (topOffers.size() == 0) {
                        // 1. Remove the placeholder
                            carrousselOffers.setVisibility(View.GONE);

                        // 2. Display empty message
                            emptyOffers.setVisibility(View.VISIBLE);
                        } else {
                        // 1. Clear the layout
                            carrousselOffers.removeAllViews();

                        // 2. Add the offers to the layout

                        // 2.1 Offers are loaded, the carousel can be scrolled
                            scrollViewOffers.setScrollable(true);

                        // 2.2 Show the "more" link
                            moreOffers.setVisibility(View.VISIBLE);

                        // 2.3 Track user's scroll for analytics
                            scrollViewOffers.getViewTreeObserver().addOnScrollChangedListener(eventOffersScrollListener);

                            // Each card shows the store name when present, else the offer name,
                            // and the visual or, failing that, the store logo, with a placeholder
                            // drawable.
                            for (final Offer offer : topOffers) {
                                // Prepare the view
                                final View offerView = LayoutInflater.from(getContext())
                                        .inflate(R.layout.homepage_offer, carrousselOffers, false);
                                ((TextView) offerView.findViewById(R.id.offer_title)).setText(
                                        StringUtils.isNotEmpty(offer.getStoreName()) ?
                                                offer.getStoreName() : offer.getName());
                                ((TextView) offerView.findViewById(R.id.offer_sticker)).setText(offer.getSticker());
                                ((TextView) offerView.findViewById(R.id.offer_description)).setText(Html
                                        .fromHtml(offer.getTeaser()));

                                // Set visual with offer's visual
                                ImageUtils.loadImageIntoView(getContext(),
                                        (ImageView) offerView.findViewById(R.id.offer_visual),
                                        StringUtils.isNotEmpty(offer.getVisual()) ? offer.getVisual() : offer.getStoreLogo(),
                                        0, R.drawable.placeholder_offer_visual);

                                // Set bookmark ico
                                ((ImageView) offerView.findViewById(R.id.offer_bookmark))
                                        .setImageResource(offer.isFavorite() ? R.drawable.ico_bookmark_full_bg : R.drawable.ico_bookmark_bg);

                                // Set offer icons
                                if (offer.getEligibility() == null || offer.getEligibility().getCode() == OfferType.ALL.getCode()) {
                                    // Offers with no eligibility, or open to everyone, hide both
                                    // loyalty marks.
                                    offerView.findViewById(R.id.offer_fid_picto).setVisibility(View.GONE);
                                    offerView.findViewById(R.id.offer_fid_text).setVisibility(View.GONE);
                                } else {
                                    // Only the two fidelity types are tinted; any other
                                    // eligibility code keeps the layout's default look.
                                    if (offer.getEligibility().getCode() == OfferType.FIDELITY_OFFERS.getCode() ||
                                            offer.getEligibility().getCode() == OfferType.VIP_FIDELITY_OFFERS.getCode()) {

                                        // Fidelity offer: tint with the eligibility colour
                                        offerView.findViewById(R.id.offer_sticker).setVisibility(View.VISIBLE);

                                        // MULTIPLY tints the picto while keeping its shape; the
                                        // same colour goes to the loyalty text and the sticker.
                                        final int color = Color.parseColor(offer.getEligibility().getColor());
                                        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
                                        ((ImageView) offerView.findViewById(R.id.offer_fid_picto)).setColorFilter(colorFilter);
                                        ((TextView) offerView.findViewById(R.id.offer_fid_text))
                                                .setTextColor(color);
                                        ((TextView) offerView.findViewById(R.id.offer_sticker))
                                            .setTextColor(color);
                                    }
                                }

                                // Toggles the bookmark: the id list is fetched, changed and
                                // written back on every click, and offer.isFavorite decides the
                                // direction.
                                offerView.findViewById(R.id.offer_bookmark).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        final String offerId = offer.getId();
                                        ArrayList<String> bookmarkedOffersIds =
                                                mDataManager.getBookmarkedOffersIds();

                                        if(offer.isFavorite()) { // Unbookmark
                                            // Removal succeeds only if the id was in the list;
                                            // otherwise the icon and flag stay as they were and an
                                            // error is logged with a toast.
                                            if (bookmarkedOffersIds.remove(offerId)) {
                                                ((ImageView) offerView.findViewById(R.id.offer_bookmark))
                                                        .setImageResource(R.drawable.ico_bookmark_bg);
                                                // Update offer set in HomePage
                                                offer.setIsFavorite(false);
                                            } else {
                                                Analytics.getInstance(getContext()).error();
                                                Toast.makeText(getContext(), "Remove failed", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            // After a successful add, a connected user also sees
                                            // the bookmarked banner; analytics records the
                                            // retailer and sticker for every add attempt.
                                            if (bookmarkedOffersIds.add(offerId)) {
                                                offer.setIsFavorite(true);

                                                // Set new bookmark
                                                ((ImageView) offerView.findViewById(R.id.offer_bookmark))
                                                        .setImageResource(R.drawable.ico_bookmark_full_bg);
                                                if(ContainerActivity.isUserConnected()) {
                                                    showBookmarkedBanner();
                                                }
                                            } else {
                                                Analytics.getInstance(getContext()).error();
                                                Toast.makeText(getContext(), "Add failed", Toast.LENGTH_SHORT).show();
                                            }
                                            Analytics.getInstance(getContext()).bookmarkUsage(offer.getStoreRetailerName(),
                                                    offer.getSticker());
                                        }
                                        // Written back even when nothing changed, for example
                                        // after a failed removal.
                                        mDataManager.updateBookmarkedOffersIds(bookmarkedOffersIds);
                                    }
                                });
                                // Tapping the card opens the detail screen, keyed by the offer id
                                // under OFFERS_ID_KEY.
                                offerView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        URContainerFragment detailFrag = new OffersDetailFragment();
                                        Bundle bundle = new Bundle();

                                        bundle.putSerializable("OFFERS_ID_KEY", offer.getId());
                                        detailFrag.setArguments(bundle);

                                        ((ContainerActivity) getActivity()).changeMainFragment(detailFrag, true, true);
                                    }
                                });

                                // Added to the layout if it should appear according to center
                                if (!(Centre.getInstance().getConfig().getFidXebiaCentreId() == null &&
                                        offer.getEligibility() != null &&
                                        (offer.getEligibility().getCode() == OfferType.FIDELITY_OFFERS.getCode() ||
                                                offer.getEligibility().getCode() == OfferType.VIP_FIDELITY_OFFERS.getCode()
                                                ))) {
                                    // Fidelity offers are built but left out when the config has
                                    // no Fid centre id, so fewer cards than received may appear;
                                    // every other offer is added.
                                    carrousselOffers.addView(offerView);
                                }
                            }

                        // 2.4 Custom view to display all offers.
                            View allOffers = LayoutInflater.from(getContext()).inflate(R.layout.homepage_offer_all, carrousselOffers, false);
                            // The "all offers" tile is appended again after the real cards, since
                            // removeAllViews dropped the first one.
                            allOffers.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goToOffersList();
                                }
                            });
                            carrousselOffers.addView(allOffers);
                        }
                    }
                });
    }

    private void fetchNews() {
        // Requests up to getMaxNews items; callbacks follow the same pattern as fetchOffers.
        mDataManager.getNewsHomepage(Centre.getInstance().getHomepage().getCarrousels().getMaxNews(), false)
                .subscribe(new Subscriber<List<News>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 1. Remove the placeholder
                        carrousselNews.setVisibility(View.GONE);

                        // 2. Display empty message
                        emptyNews.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(final List<News> topNews) {
                        // Same empty and error handling as the offers carousel.
                        if (topNews.size() == 0) {
                        // 1. Remove the placeholder
                            carrousselNews.setVisibility(View.GONE);

                        // 2. Display empty message
                            emptyNews.setVisibility(View.VISIBLE);
                        } else {
                            // Drops the placeholders and the first "all news" tile before the real
                            // items.
                            carrousselNews.removeAllViews();

                        /*
                           2. Add news to the layout
                        */

                        // 2.1 News are loaded, the carousel can be scrolled
                            scrollViewNews.setScrollable(true);

                       // 2.2 Show the "more" link
                            moreNews.setVisibility(View.VISIBLE);

                       // 2.3 Track user's scroll for analytics
                            scrollViewNews.getViewTreeObserver().addOnScrollChangedListener(eventNewsScrollListener);

                            // Each news card shows the name and visual and, unlike offers, is
                            // always added.
                            for (final News news : topNews) {
                                // Prepare the view
                                final View newsView = LayoutInflater.from(getContext())
                                        .inflate(R.layout.homepage_news, carrousselNews, false);
                                ((TextView) newsView.findViewById(R.id.news_title)).setText(news.getName());

                                // The visual falls back to the same placeholder drawable as
                                // offers.
                                ImageUtils.loadImageIntoView(getContext(),
                                        (ImageView) newsView.findViewById(R.id.news_visual),
                                        news.getVisual(),
                                        0, R.drawable.placeholder_offer_visual);

                                newsView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Geolocated events open the map screen instead of a
                                        // detail page.
                                        if (news.isEventGeolocated()) {
                                            launchGeolocatedEvent(news);
                                        } else {
                                            URContainerFragment detailFrag = new NewsDetailFragment();
                                            Bundle bundle = new Bundle();

                                            bundle.putSerializable("NEWS_ID_KEY", news.getId());
                                            detailFrag.setArguments(bundle);

                                            ((ContainerActivity) getActivity()).changeMainFragment(detailFrag, true, true);
                                        }
                                    }
                                });
                                carrousselNews.addView(newsView);
                            }
                        // 2.4 Custom view to display all news.
                            View allNews = LayoutInflater.from(getContext()).inflate(R.layout.homepage_news_all, carrousselNews, false);
                            allNews.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goToNewsList();
                                }
                            });
                            carrousselNews.addView(allNews);
                        }
                    }
                });
    }

    private void fetchMovies() {
        // Without a cinema no request is made; the movies section was already hidden in
        // afterSetContentView.
        if(Centre.getInstance().getHomepage().getCenter().hasCinema()) {
                // Requests up to getMaxMovies movies, honouring bypassCache.
                mDataManager.getMoviesHomepage(Centre.getInstance().getHomepage().getCarrousels().getMaxMovies(), bypassCache)
                    .subscribe(new Subscriber<List<Movie>>() {
                        @Override
                        public void onCompleted() {
                        }

                    @Override
                    public void onError(Throwable e) {
                    // 1. Remove the placeholder
                        carrousselMovies.setVisibility(View.GONE);

                    // 2. Display empty message
                        emptyMovies.setVisibility(View.VISIBLE);
                    }

                @Override
                public void onNext(final List<Movie> topMovies) {
                    if (topMovies.size() == 0) {
                        // 1. Remove the placeholder
                        carrousselMovies.setVisibility(View.GONE);

                        // 2. Display empty message
                        emptyMovies.setVisibility(View.VISIBLE);
                    } else {
                        // Removes the layout placeholders and the first "all movies" tile.
                        carrousselMovies.removeAllViews();

                    /* 2. Add all movies to the layout */

                        scrollViewMovies.setScrollable(true);
                        moreMovies.setVisibility(View.VISIBLE);
                        scrollViewMovies.getViewTreeObserver().addOnScrollChangedListener(eventMoviesScrollListener);

                        // Each card shows the visual and version label and passes the whole Movie
                        // to the detail screen.
                        for (final Movie movie : topMovies) {
                        // Prepare the view
                            FrameLayout movieView = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.homepage_movie, carrousselMovies, false);
                            ImageView movieImg = (ImageView) movieView.findViewById(R.id.movie_img);
                            LinearLayout movieBackground = (LinearLayout) movieView.findViewById(R.id.movie_background);
                            TextView movieLanguage = (TextView) movieView.findViewById(R.id.movie_language);

                            // An empty or missing visual shows the default film image directly;
                            // the same drawable is also passed to ImageUtils as its fallback.
                            if (StringUtils.isNotEmpty(movie.getVisual())) {
                                ImageUtils.loadImageIntoView(getContext(), movieImg, movie.getVisual(), R.drawable.film_image_default);
                            } else {
                                movieImg.setImageResource(R.drawable.film_image_default);
                            }

                            // The version label and its background are shown together, or hidden
                            // together when the movie has no version.
                            if (StringUtils.isNotEmpty(movie.getVersion())) {
                                movieLanguage.setText(movie.getVersion());
                                movieBackground.setVisibility(View.VISIBLE);
                                movieLanguage.setVisibility(View.VISIBLE);
                            } else {
                                movieBackground.setVisibility(View.GONE);
                                movieLanguage.setVisibility(View.GONE);
                            }

                            movieView.setOnClickListener(new View.OnClickListener() {
                             @Override
                             public void onClick(View v) {
                                 URContainerFragment detailFrag = new MovieDetailFragment();
                                 Bundle bundle = new Bundle();

                                 // The whole Movie goes into the bundle, so it must be
                                 // Serializable; the detail screen receives the object rather than
                                 // an id.
                                 bundle.putSerializable("MOVIE_KEY", movie);
                                 detailFrag.setArguments(bundle);

                                 ((ContainerActivity) getActivity()).changeMainFragment(detailFrag, true, true);
                             }
                                });
                            carrousselMovies.addView(movieView);
                        }

                    // 2.4 Custom view to display all movies.
                    View allMovies = LayoutInflater.from(getContext()).inflate(R.layout.homepage_movie_all, carrousselMovies, false);
                    allMovies.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToMoviesList();
                        }
                    });
                    // The "all movies" tile is appended again after the real cards.
                    carrousselMovies.addView(allMovies);
                    }
                }
            });
        }
    }

        /***** Homepage Menu *******/

    private void clickOnMenu(Homepage.MenuItem item) {
        // Menu entries navigate by URL through the activity; outside a ContainerActivity the click
        // does nothing.
        if(getActivity() instanceof ContainerActivity) {
            ((ContainerActivity) getActivity()).setToolbarTransparency(255);
            ((ContainerActivity) getActivity()).goToURL(item.getUrl(), true);
        }
    }


    /**
     * Builds the menu from top-level items only. For SmartPark, when the feature is on and a
     * parking position is saved, the item's alternate replaces it. More than four items use two
     * lines of button_menu6 buttons; four or fewer go on one line of button_menu4 buttons.
     */
    private void initializeMenu() {
        List<Homepage.MenuItem> homepageListMenuItem = new ArrayList<>();

        // Items with a non-null parent id are skipped here.
        for(Homepage.MenuItem menuItem:Centre.getInstance().getHomepage().getListMenuItem()) {
            if (menuItem.getParentId() == null) {
                // settings must already be assigned, which afterSetContentView does before calling
                // this; the position may just have been cleared there if it was not from today.
                if(menuItem.getAlternate() != null && Centre.getInstance().getConfig().getHasSmartpark() && menuItem.getGenericName().equals("SmartPark") && StringUtils.isNotEmpty(settings.getString("smartparkSavedPosition", ""))) {
                    homepageListMenuItem.add(menuItem.getAlternate());
                } else {
                    homepageListMenuItem.add(menuItem);
                }
            }
        }

        if (homepageListMenuItem.size() > 4) {
            final int NB_COLUMNS = 3; // Number of items on the first line
            homepageMenuLine1.setVisibility(View.VISIBLE);
            homepageMenuLine2.setVisibility(View.VISIBLE);

            for (int i = 0; i < homepageListMenuItem.size(); i++) {
                final Homepage.MenuItem item = homepageListMenuItem.get(i);

                // Repeats the parent check; it only matters for an alternate item, whose parent id
                // was not checked when it was added.
                if (item.getParentId() == null) {
                    // Top-level menu
                    ViewGroup homepageMenuLine = (i < NB_COLUMNS) ? homepageMenuLine1 : homepageMenuLine2;

                    View menuButton = getActivity().getLayoutInflater().inflate(R.layout.button_menu6, homepageMenuLine, false);
                    ImageUtils.loadImageIntoView(getContext(), (ImageView) menuButton.findViewById(R.id.menu_image), item.getImage());
                    ((TextView) menuButton.findViewById(R.id.menu_title)).setText(item.getName());
                    menuButton.setContentDescription(item.getGenericName());
                    // setElevation exists from API 21, hence the guard; buttons get 6 here and 8
                    // in the single-line layout.
                    if (Build.VERSION.SDK_INT >= 21) {
                        menuButton.setElevation(6.f);
                    }

                    menuButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickOnMenu(item);
                        }
                    });
                    homepageMenuLine.addView(menuButton);
                }
            }
        } else {
            // The second line is hidden and all items share the first.
            homepageMenuLine1.setVisibility(View.VISIBLE);
            homepageMenuLine2.setVisibility(View.GONE);

            for (final Homepage.MenuItem item : homepageListMenuItem) {
                if (item.getParentId() == null) {
                // Top-level menu
                    View menuButton = LayoutInflater.from(getContext()).inflate(R.layout.button_menu4, homepageMenuLine1, false);
                    ImageUtils.loadImageIntoView(getContext(), (ImageView) menuButton.findViewById(R.id.menu_image), item.getImage());
                    ((TextView) menuButton.findViewById(R.id.menu_title)).setText(item.getName());
                    menuButton.setContentDescription(item.getGenericName());
                    if (Build.VERSION.SDK_INT >= 21) {
                        menuButton.setElevation(8.f);
                    }

                    menuButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickOnMenu(item);
                        }
                    });
                    homepageMenuLine1.addView(menuButton);
                }
            }
        }
    }


    /***** Click on other menus *******/

    @OnClick(value = R.id.homepage_menu_item6)
    protected void goToCenterInfo() {
        // Fixed menu button for centre information, separate from the dynamic menu items.
        URContainerFragment f = new CenterInfosFragment();
        ((ContainerActivity) getActivity()).setToolbarTransparency(255);
        ((ContainerActivity) getActivity()).changeMainFragment(f, true, false);
    }

    /**
     * A banner click opens the loyalty discovery screen with an opaque toolbar.
     */
    @OnClick(value = R.id.homepage_fid_banner)
    protected void goToSignUp() {
        URContainerFragment f = new DiscoverLoyaltyFragment();
        ((ContainerActivity) getActivity()).setToolbarTransparency(255);
        ((ContainerActivity) getActivity()).changeMainFragment(f, true, false);
    }

    /**
     * A click on the version label opens the about screen.
     */
    @OnClick(value = R.id.version)
    protected void goToAppInfos() {
        URContainerFragment  fragment = new AboutSettingsFragment();
        ((ContainerActivity) getActivity()).setToolbarTransparency(255);
        ((ContainerActivity) getActivity()).changeMainFragment(fragment, true, true);
    }

    /*
        Geolocated event related methods
     */
    private void launchGeolocatedEvent(News item) {
        // The event is stored only when its validity start is still in the future; the map screen
        // opens in both cases.
        if(DateUtils.isDateInTheFuture(item.getValidityFrom())) {
            mDataManager.setGeolocatedEventId(item);
        }

        // The map fragment is opened without the third flag the detail screens pass.
        URContainerFragment detailFrag = new PrescriptorsMapFragment();
        ((ContainerActivity) getActivity()).changeMainFragment(detailFrag, true);
    }
}
