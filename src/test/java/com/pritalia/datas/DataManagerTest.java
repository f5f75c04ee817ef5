/*
 * Tests how DataManager chooses a locale and how it filters offers. Its ProxyApiService is a
 * dynamic proxy whose every method returns the OFFERS JSON parsed anew. Rx hooks swap the
 * new-thread and main-thread schedulers for immediate ones, so toBlocking() gets results on the
 * test thread. Before each test the preferences mark "fav" as bookmarked and "burnt" as burned,
 * which shows which offers survive the eligibility, burned and favourite rules. tearDown resets
 * the hooks and the static user so they don't reach other tests.
 */
package com.pritalia.datas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.pritalia.datas.bean.LanguageConf;
import com.pritalia.datas.bean.Offer;
import com.pritalia.datas.bean.OffersList;
import com.pritalia.datas.bean.Operation;
import com.pritalia.datas.bean.User;
import com.pritalia.datas.preferences.OfferPreferencesHelper;
import com.pritalia.datas.preferences.RelaunchPreferencesHelper;
import com.pritalia.datas.preferences.UserPreferencesHelper;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.webservice.ProxyApiService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Scheduler;
import rx.android.plugins.RxAndroidPlugins;
import rx.android.plugins.RxAndroidSchedulersHook;
import rx.android.schedulers.AndroidSchedulers;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    // Three operations: eligibility codes 0 (all), 3 (loyalty), 4 (VIP loyalty)
    private static final String OFFERS = "{\"carrousel\":[\"vip\",\"burnt\",\"fav\",\"all\",\"fid\"],\"items\":["
            + "{\"items\":[{\"id\":\"all\",\"eligibility\":{\"code\":0}},{\"id\":\"fid\",\"eligibility\":{\"code\":3}},"
            + "{\"id\":\"vip\",\"eligibility\":{\"code\":4}}]},"
            + "{\"items\":[{\"id\":\"burnt\",\"eligibility\":{\"code\":0}}]},"
            + "{\"items\":[{\"id\":\"fav\",\"eligibility\":{\"code\":0}}]}]}";

    /**
     * Built anew before each test on fresh preferences helpers.
     */
    private DataManager mDataManager;

    @Before
    public void setUp() {
        // Run the web service chains synchronously
        RxJavaHooks.setOnNewThreadScheduler(scheduler -> Schedulers.immediate());
        // RxAndroidPlugins takes a schedulers hook only once, so it is reset before registering.
        // AndroidSchedulers.reset then drops its cached main-thread scheduler so the hook is used.
        RxAndroidPlugins.getInstance().reset();
        RxAndroidPlugins.getInstance().registerSchedulersHook(new RxAndroidSchedulersHook() {
            @Override
            public Scheduler getMainThreadScheduler() {
                return Schedulers.immediate();
            }
        });
        AndroidSchedulers.reset();

        // A fresh offers list on each call, as the web service gives
        ProxyApiService api = (ProxyApiService) Proxy.newProxyInstance(ProxyApiService.class.getClassLoader(),
                new Class[]{ProxyApiService.class},
                (proxy, method, args) -> Observable.just(new Gson().fromJson(OFFERS, OffersList.class)));
        Context context = RuntimeEnvironment.getApplication();
        OfferPreferencesHelper offerPreferences = new OfferPreferencesHelper(context);
        List<String> bookmarks = new ArrayList<>();
        bookmarks.add("fav");
        offerPreferences.updateBookmarkedOffersIds(bookmarks);
        offerPreferences.addBurnedOfferId("burnt");
        mDataManager = new DataManager(context, api, null, new UserPreferencesHelper(context), offerPreferences,
                new RelaunchPreferencesHelper(context));
    }

    @After
    public void tearDown() {
        ContainerActivity.setUser(null);
        RxJavaHooks.reset();
        RxAndroidPlugins.getInstance().reset();
        AndroidSchedulers.reset();
    }

    @Test
    public void localePrefersExactTagThenLanguageThenEnglishThenDefault() {
        LanguageConf conf = new Gson().fromJson("{\"languages\":[\"fr-FR\",\"en-GB\",\"de-DE\"],\"defaultLanguage\":\"de-DE\"}",
                LanguageConf.class);
        // en-GB matches a tag exactly. fr-CA has no exact match but shares its language with
        // fr-FR. es-ES matches nothing, so English (en-GB) is chosen.
        assertEquals(new Locale("en", "GB"), mDataManager.getLocale(conf, "en-GB"));
        assertEquals(new Locale("fr", "FR"), mDataManager.getLocale(conf, "fr-CA"));
        assertEquals(new Locale("en", "GB"), mDataManager.getLocale(conf, "es-ES"));

        LanguageConf noEnglish = new Gson().fromJson("{\"languages\":[\"fr-FR\"],\"defaultLanguage\":\"fr-FR\"}",
                LanguageConf.class);
        // With no English in the conf, es-ES falls to defaultLanguage fr-FR. A null conf gives
        // en-US.
        assertEquals(new Locale("fr", "FR"), mDataManager.getLocale(noEnglish, "es-ES"));
        assertEquals(new Locale("en", "US"), mDataManager.getLocale(null, "es-ES"));
    }

    @Test
    public void operationsKeepEligibleUnburnedOffersAndFavouritesOnRequest() {
        // With no user, vip (code 4) is dropped. The operation holding only "burnt" disappears
        // entirely rather than showing as an empty list. Passing true as the first argument keeps
        // only the favourites.
        assertEquals("[all, fid][fav]", ids(mDataManager.getOperations(false, false).toBlocking().single()));
        assertEquals("[fav]", ids(mDataManager.getOperations(true, false).toBlocking().single()));

        User vip = new User();
        vip.setVIP(true);
        ContainerActivity.setUser(vip);
        // A VIP user also gets the code 4 offer.
        assertEquals("[all, fid, vip][fav]", ids(mDataManager.getOperations(false, false).toBlocking().single()));
    }

    @Test
    public void aSignedInCustomerWithoutProAccessGetsNoProOfferAnywhere() {
        ContainerActivity.setUser(new User());
        // A User with default fields is signed in but not VIP, so vip is still excluded.
        assertEquals("[all, fid][fav]", ids(mDataManager.getOperations(false, false).toBlocking().single()));
        // getOffers flattens the kept operations into three offers: all, fid and fav.
        assertEquals(3, mDataManager.getOffers(false).toBlocking().single().size());
        // Nor by its id (an offer screen opened from a link), nor a burned one
        assertTrue(mDataManager.getOfferById("vip").toList().toBlocking().single().isEmpty());
        assertTrue(mDataManager.getOfferById("burnt").toList().toBlocking().single().isEmpty());
        assertEquals("fid", mDataManager.getOfferById("fid").toBlocking().single().getId());
    }

    @Test
    public void homepageOffersFollowTheCarouselAfterFiltering() {
        // After filtering, the carousel order ["vip","burnt","fav","all","fid"] loses vip and
        // burnt, leaving fav, all and fid. The limit of 2 keeps fav and all.
        List<Offer> offers = mDataManager.getOffersHomepage(2, false).toBlocking().single();
        assertEquals(2, offers.size());
        assertEquals("fav", offers.get(0).getId());
        assertTrue(offers.get(0).isFavorite());
        assertEquals("all", offers.get(1).getId());
    }

    /**
     * Joins each operation's ids as a List string, for example "[all, fid][fav]".
     */
    private static String ids(List<Operation> operations) {
        StringBuilder ids = new StringBuilder();
        for (Operation operation : operations) {
            List<String> offerIds = new ArrayList<>();
            for (Offer offer : operation.getItems()) {
                offerIds.add(offer.getId());
            }
            ids.append(offerIds);
        }
        return ids.toString();
    }
}
