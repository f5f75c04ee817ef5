/*
 * Central data access for the app: it turns remote service calls into RxJava observables, reads
 * bundled JSON assets, and passes preference reads and writes through to three preference helpers.
 * Each service call subscribes on a new thread and delivers on the Android main thread, so callers
 * handle results in UI code. List endpoints are fetched whole and then narrowed on the client: the
 * items are flattened, filtered by id, category, store or eligibility, and collected back with
 * toList. Offers get per-device bookmarked and burned state from OfferPreferencesHelper on every
 * fetch, and store, restaurant and establishment lists are zipped with the filtered offers so each
 * item carries its own offers. Orchestrator calls that need a centre id read it from the config
 * captured at construction.
 */
package com.pritalia.datas;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.otto.Bus;
import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.URApplication;
import com.pritalia.datas.bean.Category;
import com.pritalia.datas.bean.CenterInfo;
import com.pritalia.datas.bean.Company;
import com.pritalia.datas.bean.Event;
import com.pritalia.datas.bean.FidCardCheckResponse;
import com.pritalia.datas.bean.Homepage;
import com.pritalia.datas.bean.LanguageConf;
import com.pritalia.datas.bean.Links;
import com.pritalia.datas.bean.ListMoviesWithCinemaInfo;
import com.pritalia.datas.bean.ListWithCategoryResult;
import com.pritalia.datas.bean.LoginResponse;
import com.pritalia.datas.bean.LoyaltyService;
import com.pritalia.datas.bean.Movie;
import com.pritalia.datas.bean.News;
import com.pritalia.datas.bean.NewsType;
import com.pritalia.datas.bean.Offer;
import com.pritalia.datas.bean.OfferType;
import com.pritalia.datas.bean.OffersList;
import com.pritalia.datas.bean.Operation;
import com.pritalia.datas.bean.OrchestratorResponse;
import com.pritalia.datas.bean.Parking;
import com.pritalia.datas.bean.PieceOfArt;
import com.pritalia.datas.bean.Restaurant;
import com.pritalia.datas.bean.SearchStoresResult;
import com.pritalia.datas.bean.Service;
import com.pritalia.datas.bean.ServicesSpace;
import com.pritalia.datas.bean.Store;
import com.pritalia.datas.bean.User;
import com.pritalia.datas.preferences.OfferPreferencesHelper;
import com.pritalia.datas.preferences.RelaunchPreferencesHelper;
import com.pritalia.datas.preferences.UserPreferencesHelper;
import com.pritalia.helper.Logger;
import com.pritalia.injection.ApplicationContext;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.utils.LocaleUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.webservice.OrchestratorAPIService;
import com.pritalia.webservice.ProxyApiService;
import com.pritalia.webservice.SitecoreApiService;
import com.pritalia.webservice.WebserviceUrlBuilder;
import com.pritalia.webservice.data.GeolocatedEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import okhttp3.MultipartBody;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * Built by dependency injection. This class keeps no copy of fetched data, so every query method
 * fetches again, and single-item lookups such as getStoreById pull and scan the whole list.
 */
public class DataManager {
    /**
     * Content type string passed to the orchestrator calls that send a JSON body: the login and
     * sign-up calls, patchCustomer and the geolocated follow request.
     */
    public static final String JSON_CONTENT = "application/json";
    private static final Logger LOGGER = Logger.getLogger(DataManager.class);
    /**
     * One static bus shared by every DataManager and by anything calling getBus. Otto's
     * Bus(String) constructor enforces the main thread, so registering and posting must happen
     * there.
     */
    private static final Bus BUS = new Bus("WSBus");

    /**
     * Application context, used to read the app_scheme string sent with each proxy call and to
     * open the bundled asset files.
     */
    private final Context mContext;
    private final ProxyApiService mProxyApiService;
    private final OrchestratorAPIService mOrchestratorAPIService;
    private final UserPreferencesHelper mUserPreferencesHelper;
    private final OfferPreferencesHelper mOfferPreferencesHelper;
    private final RelaunchPreferencesHelper mRelaunchPreferencesHelper;
    /**
     * Read once in the constructor, and nothing in this class reassigns it. Centre-id calls
     * therefore use the config Centre held when this manager was built, and they need it to be
     * non-null.
     */
    private Config mConfig;

    @Inject
    DataManager(@ApplicationContext Context context, ProxyApiService proxyApiService,
                OrchestratorAPIService orchestratorAPIService, UserPreferencesHelper userPreferencesHelper,
                OfferPreferencesHelper offerPreferencesHelper, RelaunchPreferencesHelper relaunchPreferencesHelper) {
        mContext = context;
        mProxyApiService = proxyApiService;
        mOrchestratorAPIService = orchestratorAPIService;
        mUserPreferencesHelper = userPreferencesHelper;
        mOfferPreferencesHelper = offerPreferencesHelper;
        mRelaunchPreferencesHelper = relaunchPreferencesHelper;
        // Taken from the Centre singleton at construction time rather than per call.
        mConfig = Centre.getInstance().getConfig();
    }

    /**
     * Gives out the shared static bus so other classes can register on it or post to it.
     */
    public static Bus getBus() {
        return BUS;
    }

    /**
     * Reads the whole stream with the platform default charset. readLine drops line terminators,
     * so the result is the lines joined with no newline between them, for example "{\n\"a\":1\n}"
     * becomes "{\"a\":1}". Both handles are closed on the normal path.
     */
    private static String getStringFromFile(InputStream is) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        //Makes sure you close all handles.
        br.close();
        is.close();

