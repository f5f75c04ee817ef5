/*
 * Stand-in for the Marketing Cloud core's HTTP request (the core is not served by a registry): what
 * HttpRequestTask builds and HttpClient sends.
 */
package com.salesforce.marketingcloud.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Request {

    private final String mMethod;
    private final String mContentType;
    private final String mBody;
    private final String mUrl;
    private final Map<String, List<String>> mHeaders;

    private Request(RequestBuilder builder) {
        mMethod = builder.mMethod;
        mContentType = builder.mContentType;
        mBody = builder.mBody;
        mUrl = builder.mUrl;
        mHeaders = Collections.unmodifiableMap(new LinkedHashMap<>(builder.mHeaders));
    }

    public static RequestBuilder newBuilder() {
        return new RequestBuilder();
    }

    String method() {
        return mMethod;
    }

    String contentType() {
        return mContentType;
    }

    String body() {
        return mBody;
    }

    String url() {
        return mUrl;
    }

    /** Each name with its values in the order added; a name added twice is sent twice. */
    Map<String, List<String>> headers() {
        return mHeaders;
    }

    public static final class RequestBuilder {
        private String mMethod;
        private String mContentType;
        private String mBody;
        private String mUrl;
        private final Map<String, List<String>> mHeaders = new LinkedHashMap<>();

        RequestBuilder() {
        }

        public RequestBuilder method(String method) {
            mMethod = method;
            return this;
        }

        public RequestBuilder contentType(String contentType) {
            mContentType = contentType;
            return this;
        }

        public RequestBuilder body(String body) {
            mBody = body;
            return this;
        }

        public RequestBuilder url(String url) {
            mUrl = url;
            return this;
        }

        public RequestBuilder addHeader(String name, String value) {
            List<String> values = mHeaders.get(name);
            if (values == null) {
                values = new ArrayList<>();
                mHeaders.put(name, values);
            }
            values.add(value);
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
