/*
 * Sends one HTTP request described by subclass hooks and routes each outcome either to handleError
 * or, on success, to handleRetryAfter. execute builds the URL and runs local gates: shouldExecute,
 * a stored retry-after deadline, and connectivity. It then assembles the default and subclass
 * headers and hands the request to an HttpClient, with this object as the listener that receives
 * onResponse. A Retry-After header on a successful response is saved in SharedPreferences as an
 * absolute wall-clock time, and later execute calls refuse to send until that time passes.
 * lastRequestTime is shared with handleRetryAfter, and requestStartTime with onResponse for
 * timing.
 */
package com.salesforce.marketingcloud.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.Size;
import android.text.TextUtils;

import com.salesforce.marketingcloud.Logger;
import com.salesforce.marketingcloud.MarketingCloudConfig;
import com.salesforce.marketingcloud.storage.Storage;
import com.salesforce.marketingcloud.util.Preconditions;
import com.salesforce.marketingcloud.util.SdkVersion;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Base class used to create and send HTTP requests.
 */
public abstract class HttpRequestTask implements HttpClient.ResponseListener {

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static final String USER_AGENT = String.format(Locale.ENGLISH, "ETPushSDK/%s (Android)", SdkVersion.getVersion());
    private static final String TAG = Logger.makeLogTag(HttpRequestTask.class);

    protected final Storage storage;

    /**
     * Wall-clock time of the latest execute call. It serves both as the value the stored deadline
     * is compared with and as the base a Retry-After delay is added to.
     */
    private long lastRequestTime;
    /**
     * Monotonic clock reading, so the duration logged in onResponse is not skewed by wall-clock
     * changes.
     */
    private long requestStartTime;

    protected HttpRequestTask(@NonNull Storage storage) {
        Preconditions.checkNotNull(storage, "Storage cannot be null");
        this.storage = storage;
    }

    @NonNull @Size(min = 1L) protected abstract String getPath();

    @NonNull protected abstract String getBaseUrl();

    @NonNull protected abstract String getMethod();

    @Nullable protected String getBody() {
        return null;
    }

    @NonNull protected String getContentType() {
        return "application/json";
    }

    @NonNull protected Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    protected boolean shouldExecute() {
        return true;
    }

    protected abstract void handleError(int errorCode, String errorMessage);

    @NonNull protected abstract String getRetryAfterKey();

    public final void execute(@NonNull Context context, @NonNull HttpClient httpClient, @NonNull MarketingCloudConfig config) {
        try {
            String url = buildUrl();

            Logger.d(TAG, "Executing %s request ...", url);
            // Set before the gates, so it is refreshed even when the request ends up skipped.
            lastRequestTime = System.currentTimeMillis();
            requestStartTime = SystemClock.elapsedRealtime();

            // Local failures use negative codes so they cannot be taken for HTTP statuses: -2 when
            // shouldExecute declines, -5 while the stored deadline is still ahead, and -3 without
            // a network. With no stored deadline, getRetryAfterTime gives 0 and the throttle check
            // passes.
            if (!shouldExecute()) {
                handleError(-2, "Should not execute.");
            } else if (lastRequestTime < getRetryAfterTime()) {
                handleError(-5, "Too many requests.");
            } else if (!hasConnectivity(context)) {
                handleError(-3, "No connectivity.");
            } else {
                Request.RequestBuilder request = Request.newBuilder()
                                                             .method(getMethod())
                                                             .contentType(getContentType())
                                                             .body(getBody())
                                                             .url(url);

                request.addHeader("User-Agent", USER_AGENT);
                request.addHeader("Authorization", String.format(Locale.ENGLISH, "Bearer %s", config.accessToken()));
                request.addHeader("Accept", "application/json");

                Map<String, String> headers = getHeaders();

                // Subclass headers are added after User-Agent, Authorization and Accept.
                if (headers != null && !headers.isEmpty()) {
                    for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
                        request.addHeader(headerEntry.getKey(), headerEntry.getValue());
                    }
                }

                httpClient.send(request.build(), this);
            }
        } catch (Exception e) {
            // Reached by anything thrown in the try block and reported as -1. That includes a
            // malformed URL, an empty path, or an exception from a subclass hook or from send.
            Logger.e(TAG, e, "Failed to execute request.");
            handleError(-1, "Failed to execute request.");
        }
    }

    /**
     * A null response counts as -1, and an unsuccessful one passes its own HTTP code and message
     * through. Only a successful response reaches handleRetryAfter.
     */
    @Override public final void onResponse(Response response) {
        Logger.d(TAG, "%s request took %dms", getClass().getName(), SystemClock.elapsedRealtime() - requestStartTime);
        if (response == null) {
            handleError(-1, "Response was null");
        } else if (!response.isSuccessful()) {
            handleError(response.getCode(), response.getMessage());
        } else {
            handleRetryAfter(response);
        }
    }

    @CallSuper protected void handleRetryAfter(@NonNull Response response) {
        Map<String, List<String>> headers = response.getHeaders();
        if (headers == null) return;

        List<String> retryAfter = headers.get("Retry-After");

        // Nothing is stored unless the header has a value and preferences and a key are all
        // available.
        if (retryAfter != null && !retryAfter.isEmpty() && storage != null && storage.getPreferences() != null && getRetryAfterKey() != null) {
            String retryValue = retryAfter.get(0);

            if (TextUtils.isEmpty(retryValue)) {
                Logger.w(TAG, "Expected a digits-only value for %s", retryValue);
            } else {
                try {
                    // Only a plain integer count of seconds parses; a date form or a decimal
                    // throws NumberFormatException and nothing is stored.
                    long retryTimeMs = Long.parseLong(retryValue);
                    retryTimeMs *= 1000L;
                    // Don't hold onto an inordinately large value
                    if (retryTimeMs > 24 * 60 * 60 * 1000) {
                        // 24 * 60 * 60 * 1000 is 86,400,000 ms, so a header of "100000" seconds is
                        // clamped to one day.
                        retryTimeMs = 24 * 60 * 60 * 1000;
                    }
                    // Turns the delay into an absolute deadline. For example, "120" becomes 120000
                    // ms, and lastRequestTime + 120000 is stored.
                    retryTimeMs += lastRequestTime;
                    storage.getPreferences().edit().putLong(getRetryAfterKey(), retryTimeMs).apply();
                } catch (NumberFormatException e) {
                    Logger.w(TAG, e, "Unable to get retry after value.");
                }
            }
        }
    }

    /**
     * Counts a connecting network as available. Returns false when there is no ConnectivityManager
     * or no active network.
     */
    private boolean hasConnectivity(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    private long getRetryAfterTime() {
        long retryTime = 0L;

        if (storage != null) {
            String retryAfterKey = getRetryAfterKey();

            if (retryAfterKey != null) {
                SharedPreferences preferences = storage.getPreferences();

                if (preferences != null) {
                    retryTime = preferences.getLong(retryAfterKey, 0L);
                }
            }
        }

        return retryTime;
    }

    /**
     * Strips one trailing slash from the base and one leading slash from the path, then joins them
     * with a single slash, so a base ending "/api/" and a path "/v1/x" give ".../api/v1/x". An
     * empty path throws at charAt, and new URL rejects strings without a known protocol.
     */
    private String buildUrl() throws MalformedURLException {
        String baseUrl = getBaseUrl();
        String path = getPath();

        baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        path = (path.charAt(0) == '/') ? path.replaceFirst("/", "") : path;

        URL url = new URL(String.format(Locale.ENGLISH, "%s/%s", baseUrl, path));
        return url.toString();
    }
}
