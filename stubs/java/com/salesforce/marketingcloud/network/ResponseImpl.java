/*
 * Stand-in for the Marketing Cloud core's concrete response (the core is not served by a registry): what
 * BaseResponse.Builder builds.
 */
package com.salesforce.marketingcloud.network;

import java.util.List;
import java.util.Map;

final class ResponseImpl extends BaseResponse {

    ResponseImpl(String body, String message, int code, Map<String, List<String>> headers) {
        super(body, message, code, headers);
    }
}
