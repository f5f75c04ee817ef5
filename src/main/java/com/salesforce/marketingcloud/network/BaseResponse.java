/*
 * Holds an immutable HTTP result (body, message, status code, headers) and gives it value
 * semantics through equals, hashCode and toString. The nested Builder collects the same four
 * values through chained setters and turns them into a ResponseImpl, but refuses to build until a
 * status code has been set.
 */
package com.salesforce.marketingcloud.network;

import android.support.annotation.Nullable;

import java.util.List;
import java.util.Map;

abstract class BaseResponse extends Response {

    private final String body;
    private final String message;
    private final int code;
    private final Map<String, List<String>> headers;

    BaseResponse(@Nullable String body, @Nullable String message, int code, @Nullable Map<String, List<String>> headers) {
        this.body = body;
        this.message = message;
        this.code = code;
        this.headers = headers;
    }

    @Override public @Nullable String getBody() {
        return body;
    }

    @Override public @Nullable String getMessage() {
        return message;
    }

    @Override public int getCode() {
        return code;
    }

    @Override public @Nullable Map<String, List<String>> getHeaders() {
        return headers;
    }

    /**
     * Compares against any Response through its getters, not only against BaseResponse, so two
     * different Response subclasses holding the same four values are equal. A null field matches
     * only a null value.
     */
    @Override public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Response) {
            Response that = (Response) o;
            return (body == null ? that.getBody() == null : body.equals(that.getBody()))
                    && (message == null ? that.getMessage() == null : message.equals(that.getMessage()))
                    && code == that.getCode()
                    && (headers == null ? that.getHeaders() == null : headers.equals(that.getHeaders()));
        }
        return false;
    }

    /**
     * Mixes the four fields in the same order equals checks them, multiplying by 1000003 before
     * each XOR. Int overflow simply wraps, and a null field contributes 0, so two BaseResponse
     * objects that are equal under equals get the same hash.
     */
    @Override public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= (body == null) ? 0 : body.hashCode();
        h *= 1000003;
        h ^= (message == null) ? 0 : message.hashCode();
        h *= 1000003;
        h ^= code;
        h *= 1000003;
        h ^= (headers == null) ? 0 : headers.hashCode();
        return h;
    }

    @Override public String toString() {
        return "Response{body=" + body + ", message=" + message + ", code=" + code + ", headers=" + headers + "}";
    }

    static final class Builder extends Response.ResponseBuilder {
        private String body;
        private String message;
        /**
         * Boxed so that build can tell a code that was never set (null) from a real status such as
         * 0.
         */
        private Integer code;
        private Map<String, List<String>> headers;

        @Override public Response.ResponseBuilder setCode(int code) {
            this.code = code;
            return this;
        }

        @Override public Response.ResponseBuilder setBody(@Nullable String body) {
            this.body = body;
            return this;
        }

        @Override public Response.ResponseBuilder setHeaders(@Nullable Map<String, List<String>> headers) {
            this.headers = headers;
            return this;
        }

        /**
         * Only the code is required; body, message and headers may stay null. The missing string
         * grows by one name per absent field, so an unset code ends in "Missing required
         * properties: code".
         */
        @Override public Response build() {
            String missing = "";
            if (code == null) {
                missing += " code";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new ResponseImpl(body, message, code, headers);
        }

        @Override public Response.ResponseBuilder setMessage(@Nullable String message) {
            this.message = message;
            return this;
        }
    }
}
