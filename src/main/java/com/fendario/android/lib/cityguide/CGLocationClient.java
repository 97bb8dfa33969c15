package com.fendario.android.lib.cityguide;

import android.content.Context;
import android.location.Location;

import com.fendario.android.lib.common.location.TALocationClient;
import com.google.android.gms.location.LocationRequest;

/**
 * The app's location client: starts updates with the app's request and, in debug builds, can
 * answer a spoofed location (set from the settings' location spoofer) instead of the real one.
 */
public class CGLocationClient extends TALocationClient {

    private Location mSpoofedLocation;

    public CGLocationClient(Context context) {
        super(context);
    }

    public void requestLocationUpdates() {
        // Starts updates with a default LocationRequest.create().
        requestLocationUpdates(LocationRequest.create());
    }

    public Location getSpoofedLocation() {
        return mSpoofedLocation;
    }

    /**
     * Sets (or clears with null) the spoofed location, which then stands for the device's.
     */
    public void setSpoofedLocation(Location location) {
        mSpoofedLocation = location;
        // Clearing with null sends no update; listeners keep the spoofed location until the next
        // real one.
        if (location != null) {
            onLocationChanged(location);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // While a spoofed location is set, every real update is replaced by it, so listeners never
        // see the real one.
        super.onLocationChanged(mSpoofedLocation != null ? mSpoofedLocation : location);
    }

    @Override
    public Location getLastKnownLocation() {
        // The spoofed location also wins for one-off reads, such as the check-in's coordinates.
        return mSpoofedLocation != null ? mSpoofedLocation : super.getLastKnownLocation();
    }
}
