// Stand-in for the Instaply chat SDK's Authentication (com.instaply.sdk.model), which no registry
// serves: the customer's credentials for the chat, signed by the app (digest of secret, nonce and
// customer id).
package com.instaply.sdk.model;

public class Authentication {

    private final String mApiKey;
    private final String mNonce;
    private final String mDigest;
    private final String mCustomerId;
    private final String mBusinessId;

    /**
     * @param customerName name shown to the business, may be null; not kept here
     */
    public Authentication(String apiKey, String nonce, String digest, String customerId, String businessId, String customerName) {
        mApiKey = apiKey;
        mNonce = nonce;
        mDigest = digest;
        mCustomerId = customerId;
        mBusinessId = businessId;
    }

    public String getApiKey() {
        return mApiKey;
    }

    public String getNonce() {
        return mNonce;
    }

    public String getDigest() {
        return mDigest;
    }

    public String getCustomerId() {
        return mCustomerId;
    }

    public String getBusinessId() {
        return mBusinessId;
    }
}
