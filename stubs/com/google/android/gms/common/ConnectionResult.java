/*
 * Stand-in for com.google.android.gms.common.ConnectionResult of Google Play services: why a
 * GoogleApiClient could not connect (the stand-in client always connects).
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
