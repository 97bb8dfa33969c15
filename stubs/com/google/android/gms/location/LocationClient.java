// Stand-in for Play services' LocationClient: it connects at once and hands on to Android's
// LocationManager, taking fixes from its GPS and network providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
    private final Context mContext;
    private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
    private final List<android.location.LocationListener> mForwarders = new ArrayList<android.location.LocationListener>();
    /** Set while connected. */
    private LocationManager mLocationManager;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        mContext = context;
        mCallbacks = callbacks;
    }

    /** Connects at once and calls onConnected. */
    public void connect() {
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Calls onConnected inside connect(); Play services calls it later, after connect()
        // returns.
        mCallbacks.onConnected(null);
    }

    /** Stops every update requested through this client. */
    public void disconnect() {
        if (mLocationManager != null) {
            for (android.location.LocationListener forwarder : mForwarders) {
                mLocationManager.removeUpdates(forwarder);
            }
        }
        mForwarders.clear();
        mLocationManager = null;
    }

    public boolean isConnected() {
        return mLocationManager != null;
    }

    /** connect() finishes before it returns, so the client is never caught connecting. */
    public boolean isConnecting() {
        return false;
    }

    /** The newest last known fix of the GPS and network providers, or null. */
    public Location getLastLocation() {
        Location newest = null;
        for (String provider : PROVIDERS) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /** Passes the fixes of the enabled GPS and network providers to the listener, on the main thread. */
    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        mForwarders.add(forwarder);
        for (String provider : mLocationManager.getProviders(true)) {
            if (LocationManager.GPS_PROVIDER.equals(provider) || LocationManager.NETWORK_PROVIDER.equals(provider)) {
                // Asks for fixes with no minimum time between them, whatever the request's
                // interval.
                mLocationManager.requestLocationUpdates(provider, 0, request.getSmallestDisplacement(), forwarder,
                        Looper.getMainLooper());
            }
        }
    }
}
