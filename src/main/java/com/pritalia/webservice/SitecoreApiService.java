/*
 * Declares one Retrofit GET endpoint that returns an RxJava Observable of product results. Each
 * argument becomes a URL query parameter of the name in its annotation. Factory builds the service
 * from the host held in the centre's config, with a fresh OkHttp client that has basic logging and
 * 15-second timeouts, and with the lenient Gson converter. With this call adapter, the request is
 * sent when the Observable is subscribed to, not when getProducts is called.
 */
package com.pritalia.webservice;

import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.SearchStoresResult;
import com.pritalia.helper.gson.LenientGsonConverterFactory;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Product search of the centre's catalogue, on the host named by the config's hostSearch.
 */
public interface SitecoreApiService {

    /**
     * One page of a store's products.
     *
     * @param start  offset of the first product
     * @param rows   number of products per page
     * @param site   id of the store
     * @param query  searched text, "*" for every product
     * @param lang   language tag, e.g. "fr-FR"
     * @param sort   order of the results, 0 for relevance
     * @param onlyNew true to keep only the new products
     */
    @GET("products")
    Observable<List<SearchStoresResult>> getProducts(@Query("start") int start, @Query("rows") int rows,
                                                     @Query("site") String site, @Query("q") String query,
                                                     @Query("lang") String lang, @Query("sort") int sort,
                                                     @Query("onlyNew") boolean onlyNew);

    /**
     * Builds a new client on every call, so a config update is followed.
     */
    class Factory {
        public static SitecoreApiService createService() {
            // Centre's config must already hold hostSearch at this point; its value becomes the
            // base URL of the service.
            String host = Centre.getInstance().getConfig().getHostSearch();
            // Retrofit resolves the relative path under the host's own path, which must end with "/"
            if (!host.endsWith("/")) {
                // For example, a host ending in "/search" becomes "/search/", so "products"
                // resolves to "/search/products" instead of replacing the "search" segment.
                host = host + "/";
            }

            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                    .readTimeout(15, TimeUnit.SECONDS)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(host)
                    .client(httpClient)
                    .addConverterFactory(LenientGsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();

            return retrofit.create(SitecoreApiService.class);
        }
    }
}