        return sb.toString();
    }

    //region getCenterInfo

    public Observable<CenterInfo> getCenterInfo() {
        // Fetches the centre info for this app's scheme. subscribeOn gives each subscription a
        // fresh thread for the request, and observeOn hands results back to the main thread; every
        // service call in this class follows the same pattern.
        return mProxyApiService.getCenterInfo(mContext.getString(R.string.app_scheme), 1).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Parses the bundled infos.json into a CenterInfo. A missing asset, a read failure or
     * malformed JSON is logged and yields null, and Gson also returns null for an empty file, so
     * callers must handle null.
     */
    public CenterInfo getLocalInfos() {
        CenterInfo info = null;
        try {
            InputStream is = mContext.getAssets().open("infos.json");
            String jsonString = getStringFromFile(is);
            Gson gson = new Gson();
            info = gson.fromJson(jsonString, CenterInfo.class);
        } catch (IOException | NullPointerException | JsonSyntaxException e) {
            Log.e(URApplication.class.getSimpleName(), "getConfigJson", e);
        }
        return info;
    }

    /**
     * Issues exactly the same request as getCenterInfo.
     */
    public Observable<CenterInfo> getRemoteInfos() {
        return mProxyApiService.getCenterInfo(mContext.getString(R.string.app_scheme), 1).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }
    //endregion

    public Config getLocalConfig() {
        // Same asset-loading pattern as getLocalInfos, applied to config.json. Any failure is
        // logged and the method returns null.
        Config config = null;
        try {
            InputStream is = mContext.getAssets().open("config.json");
            String jsonString = getStringFromFile(is);
            Gson gson = new Gson();
            config = gson.fromJson(jsonString, Config.class);
        } catch (IOException | NullPointerException | JsonSyntaxException e) {
            Log.e(URApplication.class.getSimpleName(), "getConfigJson", e);
        }
        return config;
    }

    public Observable<Config> getRemoteConfig() {
        // Remote counterpart of getLocalConfig: it fetches the mall config for this app's scheme,
        // off the main thread, with results delivered on it.
        return mProxyApiService.getMallConfigJson(mContext.getString(R.string.app_scheme), 1).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    //region getLanguage

    public Observable<LanguageConf> getRemoteLanguage() {
        // Remote language list for this app's scheme. getLocalLanguage reads the same shape from
        // the bundled asset.
        return mProxyApiService.getLanguagesJson(mContext.getString(R.string.app_scheme), 1).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Parses the bundled languages.json. A missing file or bad JSON is logged under the tag
     * "getLanguagesJson" and the method returns null, which getLocale accepts.
     */
    public LanguageConf getLocalLanguage() {
        LanguageConf languageConf = null;
        try {
            InputStream is = mContext.getAssets().open("languages.json");
            String jsonString = getStringFromFile(is);
            Gson gson = new Gson();
            languageConf = gson.fromJson(jsonString, LanguageConf.class);
        } catch (IOException | NullPointerException | JsonSyntaxException e) {
            Log.e(URApplication.class.getSimpleName(), "getLanguagesJson", e);
        }
        return languageConf;
    }

    /**
     * Picks a supported locale in four passes that stop at the first hit: exact tag, then same
     * language part, then any English entry, then the configured default. For example, with
     * languages ["fr-FR","en-GB"], "fr-FR" matches exactly, "fr-BE" matches "fr-FR" by language,
     * and "de-DE" falls to "en-GB". If languageConf is null or nothing matches and no default is
     * set, the result is en_US.
     */
    public Locale getLocale(LanguageConf languageConf, String userLocale) {
        String defaultLocale = null;
        Locale locale;

        //search if language exist
        if (languageConf != null && languageConf.getLanguages() != null) {
            for (String lang : languageConf.getLanguages()) {
                if (lang.equals(userLocale)) {
                    defaultLocale = lang;
                    break;
                }
            }
        }

        //if not in list we compare the language "fr-FR" -> "fr"
        if ((defaultLocale == null) && (languageConf != null) && (languageConf.getLanguages() != null)) {
            for (String lang : languageConf.getLanguages()) {
                if (getLangFromLocale(lang).equalsIgnoreCase(getLangFromLocale(userLocale))) {
                    defaultLocale = lang;
                    break;
                }
            }
        }

        //if not in list we take English
        if ((defaultLocale == null) && (languageConf != null) && (languageConf.getLanguages() != null)) {
            //take English value, if exist
            for (String lang : languageConf.getLanguages()) {
                // Takes the first English-language entry in list order, so with ["en-US","en-GB"]
                // the result is "en-US".
                if (getLangFromLocale(lang).equalsIgnoreCase("en")) {
                    defaultLocale = lang;
                    break;
                }
            }
        }

        //if English do not exist, take default language
        if ((defaultLocale == null) && (languageConf != null) && (languageConf.getDefaultLanguage() != null)) {
            // Only reached when no language matched and the list has no English entry, or when the
            // list itself is null.
            defaultLocale = languageConf.getDefaultLanguage();
        }

        // Splits the chosen tag on "-" and uses at most the first two parts: "pt-BR" gives
        // Locale("pt","BR"), "it" gives Locale("it",""), and "zh-Hant-TW" gives
        // Locale("zh","Hant").
        if (defaultLocale != null) {
            String[] items = defaultLocale.split("-");
            locale = new Locale(items[0], (items.length > 1) ? items[1] : "");
        } else {
            // Fallback when no languageConf is available or nothing could be chosen from it.
            LOGGER.e("Error : default language is not set in Sitecore.");
            locale = new Locale("en", "US");
        }

        return locale;
    }

    /**
     * Returns the part before the first dash, for example "fr-FR" gives "fr". The length check
     * matters because "-".split("-") returns an empty array, which here yields "". A null argument
     * throws.
     */
    private String getLangFromLocale(String locale) {
        String[] items = locale.split("-");
        return (items.length > 0) ? items[0] : "";
    }
    //endregion

    //region News

    public Observable<ListWithCategoryResult<News>> getNewsList(boolean refresh) {
        // When refresh is true the call passes "no-cache" as its second argument; otherwise it
        // passes null. Every news query below except getNewsHomepage calls this with false.
        return mProxyApiService.getNews(mContext.getString(R.string.app_scheme), (refresh) ? "no-cache" : null, 1).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits exactly one list, which may be empty. It keeps news whose category code equals the
     * given type's code, and news with no category are excluded.
     */
    public Observable<List<News>> getNewsByCategory(final NewsType newsType) {
        return getNewsList(false).concatMap(new Func1<ListWithCategoryResult<News>, Observable<News>>() {
            @Override
            public Observable<News> call(ListWithCategoryResult<News> newsListWithCategoryResult) {
                return Observable.from(newsListWithCategoryResult.getItems());
            }
        }).filter(new Func1<News, Boolean>() {
            @Override
            public Boolean call(News news) {
                return news.getCategory() != null && news.getCategory().getCode() == newsType.getCode();
            }
        }).toList();
    }

    /**
     * Keeps news whose store id equals storeId exactly; news with a null store id never match.
     */
    public Observable<List<News>> getNewsByStoreId(final String storeId) {
        return getNewsList(false).concatMap(new Func1<ListWithCategoryResult<News>, Observable<News>>() {
            @Override
            public Observable<News> call(ListWithCategoryResult<News> newsListWithCategoryResult) {
                return Observable.from(newsListWithCategoryResult.getItems());
            }
        }).filter(new Func1<News, Boolean>() {
            @Override
            public Boolean call(News news) {
                return news.getStoreId() != null && news.getStoreId().equals(storeId);
            }
        }).toList();
    }

    /**
     * Output follows feed order, not the order of ids. An id listed twice in ids does not
     * duplicate the news item.
     */
    public Observable<List<News>> getNewsByIds(final List<String> ids) {
        return getNewsList(false).concatMap(new Func1<ListWithCategoryResult<News>, Observable<News>>() {
            @Override
            public Observable<News> call(ListWithCategoryResult<News> newsListWithCategoryResult) {
                return Observable.from(newsListWithCategoryResult.getItems());
            }
        }).filter(new Func1<News, Boolean>() {
            @Override
            public Boolean call(News news) {
                return ids.contains(news.getId());
            }
        }).toList();
    }

    /**
     * Emits each matching item directly rather than a list. If no id matches, the stream completes
     * without emitting, so subscribers must handle completion with no item.
     */
    public Observable<News> getNewsById(final String id) {
        return getNewsList(false).concatMap(new Func1<ListWithCategoryResult<News>, Observable<News>>() {
            @Override
            public Observable<News> call(ListWithCategoryResult<News> newsListWithCategoryResult) {
                return Observable.from(newsListWithCategoryResult.getItems());
            }
        }).filter(new Func1<News, Boolean>() {
            @Override
            public Boolean call(News news) {
                return news.getId().equals(id);
            }
        });
    }

    /**
     * Takes the first count items in feed order without filtering. A count of 0 gives an empty
     * list, and refresh is passed on to getNewsList.
     */
    public Observable<List<News>> getNewsHomepage(final int count, boolean refresh) {
        return getNewsList(refresh).concatMap(new Func1<ListWithCategoryResult<News>, Observable<News>>() {
            @Override
            public Observable<News> call(ListWithCategoryResult<News> newsListWithCategoryResult) {
                return Observable.from(newsListWithCategoryResult.getItems());
            }
        }).limit(count).toList();
    }
    //endregion

    //region Offer

    private Observable<OffersList> getOffersList(boolean refresh) {
        // Private source for every offer query below, so the eligibility and burned rules are
        // applied on top of this raw response.
        return mProxyApiService.getOffers(mContext.getString(R.string.app_scheme), (refresh) ? "no-cache" : null, 1).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns operations with their offer lists pruned. An offer stays if its eligibility is ALL
     * or FIDELITY_OFFERS, or VIP_FIDELITY_OFFERS when a VIP user is connected; it must also not be
     * burned, and it must be bookmarked when showFavoritesOnly is set. Operations left with no
     * offers are dropped.
     */
    public Observable<List<Operation>> getOperations(final boolean showFavoritesOnly, boolean refresh) {
        return getOffersList(refresh)
                .concatMap(new Func1<OffersList, Observable<? extends Operation>>() {
                    @Override
                    public Observable<? extends Operation> call(OffersList offersList) {
                        return Observable.from(offersList.getItems());
                    }
                }).flatMap(new Func1<Operation, Observable<Operation>>() {
                    @Override
                    public Observable<Operation> call(final Operation operation) {
                        List<Offer> retainOffers = new ArrayList<>();

                        // The favourite flag is set before the checks because the
                        // showFavoritesOnly test below reads it.
                        for (Offer offer : operation.getItems()) {
                            offer.setIsFavorite(mOfferPreferencesHelper.isOfferBookmarked(offer.getId()));
                            // isUserConnected is tested before getUser, and short-circuit
                            // evaluation means getUser().isVIP() is only called when a user is
                            // connected.
                            if (offer.getEligibility().getCode() == OfferType.ALL.getCode()
                                    || offer.getEligibility().getCode() == OfferType.FIDELITY_OFFERS.getCode()
                                    || (offer.getEligibility().getCode() == OfferType.VIP_FIDELITY_OFFERS.getCode() && ContainerActivity.isUserConnected() && ContainerActivity.getUser().isVIP())) {
                                if (!showFavoritesOnly || offer.isFavorite()) {
                                    if (!mOfferPreferencesHelper.isOfferBurned(offer.getId())) {
                                        retainOffers.add(offer);
                                    }
                                }
                            }
                        }

                        // Replaces the offer list on the fetched Operation object itself, and the
                        // same object is emitted.
                        operation.setItems(retainOffers);

                        return Observable.just(operation);
                    }
                }).filter(new Func1<Operation, Boolean>() {
                    @Override
                    public Boolean call(Operation operation) {
                        // Example: an operation with an ALL offer, a VIP offer seen by a non-VIP
                        // user and a burned ALL offer keeps one offer and passes. One with only
                        // the last two would end up empty and be dropped here.
                        return operation.getItems().size() > 0;
                    }
                })
                .toList();
    }

    /**
     * Flat list of every offer from getAllItems, with the favourite flag refreshed. It keeps only
     * offers the current user is eligible for that are not burned, and the favourites-only option
     * does not apply here.
     */
    public Observable<List<Offer>> getOffers(boolean refresh) {
        return getOffersList(refresh)
                .concatMap(new Func1<OffersList, Observable<? extends Offer>>() {
                    @Override
                    public Observable<? extends Offer> call(OffersList offersList) {
                        return Observable.from(offersList.getAllItems());
                    }
                })
                .flatMap(new Func1<Offer, Observable<Offer>>() {
                    @Override
                    public Observable<Offer> call(Offer offer) {
                        // The flag is set on every offer, including ones the next filter drops.
                        offer.setIsFavorite(mOfferPreferencesHelper.isOfferBookmarked(offer.getId()));

                        return Observable.just(offer);
                    }
                })
                .filter(new Func1<Offer, Boolean>() {
                    @Override
                    public Boolean call(Offer offer) {
                        // Same eligibility rule as getOperations, combined with the burned check,
                        // with the connection test short-circuiting ahead of getUser.
                        return (offer.getEligibility().getCode() == OfferType.ALL.getCode()
                                || offer.getEligibility().getCode() == OfferType.FIDELITY_OFFERS.getCode()
                                || (offer.getEligibility().getCode() == OfferType.VIP_FIDELITY_OFFERS.getCode() && ContainerActivity.isUserConnected() && ContainerActivity.getUser().isVIP()))
                                && !mOfferPreferencesHelper.isOfferBurned(offer.getId());
                    }
                })
                .toList();
    }

    /**
     * Built on getOffers, so an offer that is burned or not eligible for the current user is not
     * found. Like getNewsById, it emits matches individually and may complete empty.
     */
    public Observable<Offer> getOfferById(final String id) {
        return getOffers(false).flatMap(new Func1<List<Offer>, Observable<Offer>>() {
            @Override
            public Observable<Offer> call(List<Offer> offers) {
                return Observable.from(offers);
            }
        }).filter(new Func1<Offer, Boolean>() {
            @Override
            public Boolean call(Offer offer) {
                return offer.getId().equals(id);
            }
        });
    }

    /**
     * Output is in getOffers order, not the order of ids, and the result is filtered by
     * eligibility and burned state.
     */
    public Observable<List<Offer>> getOffersByIds(final List<String> ids) {
        return getOffers(false).flatMap(new Func1<List<Offer>, Observable<Offer>>() {
            @Override
            public Observable<Offer> call(List<Offer> offers) {
                return Observable.from(offers);
            }
        }).filter(new Func1<Offer, Boolean>() {
            @Override
            public Boolean call(Offer offer) {
                return ids.contains(offer.getId());
            }
        }).toList();
    }

    /**
     * genericName is the receiver of equals, so offers with a null generic name simply do not
     * match, while a null argument throws.
     */
    public Observable<Offer> getOfferByGenericName(final String genericName) {
        return getOffers(false).flatMap(new Func1<List<Offer>, Observable<Offer>>() {
            @Override
            public Observable<Offer> call(List<Offer> offers) {
                return Observable.from(offers);
            }
        }).filter(new Func1<Offer, Boolean>() {
            @Override
            public Boolean call(Offer offer) {
                return genericName.equals(offer.getGenericName());
            }
        });
    }

    /**
     * Offers with a null store id are skipped. The match here is exact and case-sensitive, unlike
     * the case-insensitive matching used when offers are attached to stores.
     */
    public Observable<List<Offer>> getOffersByStoreId(final String storeId) {
        return getOffers(false).flatMap(new Func1<List<Offer>, Observable<Offer>>() {
            @Override
            public Observable<Offer> call(List<Offer> offers) {
                return Observable.from(offers);
            }
        }).filter(new Func1<Offer, Boolean>() {
            @Override
            public Boolean call(Offer offer) {
                return offer.getStoreId() != null && offer.getStoreId().equals(storeId);
            }
        }).toList();
    }

    /**
     * Builds the featured list in carousel order, then drops ineligible or burned offers,
     * refreshes favourites and keeps the first count. Example: carousels ["b","a"], items a, b and
     * c, with b burned, gives [a].
     */
    public Observable<List<Offer>> getOffersHomepage(final int count, boolean refresh) {
        return getOffersList(refresh).map(new Func1<OffersList, List<Offer>>() {
            @Override
            public List<Offer> call(OffersList offersList) {
                List<Offer> featuredOffers = new ArrayList<>();
                List<String> featuredIds = offersList.getCarousels();
                // Outer loop over carousel ids keeps the carousel order. An id listed twice adds
                // its offer twice, and ids with no matching offer are skipped.
                for (String feautedId : featuredIds) {
                    for (Offer offer : offersList.getAllItems()) {
                        if (offer.getId().equals(feautedId)) {
                            featuredOffers.add(offer);
                        }
                    }
                }
                return featuredOffers;
            }
        }).concatMap(new Func1<List<Offer>, Observable<? extends Offer>>() {
            @Override
            public Observable<? extends Offer> call(List<Offer> offersList) {
                return Observable.from(offersList);
            }
        }).filter(new Func1<Offer, Boolean>() {
            @Override
            public Boolean call(Offer offer) {
                // Filtering comes before limit, so count refers to eligible offers only. Three
                // featured offers with one burned and a count of 2 still yield 2.
                return (offer.getEligibility().getCode() == OfferType.ALL.getCode()
                        || offer.getEligibility().getCode() == OfferType.FIDELITY_OFFERS.getCode()
                        || (offer.getEligibility().getCode() == OfferType.VIP_FIDELITY_OFFERS.getCode() && ContainerActivity.isUserConnected() && ContainerActivity.getUser().isVIP()))
                        && !mOfferPreferencesHelper.isOfferBurned(offer.getId());
            }
        }).flatMap(new Func1<Offer, Observable<Offer>>() {
            @Override
            public Observable<Offer> call(Offer offer) {
                // Sets the favourite flag after filtering, because only the offers that survive
                // are shown.
                offer.setIsFavorite(mOfferPreferencesHelper.isOfferBookmarked(offer.getId()));

                return Observable.just(offer);
            }
        }).limit(count).toList();
    }

    /**
     * Read-and-clear: returns the stored flag and removes it in the same call, so a second call
     * does not see the same value again.
     */
    public boolean shouldGoBackToFavorite() {
        boolean shouldGo = mOfferPreferencesHelper.shouldGoBackToFavorite();
        mOfferPreferencesHelper.removeShouldGoBackToFavorite();
        return shouldGo;
    }

    /**
     * Passes straight through to the offer preferences that feed the favourite flags set by the
     * offer queries.
     */
    public ArrayList<String> getBookmarkedOffersIds() {
        return mOfferPreferencesHelper.getBookmarkedOffersIds();
    }

    public void updateBookmarkedOffersIds(List<String> offersIds) {
        mOfferPreferencesHelper.updateBookmarkedOffersIds(offersIds);
    }

    /**
     * Recording an id here makes the offer queries drop that offer from their next results.
     */
    public void addBurnedOfferId(String offerId) {
        mOfferPreferencesHelper.addBurnedOfferId(offerId);
    }
    //endregion

    //region Movies

    public Observable<ListMoviesWithCinemaInfo> getListMoviesWithCinemaInfos(boolean refresh) {
        // Movies plus cinema info in one response; refresh sends "no-cache" in place of null.
        return mProxyApiService.getMovies(mContext.getString(R.string.app_scheme), (refresh) ? "no-cache" : null, 1).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits each movie whose id matches, and completes without emitting when there is none.
     */
    public Observable<Movie> getMovieById(final String id) {
        return getListMoviesWithCinemaInfos(false).concatMap(new Func1<ListMoviesWithCinemaInfo, Observable<Movie>>() {
            @Override
            public Observable<Movie> call(ListMoviesWithCinemaInfo listMoviesWithCinemaInfo) {
                return Observable.from(listMoviesWithCinemaInfo.getMovies());
            }
        }).filter(new Func1<Movie, Boolean>() {
            @Override
            public Boolean call(Movie movie) {
                return movie.getId().equals(id);
            }
        });
    }

    /**
     * Linear scan of ids for each movie. The output follows feed order and is one list, possibly
     * empty.
     */
    public Observable<List<Movie>> getMoviesbyIds(final List<String> ids) {
        return getListMoviesWithCinemaInfos(false).concatMap(new Func1<ListMoviesWithCinemaInfo, Observable<Movie>>() {
            @Override
            public Observable<Movie> call(ListMoviesWithCinemaInfo listMoviesWithCinemaInfo) {
                return Observable.from(listMoviesWithCinemaInfo.getMovies());
            }
        }).filter(new Func1<Movie, Boolean>() {
            @Override
            public Boolean call(Movie movie) {
                boolean found = false;
                for (String id : ids) {
                    if (movie.getId().equals(id)) {
                        found = true;
                        break;
                    }
                }
                return found;
            }
        }).toList();
    }

    /**
     * Emits the cinema info object once per response. It is wrapped as a Store so it can be used
     * wherever a store is expected.
     */
    public Observable<Store> getCinema() {
        return getListMoviesWithCinemaInfos(false).concatMap(new Func1<ListMoviesWithCinemaInfo, Observable<? extends Store>>() {
            @Override
            public Observable<? extends Store> call(ListMoviesWithCinemaInfo listMoviesWithCinemaInfo) {
                return Observable.just(listMoviesWithCinemaInfo.getCinemaInfos());
            }
        });
    }

    /**
     * Picks movies in carousel order, drops those with an empty visual, and keeps the first count.
     * Example: carousel ["m2","m1","m3"], where m1 has no visual and count is 2, gives [m2, m3].
     */
    public Observable<List<Movie>> getMoviesHomepage(final int count, boolean refresh) {
        return getListMoviesWithCinemaInfos(refresh).map(new Func1<ListMoviesWithCinemaInfo, List<Movie>>() {
            @Override
            public List<Movie> call(ListMoviesWithCinemaInfo moviesList) {
                List<Movie> featuredMovies = new ArrayList<>();
                List<String> featuredIds = moviesList.getCarrousel();
                for (String featuredId : featuredIds) {
                    for (Movie movie : moviesList.getMovies()) {
                        if (movie.getId().equals(featuredId)) {
                            featuredMovies.add(movie);
                        }
                    }
                }
                return featuredMovies;
            }
        }).concatMap(new Func1<List<Movie>, Observable<? extends Movie>>() {
            @Override
            public Observable<? extends Movie> call(List<Movie> movieList) {
                return Observable.from(movieList);
            }
        }).filter(new Func1<Movie, Boolean>() {
            @Override
            public Boolean call(Movie movie) {
                return StringUtils.isNotEmpty(movie.getVisual());
            }
        }).limit(count).toList();
    }

    //endregion

    //region Home

    public Observable<Homepage> getHome() {
        // isDevBuild is true only when one of these two build-type constants prints as "release".
        // It becomes the third argument as 1 or 0.
        boolean isDevBuild = Const.BuildType.DEV.toString().equals("release") || Const.BuildType.PO.toString().equals("release");
        return mProxyApiService.getHome(mContext.getString(R.string.app_scheme), 1, (isDevBuild) ? 1 : 0).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Links> getLinks() {
        boolean isDevBuild = Const.BuildType.DEV.toString().equals("release") || Const.BuildType.PO.toString().equals("release");
        // Same flag computation as getHome, sent with the links request.
        return mProxyApiService.getLinks(mContext.getString(R.string.app_scheme), 1, (isDevBuild) ? 1 : 0).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    //endregion

    //region Shops

    public Observable<ListWithCategoryResult<Store>> getBasicStores(boolean refresh) {
        // Raw store list with no offers attached; getStores fills those in.
        return mProxyApiService.getStores(mContext.getString(R.string.app_scheme), (refresh) ? "no-cache" : null, 1).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * zip waits for both the store list and the eligible, non-burned offers, then attaches to each
     * store the offers whose store id matches. If either request fails, the whole stream errors,
     * and each subscription starts both requests.
     */
    public Observable<ListWithCategoryResult<Store>> getStores(boolean refresh) {
        return Observable.zip(
                getBasicStores(refresh),
                getOffers(refresh),
                new Func2<ListWithCategoryResult<Store>, List<Offer>, ListWithCategoryResult<Store>>() {
                    @Override
                    public ListWithCategoryResult<Store> call(ListWithCategoryResult<Store> storeListWithCategoryResult, List<Offer> offers) {
                        List<Store> stores = storeListWithCategoryResult.getItems();
                        for (Store store : stores) {
                            List<Offer> foundOffers = new ArrayList<>();
                            for (Offer offer : offers) {
                                // Store id comparison ignores case, so an offer for "s12" is
                                // attached to store "S12". The cost is stores times offers
                                // comparisons.
                                if (offer.getStoreId() != null && offer.getStoreId().equalsIgnoreCase(store.getId())) {
                                    foundOffers.add(offer);
                                }
                            }
                            store.setOffers(foundOffers);
                        }
                        // Puts the same, now mutated, list back and returns the same result
                        // object.
                        storeListWithCategoryResult.setItems(stores);
                        return storeListWithCategoryResult;
                    }
                });
    }

    /**
     * Categories come from getStores, so the offers request is made as well. Categories with zero
     * items are dropped from the list.
     */
    public Observable<List<Category>> getStoresCategories() {
        return getStores(false).concatMap(new Func1<ListWithCategoryResult<Store>, Observable<Category>>() {
            @Override
            public Observable<Category> call(ListWithCategoryResult<Store> listWithCategoryResult) {
                return Observable.from(listWithCategoryResult.getCategories());
            }
        }).filter(new Func1<Category, Boolean>() {
            @Override
            public Boolean call(Category category) {
                return category.getItems().size() > 0;
            }
        }).toList();
    }

    /**
     * A store is kept if any of its categories has the given id, and it is kept only once even if
     * it matches several categories.
     */
    public Observable<List<Store>> getStoresByCategory(final String categoryId, boolean refresh) {
        return getStores(refresh).concatMap(new Func1<ListWithCategoryResult<Store>, Observable<Store>>() {
            @Override
            public Observable<Store> call(ListWithCategoryResult<Store> listWithCategoryResult) {
                return Observable.from(listWithCategoryResult.getItems());
            }
        }).filter(new Func1<Store, Boolean>() {
            @Override
            public Boolean call(Store store) {
                boolean found = false;
                for (Category category : store.getCategories()) {
                    if (category.getId().equals(categoryId)) {
                        found = true;
                        break;
                    }
                }
                return found;
            }
        }).toList();
    }

    /**
     * Exact id match over the enriched stores. It emits a store or completes empty.
     */
    public Observable<Store> getStoreById(final String id) {
        return getStores(false).concatMap(new Func1<ListWithCategoryResult<Store>, Observable<Store>>() {
            @Override
            public Observable<Store> call(ListWithCategoryResult<Store> storeListWithCategoryResult) {
                return Observable.from(storeListWithCategoryResult.getItems());
            }
        }).filter(new Func1<Store, Boolean>() {
            @Override
            public Boolean call(Store store) {
                return store.getId().equals(id);
            }
        });
    }
    //endregion

    //region Restaurants

    public Observable<ListWithCategoryResult<Restaurant>> getBasicRestaurants(boolean refresh) {
        // Restaurants pass 2 as the last argument, where the other list calls here pass 1.
        return mProxyApiService.getRestaurants(mContext.getString(R.string.app_scheme), (refresh) ? "no-cache" : null, 2).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same zip and attach logic as getStores, applied to restaurants, with case-insensitive id
     * matching.
     */
    public Observable<ListWithCategoryResult<Restaurant>> getRestaurants(boolean refresh) {
        return Observable.zip(
                getBasicRestaurants(refresh),
                getOffers(refresh),
                new Func2<ListWithCategoryResult<Restaurant>, List<Offer>, ListWithCategoryResult<Restaurant>>() {
                    @Override
                    public ListWithCategoryResult<Restaurant> call(ListWithCategoryResult<Restaurant> storeListWithCategoryResult, List<Offer> offers) {
                        List<Restaurant> restaurants = storeListWithCategoryResult.getItems();
                        for (Restaurant restaurant : restaurants) {
                            List<Offer> foundOffers = new ArrayList<>();
                            for (Offer offer : offers) {
                                if (offer.getStoreId() != null && offer.getStoreId().equalsIgnoreCase(restaurant.getId())) {
                                    foundOffers.add(offer);
                                }
                            }
                            restaurant.setOffers(foundOffers);
                        }
                        storeListWithCategoryResult.setItems(restaurants);
                        return storeListWithCategoryResult;
                    }
                });
    }

    /**
     * Drops restaurant categories that have no items.
     */
    public Observable<List<Category>> getRestaurantsCategories() {
        return getRestaurants(false).concatMap(new Func1<ListWithCategoryResult<Restaurant>, Observable<Category>>() {
            @Override
            public Observable<Category> call(ListWithCategoryResult<Restaurant> listWithCategoryResult) {
                return Observable.from(listWithCategoryResult.getCategories());
            }
        }).filter(new Func1<Category, Boolean>() {
            @Override
            public Boolean call(Category category) {
                return category.getItems().size() > 0;
            }
        }).toList();
    }

    /**
     * Keeps restaurants whose click-and-eat URL is non-empty according to StringUtils.isNotEmpty.
     */
    public Observable<List<Restaurant>> getRestaurantsWithClickAndEat() {
        return getRestaurants(false).concatMap(new Func1<ListWithCategoryResult<Restaurant>, Observable<Restaurant>>() {
            @Override
            public Observable<Restaurant> call(ListWithCategoryResult<Restaurant> restaurantListWithCategoryResult) {
                return Observable.from(restaurantListWithCategoryResult.getItems());
            }
        }).filter(new Func1<Restaurant, Boolean>() {
            @Override
            public Boolean call(Restaurant restaurant) {
                return StringUtils.isNotEmpty(restaurant.getClickAndEatUrl());
            }
        }).toList();
    }

    /**
     * The filter is typed on Store, which compiles because Restaurant is a subtype of Store. A
     * restaurant passes if any of its categories has categoryId.
     */
    public Observable<List<Restaurant>> getRestaurantsByCategory(final String categoryId, boolean refresh) {
        return getRestaurants(refresh).concatMap(new Func1<ListWithCategoryResult<Restaurant>, Observable<Restaurant>>() {
            @Override
            public Observable<Restaurant> call(ListWithCategoryResult<Restaurant> listWithCategoryResult) {
                return Observable.from(listWithCategoryResult.getItems());
            }
        }).filter(new Func1<Store, Boolean>() {
            @Override
            public Boolean call(Store store) {
                boolean found = false;
                for (Category category : store.getCategories()) {
                    if (category.getId().equals(categoryId)) {
                        found = true;
                        break;
                    }
                }
                return found;
            }
        }).toList();
    }

    /**
     * Exact id match over the enriched restaurants. It emits each match or completes empty.
     */
    public Observable<Restaurant> getRestaurantById(final String id) {
        return getRestaurants(false).concatMap(new Func1<ListWithCategoryResult<Restaurant>, Observable<Restaurant>>() {
            @Override
            public Observable<Restaurant> call(ListWithCategoryResult<Restaurant> restaurantListWithCategoryResult) {
                return Observable.from(restaurantListWithCategoryResult.getItems());
            }
        }).filter(new Func1<Restaurant, Boolean>() {
            @Override
            public Boolean call(Restaurant restaurant) {
                return restaurant.getId().equals(id);
            }
        });
    }
    //endregion

    //region Services

    //Api Services
    public Observable<ListWithCategoryResult<Service>> getServices(boolean refresh) {
        // Services list; refresh sends "no-cache" in place of null.
        return mProxyApiService.getServices(mContext.getString(R.string.app_scheme), (refresh) ? "no-cache" : null, 1).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Linear scan of ids for each service. The output keeps feed order and is never null, only
     * possibly empty.
     */
    public Observable<List<Service>> getServicesByIds(final List<String> ids) {
        return getServices(false).concatMap(new Func1<ListWithCategoryResult<Service>, Observable<Service>>() {
            @Override
            public Observable<Service> call(ListWithCategoryResult<Service> serviceListWithCategoryResult) {
                return Observable.from(serviceListWithCategoryResult.getItems());
            }
        }).filter(new Func1<Service, Boolean>() {
            @Override
            public Boolean call(Service service) {
                boolean found = false;
                for (String id : ids) {
                    if (service.getId().equals(id)) {
                        found = true;
                        break;
                    }
                }
                return found;
            }
        }).toList();
    }

    public Observable<List<Parking>> getParkings() {
        // Parkings are fetched with no refresh option and no client-side filtering.
        return mProxyApiService.getParkings(mContext.getString(R.string.app_scheme), 1).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    //endregion

    //region Permanence

    // Establishments are delivered as stores and flagged as such
    public Observable<ListWithCategoryResult<Store>> getBasicEstablishments(boolean refresh) {
        // The map runs after observeOn, so the flagging happens on the main thread. Every item is
        // marked as an establishment so later code can tell it apart from an ordinary store
        // sharing the Store type.
        return mProxyApiService.getEstablishments(mContext.getString(R.string.app_scheme), (refresh) ? "no-cache" : null, 1).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).map(new Func1<ListWithCategoryResult<Store>, ListWithCategoryResult<Store>>() {
            @Override
            public ListWithCategoryResult<Store> call(ListWithCategoryResult<Store> establishmentList) {
                for (Store store : establishmentList.getItems()) {
                    store.setEstablishment(true);
                }
                return establishmentList;
            }
        });
    }

    /**
     * Same zip and attach logic as getStores, applied to flagged establishments. A failure of
     * either source fails the stream.
     */
    public Observable<ListWithCategoryResult<Store>> getEstablishments(boolean refresh) {
        return Observable.zip(
                getBasicEstablishments(refresh),
                getOffers(refresh),
                new Func2<ListWithCategoryResult<Store>, List<Offer>, ListWithCategoryResult<Store>>() {
                    @Override
                    public ListWithCategoryResult<Store> call(ListWithCategoryResult<Store> storeListWithCategoryResult, List<Offer> offers) {
                        List<Store> stores = storeListWithCategoryResult.getItems();
                        for (Store store : stores) {
                            List<Offer> foundOffers = new ArrayList<>();
                            for (Offer offer : offers) {
                                if (offer.getStoreId() != null && offer.getStoreId().equalsIgnoreCase(store.getId())) {
                                    foundOffers.add(offer);
                                }
                            }
                            store.setOffers(foundOffers);
                        }
                        storeListWithCategoryResult.setItems(stores);
                        return storeListWithCategoryResult;
                    }
                });
    }

    /**
     * Drops establishment categories that have no items.
     */
    public Observable<List<Category>> getEstablishmentsCategories() {
        return getEstablishments(false).concatMap(new Func1<ListWithCategoryResult<Store>, Observable<Category>>() {
            @Override
            public Observable<Category> call(ListWithCategoryResult<Store> listWithCategoryResult) {
                return Observable.from(listWithCategoryResult.getCategories());
            }
        }).filter(new Func1<Category, Boolean>() {
            @Override
            public Boolean call(Category category) {
                return category.getItems().size() > 0;
            }
        }).toList();
    }

    /**
     * An establishment passes if any of its categories has categoryId.
     */
    public Observable<List<Store>> getEstablishmentsByCategory(final String categoryId, boolean refresh) {
        return getEstablishments(refresh).concatMap(new Func1<ListWithCategoryResult<Store>, Observable<Store>>() {
            @Override
            public Observable<Store> call(ListWithCategoryResult<Store> listWithCategoryResult) {
                return Observable.from(listWithCategoryResult.getItems());
            }
        }).filter(new Func1<Store, Boolean>() {
            @Override
            public Boolean call(Store store) {
                boolean found = false;
                for (Category category : store.getCategories()) {
                    if (category.getId().equals(categoryId)) {
                        found = true;
                        break;
                    }
                }
                return found;
            }
        }).toList();
    }

    /**
     * Exact id match over enriched establishments. It emits a match or completes empty.
     */
    public Observable<Store> getEstablishmentById(final String id) {
        return getEstablishments(false).concatMap(new Func1<ListWithCategoryResult<Store>, Observable<Store>>() {
            @Override
            public Observable<Store> call(ListWithCategoryResult<Store> storeListWithCategoryResult) {
                return Observable.from(storeListWithCategoryResult.getItems());
            }
        }).filter(new Func1<Store, Boolean>() {
            @Override
            public Boolean call(Store store) {
                return store.getId().equals(id);
            }
        });
    }

    //Sitecore Api
    public Observable<List<SearchStoresResult>> searchProduct(String name, String siteCodeId, int pageCount, int pageIndex) {
        // Creates a new Sitecore service for each search and sends the default locale as it is at
        // call time, so a locale change affects the next search.
        SitecoreApiService sitecoreService = SitecoreApiService.Factory.createService();
        return sitecoreService.getProducts(pageCount, pageIndex, siteCodeId, name, LocaleUtils.getString(Locale.getDefault()), 0, false).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    //endregion

    //region Miscellaneous

    //region ParkingArt

    public Observable<List<PieceOfArt>> getSmartArts() {
        // Art pieces list, with no refresh option.
        return mProxyApiService.getSmartArts(mContext.getString(R.string.app_scheme), 1).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * alertName is compared with each piece's artist birthplace. A piece with a null birthplace
     * would throw here.
     */
    public Observable<PieceOfArt> getSmartArtByAlertName(final String alertName) {
        return getSmartArts().concatMap(new Func1<List<PieceOfArt>, Observable<PieceOfArt>>() {
            @Override
            public Observable<PieceOfArt> call(List<PieceOfArt> piecesOfArt) {
                return Observable.from(piecesOfArt);
            }
        }).filter(new Func1<PieceOfArt, Boolean>() {
            @Override
            public Boolean call(PieceOfArt pieceOfArt) {
                return pieceOfArt.getArtistBirthplace().equals(alertName);
            }
        });
    }

    /**
     * Exact id match, emitting each hit or completing empty.
     */
    public Observable<PieceOfArt> getSmartArtById(final String id) {
        return getSmartArts().concatMap(new Func1<List<PieceOfArt>, Observable<PieceOfArt>>() {
            @Override
            public Observable<PieceOfArt> call(List<PieceOfArt> piecesOfArt) {
                return Observable.from(piecesOfArt);
            }
        }).filter(new Func1<PieceOfArt, Boolean>() {
            @Override
            public Boolean call(PieceOfArt pieceOfArt) {
                return pieceOfArt.getId().equals(id);
            }
        });
    }

    //endregion

    //region ServicesSpace

    public Observable<ServicesSpace> getServicesSpace() {
        // Single services-space object with no client-side processing.
        return mProxyApiService.getServicesSpace(mContext.getString(R.string.app_scheme), 1).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    //endregion

    //endregion

    //region Orchestrator


    public Observable<OrchestratorResponse<List<Company>>> getCompaniesList() {
        // Uses the centre id from the config captured in the constructor.
        return mOrchestratorAPIService.getCompanies(mConfig.getFidXebiaCentreId()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sets the device id as the push id on the caller's User object before sending, so the
     * caller's instance is changed as well.
     */
    public Observable<OrchestratorResponse<LoginResponse>> logUserByEmail(User user) {
        user.setPushId(WebserviceUrlBuilder.getDeviceId());
        return mOrchestratorAPIService.logUserByEmail(JSON_CONTENT, user).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Also writes the device push id into the passed user before the request.
     */
    public Observable<OrchestratorResponse<LoginResponse>> logUserWithSocialNetwork(String socialToken, String portal, User user) {
        user.setPushId(WebserviceUrlBuilder.getDeviceId());
        return mOrchestratorAPIService.logUserWithSocialNetwork(JSON_CONTENT, socialToken, portal, user).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same push-id step as the other logins, sending the token and secret with the user.
     */
    public Observable<OrchestratorResponse<LoginResponse>> logUserAutomatic(String gigyaToken, String gigyaSecret, User user) {
        user.setPushId(WebserviceUrlBuilder.getDeviceId());
        return mOrchestratorAPIService.logUserAutomatic(JSON_CONTENT, gigyaToken, gigyaSecret, user).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<OrchestratorResponse<Void>> checkEmail(String email, String socialToken) {
        // Sends the centre id, the email and the social token.
        return mOrchestratorAPIService.checkEmail(mConfig.getFidXebiaCentreId(), email, socialToken).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Scoped to the configured centre id.
     */
    public Observable<OrchestratorResponse<Void>> deleteGigyaAccount(String socialToken) {
        return mOrchestratorAPIService.deleteGigyaAccount(mConfig.getFidXebiaCentreId(), socialToken).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<OrchestratorResponse<FidCardCheckResponse>> checkCardExistence(String cardNumber) {
        // Argument order is card number first, then centre id.
        return mOrchestratorAPIService.checkCardExistence(cardNumber, mConfig.getFidXebiaCentreId()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<OrchestratorResponse<User>> checkUserInfo(String barCode, User userToCheck) {
        // Sends the scanned barcode together with the user details to be checked.
        return mOrchestratorAPIService.getCustomerDetailsFromCardInfo(barCode, userToCheck).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<OrchestratorResponse<LoginResponse>> registerByEmail(User userToSend) {
        // Sends the user as JSON with the content type constant.
        return mOrchestratorAPIService.signUpByEmail(JSON_CONTENT, userToSend).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<OrchestratorResponse<LoginResponse>> registerBySocialNetwork(String socialToken, String portal, User userToSend) {
        // Social token and portal go with the user body.
        return mOrchestratorAPIService.signUpWithSocialNetwork(JSON_CONTENT, socialToken, portal, userToSend).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<OrchestratorResponse<LoginResponse>> registerByCardRecognition(User userToSend) {
        // Sign-up from card data, sent as JSON.
        return mOrchestratorAPIService.signUpCardRecognition(JSON_CONTENT, userToSend).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<OrchestratorResponse<User>> patchCustomer(String authorization, User userToSend) {
        // The customer id in the request comes from the user object itself, so userToSend must
        // already carry it.
        return mOrchestratorAPIService.patchCustomer(JSON_CONTENT, authorization, userToSend.getCustomerId(), userToSend).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<OrchestratorResponse<User>> uploadAvatar(String customerId, String authorization, MultipartBody.Part image) {
        // Uploads the image as a multipart part together with the authorization.
        return mOrchestratorAPIService.uploadAvatar(customerId, authorization, image).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<OrchestratorResponse<Void>> deleteAvatar(String customerId, String auth) {
        // Removes the avatar for the given customer using the auth value.
        return mOrchestratorAPIService.deleteAvatar(customerId, auth).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<OrchestratorResponse<Void>> deleteCustomer(String customerId, String auth) {
        // Deletes the customer account using the given auth.
        return mOrchestratorAPIService.deleteCustomer(customerId, auth).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<OrchestratorResponse<User>> getProfile(String customerId, String authorization) {
        // Takes the customer id before the authorization.
        return mOrchestratorAPIService.getProfile(customerId, authorization).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<OrchestratorResponse<User>> getCustomer(String authorization, String customerId) {
        // Takes authorization before customer id, the reverse of getProfile, and passes them on in
        // that order.
        return mOrchestratorAPIService.getCustomer(authorization, customerId).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<OrchestratorResponse<List<User>>> getPrescriptors() {
        // Prescriptor users for the configured centre id.
        return mOrchestratorAPIService.getPrescriptors(mConfig.getFidXebiaCentreId()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    //endregion

    //region Follow geolocated event

    public Observable<OrchestratorResponse<List<Event>>> getFollowedEvents(String customerId, String auth, String gigyaToken) {
        // Events the customer follows, requested with both auth and gigya token.
        return mOrchestratorAPIService.getFollowedEvents(customerId, auth, gigyaToken).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<OrchestratorResponse<JSONObject>> followGeolocatedEvent(String customerId, String auth, String gigyaToken, News event) {
        // Thin wrapper that passes true to the shared follow-state call.
        return setGeolocatedEventFollowingState(customerId, auth, gigyaToken, event, true);
    }

    public Observable<OrchestratorResponse<JSONObject>> unfollowGeolocatedEvent(String customerId, String auth, String gigyaToken, News event) {
        // Thin wrapper that passes false to the same call.
        return setGeolocatedEventFollowingState(customerId, auth, gigyaToken, event, false);
    }

    private Observable<OrchestratorResponse<JSONObject>> setGeolocatedEventFollowingState(String customerId, String auth, String gigyaToken, News event, Boolean isFollowing) {
        // Builds the request body from the captured centre id and the news item's id and name,
        // plus the follow flag.
        return mOrchestratorAPIService.setGeolocatedEventFollowingState(customerId, auth, gigyaToken, JSON_CONTENT, new GeolocatedEvent(mConfig.getFidXebiaCentreId(), event.getId(), event.getName(), isFollowing)).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    //endregion

    //region Preferences

    public int getBarcodeOrientation() {
        // The methods below pass straight through to UserPreferencesHelper and add no logic of
        // their own.
        return mUserPreferencesHelper.getBarcodeOrientation();
    }

    public void setBarcodeOrientation(int orientation) {
        mUserPreferencesHelper.setBarcodeOrientation(orientation);
    }

    public boolean shouldDisplaySmartMapInterstitial() {
        // The smart-map flags come in groups of should-display, launched and
        // interstitial-displayed, each with a set and a reset that forward to the helper.
        return mUserPreferencesHelper.shouldDisplaySmartMapInterstitial();
    }

    public boolean wasSmartMapLaunched() {
        return mUserPreferencesHelper.wasSmartMapLaunched();
    }

    public void setSmartMapLaunched() {
        mUserPreferencesHelper.setSmartMapLaunched();
    }

    public void resetSmartMapLaunched() {
        mUserPreferencesHelper.resetSmartMapLaunched();
    }

    public boolean wasSmartMapInterstitialDisplayed() {
        return mUserPreferencesHelper.wasSmartMapInterstitialDisplayed();
    }

    public void setSmartMapInterstitialDisplayed() {
        mUserPreferencesHelper.setSmartMapInterstitialDisplayed();
    }

    public void resetSmartMapInterstitialDisplayed() {
        mUserPreferencesHelper.resetSmartMapInterstitialDisplayed();
    }

    public boolean shouldDisplaySmartParkInterstitial() {
        // Smart-park flags mirror the smart-map group one for one.
        return mUserPreferencesHelper.shouldDisplaySmartParkInterstitial();
    }

    public boolean wasSmartParkLaunched() {
        return mUserPreferencesHelper.wasSmartParkLaunched();
    }

    public void setSmartParkLaunched() {
        mUserPreferencesHelper.setSmartParkLaunched();
    }

    public void resetSmartParkLaunched() {
        mUserPreferencesHelper.resetSmartParkLaunched();
    }

    public boolean wasSmartParkInterstitialDisplayed() {
        return mUserPreferencesHelper.wasSmartParkInterstitialDisplayed();
    }

    public void setSmartParkInterstitialDisplayed() {
        mUserPreferencesHelper.setSmartParkInterstitialDisplayed();
    }

    public void resetSmartParkInterstitialDisplayed() {
        mUserPreferencesHelper.resetSmartParkInterstitialDisplayed();
    }

    public String getGeolocatedEventId() {
        // Returns the stored geolocated event id kept by the user preferences.
        return mUserPreferencesHelper.getGeolocatedEventId();
    }

    public void setGeolocatedEventId(News event) {
        // Stores only the event's id, not the whole news item, so the event must have its id set.
        mUserPreferencesHelper.setGeolocatedEventId(event.getId());
    }

    public boolean shouldDisplayEventInterstitial() {
        return mUserPreferencesHelper.shouldDisplayEventInterstitial();
    }

    public void incrementEventCount(String geolocatedEventsId, boolean isOnEvent) {
        // Forwards the event id and whether the user is at the event to the helper's counter.
        mUserPreferencesHelper.incrementEventCount(geolocatedEventsId, isOnEvent);
    }

    public boolean firstLaunchSmartmap() {
        return mUserPreferencesHelper.firstLaunchSmartmap();
    }

    public void removeFirstLaunchSmartmap() {
        mUserPreferencesHelper.removeFirstLaunchSmartmap();
    }

    public boolean hasEnabledLocation() {
        // Location-enabled flag: this class only reads and sets it, with no reset here.
        return mUserPreferencesHelper.hasEnabledLocation();
    }

    public void setEnabledLocation() {
        mUserPreferencesHelper.setEnabledLocation();
    }

    //endregion

    //region Notifications preferences
    public boolean getNotificationFirstRun() {
        // The notification relaunch preferences below are forwarded to RelaunchPreferencesHelper
        // without any added logic.
        return mRelaunchPreferencesHelper.getNotificationFirstRun();
    }

    public void setNotificationFirstRun(boolean isFirstLaunch) {
        mRelaunchPreferencesHelper.setNotificationFirstRun(isFirstLaunch);
    }

    public void incrementNotificationNbOpening() {
        // The opening counter is incremented and reset only through the helper; this class keeps
        // no count of its own.
        mRelaunchPreferencesHelper.incrementNotificationNbOpening();
    }

    public void resetNotificationNbOpening() {
        mRelaunchPreferencesHelper.resetNotificationNbOpening();
    }

    public int getNotificationNbOpening() {
        return mRelaunchPreferencesHelper.getNotificationNbOpening();
    }

    public boolean getNotificationDisplayOpening() {
        return mRelaunchPreferencesHelper.getNotificationDisplayOpening();
    }

    public void setNotificationDisplayOpening(boolean display) {
        mRelaunchPreferencesHelper.setNotificationDisplayOpening(display);
    }

    public boolean getNotificationDisplayWelcome() {
        return mRelaunchPreferencesHelper.getNotificationDisplayWelcome();
    }

    public void setNotificationDisplayWelcome(boolean display) {
        mRelaunchPreferencesHelper.setNotificationDisplayWelcome(display);
    }

    public void resetNotificationPreferences() {
        // Clears the notification relaunch state through the helper in one call.
        mRelaunchPreferencesHelper.resetNotificationPreferences();
    }

    public void checkNotificationPermission() {
        // Delegates the permission check to the relaunch helper.
        mRelaunchPreferencesHelper.checkNotificationPermission();
    }

    //endregion

    //region SmartPark preferences

    public boolean getSmartparkFirstRun() {
        // The smart-park relaunch values also live in RelaunchPreferencesHelper, separate from the
        // smart-park flags kept in the user preferences.
        return mRelaunchPreferencesHelper.getSmartparkFirstRun();
    }

    public void setSmartparkFirstRun(boolean isFirstLaunch) {
        mRelaunchPreferencesHelper.setSmartparkFirstRun(isFirstLaunch);
    }

    public void incrementSmartparkNbOpening() {
        mRelaunchPreferencesHelper.incrementSmartparkNbOpening();
    }

    public void resetSmartparkNbOpening() {
        mRelaunchPreferencesHelper.resetSmartparkNbOpening();
    }

    public int getSmartparkNbOpening() {
        return mRelaunchPreferencesHelper.getSmartparkNbOpening();
    }

    public void resetSmartparkItineraryStarted() {
        mRelaunchPreferencesHelper.resetSmartparkItineraryStarted();
    }

    public int getSmartparkItineraryStarted() {
        // The itinerary-started value is an int, set directly and reset through the helper.
        return mRelaunchPreferencesHelper.getSmartparkItineraryStarted();
    }

    public void setSmartparkItineraryStarted(int value) {
        mRelaunchPreferencesHelper.setSmartparkItineraryStarted(value);
    }

    //endregion

    //region RateUs preferences

    public boolean getRatingFirstRun() {
        // The rating prompt state below is kept in the user preferences, not the relaunch helper.
        return mUserPreferencesHelper.getRatingFirstRun();
    }

    public int getAppVersion() {
        // Stored app version as an int, read back through the helper.
        return mUserPreferencesHelper.getAppVersion();
    }

    public void setAppVersion(int value) {
        mUserPreferencesHelper.setAppVersion(value);
    }

    public boolean getRatingDone() {
        return mUserPreferencesHelper.getRatingDone();
    }

    public void setRatingDone(boolean value) {
        mUserPreferencesHelper.setRatingDone(value);
    }

    public int getRatingCounter() {
        // The rating counter is read and written as a plain int, and any incrementing is left to
        // the caller.
        return mUserPreferencesHelper.getRatingCounter();
    }

    public void setRatingCounter(int value) {
        mUserPreferencesHelper.setRatingCounter(value);
    }

    //endregion

    //region LoyaltyConditions

    public Observable<List<LoyaltyService>> getLoyaltyServices() {
        // Unlike the other proxy calls, this request sends only the app scheme, with no trailing
        // numeric argument.
        return mProxyApiService.getLoyaltyServices(mContext.getString(R.string.app_scheme)).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    //endregion
}
