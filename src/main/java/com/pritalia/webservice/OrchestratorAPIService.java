/*
 * Declares a Retrofit interface for customer-account calls: login, registration, profile patch,
 * avatar upload and removal, followed geolocated events, account deletion, and email and card
 * checks. Each method returns an RxJava Observable that runs its HTTP call when subscribed. The
 * lenient Gson converter parses each reply, mostly into an OrchestratorResponse wrapper around the
 * payload. Callers must get an implementation from Factory.createService, which builds the OkHttp
 * client and the Retrofit instance. The last instance built is also kept in a static field.
 */
package com.pritalia.webservice;

import android.content.Context;

import com.pritalia.R;
import com.pritalia.datas.bean.Company;
import com.pritalia.datas.bean.Event;
import com.pritalia.datas.bean.FidCardCheckResponse;
import com.pritalia.datas.bean.LoginResponse;
import com.pritalia.datas.bean.OrchestratorResponse;
import com.pritalia.datas.bean.User;
import com.pritalia.helper.gson.LenientGsonConverterFactory;
import com.pritalia.webservice.data.GeolocatedEvent;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface OrchestratorAPIService {

    /**
     * Every path starts with "/", so Retrofit resolves it from the host of the base URL and drops
     * any path the base URL carries. The caller supplies the Content-Type value, and the token and
     * secret headers carry the credentials beside the User body.
     */
    @POST("/ws/v2/customer/automatic/login")
    Observable<OrchestratorResponse<LoginResponse>> logUserAutomatic(@Header("Content-Type") String ContentType, @Header("gigyaToken") String gigyaToken, @Header("gigyaSecret") String gigyaSecret, @Body User customer);

    @POST("/ws/v2/customer/login")
    Observable<OrchestratorResponse<LoginResponse>> logUserByEmail(@Header("Content-Type") String ContentType, @Body User user);

    /**
     * Uses the same header trio as the automatic login, on a different path.
     */
    @POST("/ws/v2/customer/socialConnect/login")
    Observable<OrchestratorResponse<LoginResponse>> logUserWithSocialNetwork(@Header("Content-Type") String ContentType, @Header("gigyaToken") String gigyaToken, @Header("gigyaSecret") String gigyaSecret, @Body User customer);

    @POST("/ws/v2/customer/register")
    Observable<OrchestratorResponse<LoginResponse>> signUpByEmail(@Header("Content-Type") String ContentType, @Body User user);

    @POST("/ws/v2/customer/socialConnect/register")
    Observable<OrchestratorResponse<LoginResponse>> signUpWithSocialNetwork(@Header("Content-Type") String ContentType, @Header("gigyaToken") String gigyaToken, @Header("gigyaSecret") String gigyaSecret, @Body User customer);

    /**
     * Registers from card data alone, with no token headers, unlike the social registration above.
     */
    @POST("/ws/v2/customer/cardRecognition/register")
    Observable<OrchestratorResponse<LoginResponse>> signUpCardRecognition(@Header("Content-Type") String ContentType, @Body User customer);

    /**
     * This PATCH needs both the Authorization header and the customer id in the path. It returns
     * the updated User.
     */
    @PATCH("/ws/v2/customer/{customerId}")
    Observable<OrchestratorResponse<User>> patchCustomer(@Header("Content-Type") String ContentType, @Header("Authorization") String Authorization, @Path("customerId") String customerId, @Body User customer);

    /**
     * Returns Void because only the status matters. The image itself is removed server-side.
     */
    @DELETE("/ws/v2/customer/{customerId}/image")
    Observable<OrchestratorResponse<Void>> deleteAvatar(@Path("customerId") String customerId, @Header("Authorization") String Authorization);

    @Multipart
    @PUT("/ws/v2/customer/{customerId}/image")
    Observable<OrchestratorResponse<User>> uploadAvatar(@Path("customerId") String customerId, @Header("Authorization") String Authorization, @Part MultipartBody.Part image);

    /**
     * The GET lists followed events. The POST below changes the follow state on the same path, and
     * both send Authorization plus Gtoken.
     */
    @GET("/ws/v2/customer/{customerId}/geolocatedEvent")
    Observable<OrchestratorResponse<List<Event>>> getFollowedEvents(@Path("customerId") String customerId, @Header("Authorization") String Authorization, @Header("Gtoken") String Gtoken);

    @POST("/ws/v2/customer/{customerId}/geolocatedEvent")
    Observable<OrchestratorResponse<JSONObject>> setGeolocatedEventFollowingState(@Path("customerId") String customerId, @Header("Authorization") String Authorization, @Header("Gtoken") String Gtoken,
            @Header("Content-Type") String contentType, @Body GeolocatedEvent event);

    @DELETE("/ws/v2/customer/{customerId}")
    Observable<OrchestratorResponse<Void>> deleteCustomer(@Path("customerId") String customerId, @Header("Authorization") String Authorization);

    @GET("/ws/v2/customer/{customerId}")
    Observable<OrchestratorResponse<User>> getCustomer(@Header("Authorization") String Authorization, @Path("customerId") String customerId);

    @GET("/ws/v2/profiles/{customerId}")
    Observable<OrchestratorResponse<User>> getProfile(@Path("customerId") String customerId, @Header("Authorization") String Authorization);

    /**
     * The company, prescriptor, account-deletion, email-check and card calls send no Authorization
     * header, only path and query values.
     */
    @GET("/ws/v2/{centerID}/companies")
    Observable<OrchestratorResponse<List<Company>>> getCompanies(@Path("centerID") String centerID);

    @GET("/ws/v2/prescriptors/{centerId}")
    Observable<OrchestratorResponse<List<User>>> getPrescriptors(@Path("centerId") String centerId);

    @DELETE("/ws/v2/customer/{centerID}/delete/{gigyaId}")
    Observable<OrchestratorResponse<Void>> deleteGigyaAccount(@Path("centerID") String centerID, @Path("gigyaId") String gigyaId);

    /**
     * The email becomes a path segment, so Retrofit percent-encodes characters that a path segment
     * does not allow. When customerId is null, Retrofit leaves the query parameter out entirely.
     */
    @GET("/ws/v2/customer/{centerID}/checkEmail/{email}")
    Observable<OrchestratorResponse<Void>> checkEmail(@Path("centerID") String centerID, @Path("email") String email, @Query(value = "customerId") String customerId);

    @POST("/ws/v2/card/details/{cardId}")
    Observable<OrchestratorResponse<User>> getCustomerDetailsFromCardInfo(@Path("cardId") String cardId, @Body User user);

    /**
     * The centerSource argument is sent under the query name "centerID".
     */
    @GET("/ws/v2/card/{cardId}/check")
    Observable<OrchestratorResponse<FidCardCheckResponse>> checkCardExistence(@Path("cardId") String cardId, @Query(value = "centerID") String centerSource);

    class Factory {

        /**
         * Every createService call overwrites this field, so it holds whichever Retrofit instance
         * was built last.
         */
        public static Retrofit retrofit;

        /**
         * Each call builds a fresh OkHttpClient and Retrofit. Callers that want one shared client
         * must keep the returned service themselves.
         */
        public static OrchestratorAPIService createService(Context context) {

            final OkHttpClient httpClient = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {

                            // addHeader appends rather than replaces. "charset" goes out as a
                            // header of its own, not as a parameter of Content-Type.
                            Request request = chain.request()
                                    .newBuilder()
                                    .addHeader("User-Agent", System.getProperty("http.agent"))
                                    .addHeader("charset", "utf-8")
                                    .build();

                            return chain.proceed(request);
                        }
                    })
                    .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                    .readTimeout(15, TimeUnit.SECONDS)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .build();
            // The host comes from a string resource. Retrofit rejects the builder if that value is
            // not a valid absolute URL.
            retrofit = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.conf_pritalia_orchestrator_host))
                    .client(httpClient)
                    .addConverterFactory(LenientGsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();

            // Returns a proxy that turns each annotated method call into an HTTP request.
            return retrofit.create(OrchestratorAPIService.class);
        }
    }
}
