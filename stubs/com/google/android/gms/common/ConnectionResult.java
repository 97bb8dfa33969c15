// Stand-in for Play services' ConnectionResult: why a client could not connect.
package com.google.android.gms.common;

public class ConnectionResult {
    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
