/*
 * Declares a Retrofit interface for per-center content, keyed by a protocol path segment and
 * usually a "v" version query. It fetches center info, home, config, languages, stores, services,
 * offers, movies, news, parkings, art and links. It also posts an aid and logs. Factory builds an
 * OkHttp client with a 15 MB disk cache and interceptors applied in order. These add headers,
 * append app_version and lang queries, log full bodies, and rewrite Cache-Control. While online,
 * GET responses count as fresh for ten minutes. While offline, GET requests are answered from the
 * cache with entries up to 28 days stale.
 */
package com.pritalia.webservice;

import android.content.Context;

import com.pritalia.R;
import com.pritalia.datas.Config;
import com.pritalia.datas.bean.CenterInfo;
import com.pritalia.datas.bean.Homepage;
import com.pritalia.datas.bean.LanguageConf;
import com.pritalia.datas.bean.Links;
import com.pritalia.datas.bean.ListMoviesWithCinemaInfo;
import com.pritalia.datas.bean.ListWithCategoryResult;
import com.pritalia.datas.bean.LoyaltyService;
import com.pritalia.datas.bean.News;
import com.pritalia.datas.bean.OffersList;
import com.pritalia.datas.bean.Parking;
import com.pritalia.datas.bean.PieceOfArt;
import com.pritalia.datas.bean.Restaurant;
import com.pritalia.datas.bean.Service;
import com.pritalia.datas.bean.ServicesSpace;
import com.pritalia.datas.bean.Store;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.helper.gson.LenientGsonConverterFactory;
import com.pritalia.ui.utils.LocaleUtils;
import com.pritalia.webservice.data.Aid;
import com.pritalia.webservice.data.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface ProxyApiService {

    /**
     * Interface fields are implicitly public, static and final, so every user of the interface
     * shares this one logger.
     */
    Logger logger = Logger.getLogger(ProxyApiService.class);

    /**
     * The fixed no-cache header makes OkHttp revalidate with the server before using a stored
     * copy. Offline, the first interceptor replaces it with only-if-cached, so the cache still
     * answers.
     */
    @GET("/rest/v1/center/{protocol}")
    @Headers("Cache-Control: no-cache")
    Observable<CenterInfo> getCenterInfo(@Path("protocol") String protocol, @Query("v") int version);

    /**
     * The "simul" query takes the caller's division value. Like lang, it becomes part of the URL,
     * and the URL is the cache key.
     */
    @GET("/rest/v1/center/{protocol}/home")
    @Headers("Cache-Control: no-cache")
    Observable<Homepage> getHome(@Path("protocol") String protocol, @Query("v") int version, @Query("simul") int division);

    @GET("/rest/v1/center/{protocol}/config")
    @Headers("Cache-Control: no-cache")
    Observable<Config> getMallConfigJson(@Path("protocol") String protocol, @Query("v") int version);

    @GET("/rest/v1/center/{protocol}/languages")
    @Headers("Cache-Control: no-cache")
    Observable<LanguageConf> getLanguagesJson(@Path("protocol") String protocol, @Query("v") int version);


    /**
     * Callers choose caching per call through this header. When the value is null, Retrofit sends
     * no Cache-Control, and the ten-minute rule from the network interceptor applies.
     */
    @GET("/rest/v1/center/{protocol}/stores")
    Observable<ListWithCategoryResult<Store>> getStores(@Path("protocol") String protocol, @Header("Cache-Control") String cacheControlHeader, @Query("v") int version);


    @GET("/rest/v1/center/{protocol}/establishments")
    Observable<ListWithCategoryResult<Store>> getEstablishments(@Path("protocol") String protocol, @Header("Cache-Control") String cacheControlHeader, @Query("v") int version);

    /**
     * This path sits outside /rest/v1, but the same base URL and interceptors still apply.
     */
    @GET("/espaceservice/{protocol}")
    Observable<ServicesSpace> getServicesSpace(@Path("protocol") String protocol, @Query("v") int version);


    @GET("/rest/v1/center/{protocol}/services")
    Observable<ListWithCategoryResult<Service>> getServices(@Path("protocol") String protocol, @Header("Cache-Control") String cacheControlHeader, @Query("v") int version);


    @GET("/rest/v1/center/{protocol}/restaurants")
    Observable<ListWithCategoryResult<Restaurant>> getRestaurants(@Path("protocol") String protocol, @Header("Cache-Control") String cacheControlHeader, @Query("v") int version);


    @GET("/rest/v1/center/{protocol}/offers")
    Observable<OffersList> getOffers(@Path("protocol") String protocol, @Header("Cache-Control") String cacheControlHeader, @Query("v") int version);

    @GET("/rest/v1/center/{protocol}/movies")
    Observable<ListMoviesWithCinemaInfo> getMovies(@Path("protocol") String protocol, @Header("Cache-Control") String cacheControlHeader, @Query("v") int version);


    @GET("/rest/v1/center/{protocol}/news")
    Observable<ListWithCategoryResult<News>> getNews(@Path("protocol") String protocol, @Header("Cache-Control") String cacheControlHeader, @Query("v") int version);


    /**
     * Both POSTs return the raw ResponseBody and are never cached, because the cache interceptors
     * only touch GET.
     */
    @POST("/rest/v1/center/{protocol}/customer")
    Observable<ResponseBody> sendAID(@Path("protocol") String protocol, @Query("v") int version, @Body Aid body);

    @POST("/rest/v1/center/{protocol}/logger")
    Observable<ResponseBody> sendLogs(@Path("protocol") String protocol, @Query("v") int version, @Body Log body);


    @GET("/rest/v1/center/{protocol}/parking")
    Observable<List<Parking>> getParkings(@Path("protocol") String protocol, @Query("v") int version);


    /**
     * There is no "v" query here, though app_version and lang are still appended by the
     * interceptor.
     */
    @GET("/rest/v1/center/{protocol}/discover")
    Observable<List<LoyaltyService>> getLoyaltyServices(@Path("protocol") String protocol);

    @GET("/rest/v1/center/{protocol}/smartart")
    Observable<List<PieceOfArt>> getSmartArts(@Path("protocol") String protocol, @Query("v") int version);

    @GET("/rest/v1/center/{protocol}/links")
    Observable<Links> getLinks(@Path("protocol") String protocol, @Query("v") int version, @Query("simul") int division);

    class Factory {
        /**
         * Each call creates a new Cache on the same directory and a new client, so callers should
         * keep the returned service.
         */
        public static ProxyApiService createService(final Context context) {

            // getFilesDir is internal app storage, which the system does not purge under low
            // storage the way it can purge the cache directory.
            File cacheDir = getDirectory(context);
            // 15 * 1024 * 1024 = 15,728,640 bytes. Past this size, OkHttp evicts the least
            // recently used entries.
            int cacheSize = 15 * 1024 * 1024; // 15 Mo
            Cache cache = new Cache(cacheDir, cacheSize);

            /* Définition de l'user agent et du charset */
            final OkHttpClient httpClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    // addHeader appends the agent and charset headers. The Cache-Control rewrite
                    // below uses header(), which replaces any existing value, including a @Headers
                    // no-cache.
                    Request request = chain.request()
                            .newBuilder()
                            .addHeader("User-Agent", System.getProperty("http.agent"))
                            .addHeader("charset", "utf-8").build();
                    // 28 days is 2,419,200 seconds. With only-if-cached and no usable stored
                    // response, OkHttp returns a 504 response instead of touching the network.
                    if (request.method().equals("GET") && !Utils.isInternetConnected(context)) {
                        long maxStale = TimeUnit.DAYS.toSeconds(28);
                        request = request.newBuilder().header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale).build();
                    }

                    return chain.proceed(request);
                }
            })
                    .addInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            // Both values are appended even if the query already has them. Because
                            // lang is part of the URL, each language gets its own cache entries.
                            HttpUrl url = request.url().newBuilder().addQueryParameter("app_version", "5.6.1").addQueryParameter("lang", LocaleUtils.getString(LocaleUtils.getLocale())).build();
                            request = request.newBuilder().url(url).build();
                            return chain
                                    .proceed(request);
                        }
                    })
                    .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
                    .addNetworkInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            Response originalResponse = chain.proceed(chain.request());
                            if (originalResponse.request().method().equals("GET")) {
                                if (Utils.isInternetConnected(context)) {
                                    //re-write response header to force use of cache
                                    long maxAge = TimeUnit.MINUTES.toSeconds(10);
                                    originalResponse = originalResponse.newBuilder().header("Cache-Control", "public, max-age=" + maxAge).build();
                                } else {
                                    // Sets the same only-if-cached and max-stale=2,419,200 value
                                    // on the response that the first interceptor sets on offline
                                    // requests.
                                    long maxStale = TimeUnit.DAYS.toSeconds(28);
                                    originalResponse = originalResponse.newBuilder().header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale).build();
                                }
                            }
                            return originalResponse;
                        }
                    })
                    .cache(cache)
                    .build();

            // Paths start with "/", so only the host of this resource URL is used.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.conf_proxy_sitecore_base))
                    .client(httpClient)
                    .addConverterFactory(LenientGsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();

            return retrofit.create(ProxyApiService.class);
        }

        /**
         * Returns the "responses" subfolder of internal storage, which the Cache uses as its
         * directory.
         */
        private static File getDirectory(final Context context) {
            File ret = new File(context.getFilesDir(), "responses");

            return ret;
        }
    }
}
