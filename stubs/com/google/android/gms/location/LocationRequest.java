// Stand-in for Play services' LocationRequest: how fixes are wanted. LocationClient passes the
// smallest displacement on to Android's LocationManager as the minimum distance.
package com.google.android.gms.location;

public class LocationRequest {
    private long mExpirationTime = Long.MAX_VALUE;
    private float mSmallestDisplacement;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** Time, in milliseconds since boot, when the request ends; Long.MAX_VALUE by default. */
    public long getExpirationTime() {
        return mExpirationTime;
    }

    /** Metres the device must move between fixes; 0 by default. */
    public float getSmallestDisplacement() {
        return mSmallestDisplacement;
    }
}
