/*
 * Stand-in for the Marketing Cloud core's HTTP response type (the core is not served by a registry): what
 * HttpClient hands to an HttpRequestTask; BaseResponse holds the values.
 */
package com.salesforce.marketingcloud.network;

import android.support.annotation.Nullable;

import java.util.List;
import java.util.Map;

public abstract class Response {

    @Nullable
    public abstract String getBody();

    @Nullable
    public abstract String getMessage();

    public abstract int getCode();

    @Nullable
    public abstract Map<String, List<String>> getHeaders();

    /** CloudPageRequest reads the body under this name. */
    @Nullable
    public final String body() {
        return getBody();
    }

    public boolean isSuccessful() {
        int code = getCode();
        return code >= 200 && code < 300;
    }

    public abstract static class ResponseBuilder {

        public abstract ResponseBuilder setCode(int code);

        public abstract ResponseBuilder setBody(@Nullable String body);

        public abstract ResponseBuilder setHeaders(@Nullable Map<String, List<String>> headers);

        public abstract ResponseBuilder setMessage(@Nullable String message);

        public abstract Response build();
    }
}
