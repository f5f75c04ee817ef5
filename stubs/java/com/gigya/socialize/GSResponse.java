// Stand-in for the Gigya sign-in service SDK's GSResponse (com.gigya.socialize), which no registry
// serves: the answer to one request, an error code (0 for success), a message and the data.
// Written from the project's calls.
package com.gigya.socialize;

public class GSResponse {

    private final String mMethod;
    private final int mErrorCode;
    private final String mErrorMessage;
    private final String mErrorDetails;
    private final GSObject mData;

    public GSResponse(String method, int errorCode, String errorMessage, String errorDetails, GSObject data) {
        mMethod = method;
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
        mErrorDetails = errorDetails;
        mData = data != null ? data : new GSObject();
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public String getErrorDetails() {
        return mErrorDetails;
    }

    public GSObject getData() {
        return mData;
    }

    @Override
    public String toString() {
        return mMethod + ": errorCode=" + mErrorCode + ", errorMessage=" + mErrorMessage
                + (mErrorDetails != null ? ", errorDetails=" + mErrorDetails : "") + ", data=" + mData.toJsonString();
    }
}
