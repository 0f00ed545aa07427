/*
 * Stand-in for Google Play services' ConnectionResult: the outcome of connecting a GoogleApiClient.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    private final int mErrorCode;
    private final String mErrorMessage;

    public ConnectionResult(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return mErrorCode == 0;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
