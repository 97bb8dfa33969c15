/*
 * Delivers device locations to registered TALocationListener objects, first through a Play
 * Services LocationClient and, if that connection fails, through the platform LocationManager GPS
 * and network providers. requestLocationUpdates stores the request and connects, and onConnected
 * or onConnectionFailed then starts updates. Every fix from either source goes through
 * onLocationChanged, which caches it, refreshes the magnetic declination and notifies listeners.
 * setHeading adds that cached declination to a magnetic heading, so it works from uncorrected
 * values until a first fix arrives. getLastKnownLocation reads the cache before falling back to
 * the client and provider histories.
 */
package com.fendario.android.lib.common.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TALocationClient implements LocationListener,
GooglePlayServicesClient.ConnectionCallbacks,
GooglePlayServicesClient.OnConnectionFailedListener
{
    protected final Context mContext;
    /**
     * Assigned only in the constructor, so isConnected and isConnecting use it without a null
     * check.
     */
    private LocationClient mLocationClient;
    /**
     * Read later by whichever connection callback fires; null until requestLocationUpdates runs.
     */
    private LocationRequest mLocationRequest;
    /**
     * Once non-null it is returned by getLastKnownLocation in preference to any other lookup; a
     * null fix passed to onLocationChanged clears it.
     */
    private Location mLastLocation = null;
    /**
     * Set lazily by onConnectionFailed or getLastKnownLocation; stopLocationUpdates unregisters
     * the platform listeners only when it is set.
     */
    private LocationManager mLocationManager;

    android.location.LocationListener locationListenerGps = new android.location.LocationListener() {
        public void onLocationChanged(Location location) {
            TALocationClient.this.onLocationChanged(location);
        }

        public void onProviderDisabled(String provider) {}

        public void onProviderEnabled(String provider) {}

        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };

    android.location.LocationListener locationListenerNetwork = new android.location.LocationListener() {
        public void onLocationChanged(Location location) {
            // Unregisters itself on the first network fix, so the network provider yields one
            // update per registration while GPS keeps reporting.
            if (mLocationManager != null) {
                mLocationManager.removeUpdates(this);
            }
            TALocationClient.this.onLocationChanged(location);
        }

        public void onProviderDisabled(String provider) {}

        public void onProviderEnabled(String provider) {}

        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };

    public interface TALocationListener {
        void onNewLocation(Location location);
    }

    /**
     * Duplicates are allowed: a listener added twice gets each fix twice, and each
     * removeLocationListener call removes one occurrence.
     */
    private final List<TALocationListener> mLocationListeners = new ArrayList<TALocationListener>();

    public TALocationClient(final Context aContext)
    {
        mContext = aContext;
        mLocationClient = new LocationClient(aContext, this, this);
    }

    public void requestLocationUpdates(final LocationRequest aLocationRequest)
    {
        // Stored before connecting because onConnected and onConnectionFailed both read it.
        mLocationRequest = aLocationRequest;
        mLocationClient.connect();
    }

    public void stopLocationUpdates()
    {
        // Disconnecting the client and removing both platform listeners covers whichever path the
        // connection callbacks took.
        if (mLocationClient != null) {
            mLocationClient.disconnect();
        }

        if (mLocationManager != null) {
            mLocationManager.removeUpdates(locationListenerGps);
            mLocationManager.removeUpdates(locationListenerNetwork);
        }
    }

    public void addLocationListener(final TALocationListener aLocationListener)
    {
        mLocationListeners.add(aLocationListener);
    }

    public void removeLocationListener(final TALocationListener aLocationListener)
    {
        mLocationListeners.remove(aLocationListener);
    }

    public boolean isConnected()
    {
        return mLocationClient.isConnected();
    }

    public boolean isConnecting()
    {
        return mLocationClient.isConnecting();
    }

    @Override
    public void onLocationChanged(final Location location)
    {
        mLastLocation = location;
        // A null fix still overwrites the cache but is neither used for declination nor sent to
        // listeners.
        if ( location!= null )
        {
            // Declination is updated before listeners run, so a listener calling setHeading
            // already gets the correction for this fix.
            setMagneticVariation(location);
            for (final TALocationListener locationListener : mLocationListeners)
            {
                locationListener.onNewLocation(location);
            }
        }
    }

    /**
     * @return null if no location is available
     */
    public Location getLastKnownLocation()
    {
        Location lastKnownLocation = null;
        if ( mLastLocation != null )
        {
            lastKnownLocation = mLastLocation;
        } else
        {
            try
            {
                // The client is asked only when connected; otherwise, or when it has no fix, the
                // platform providers are searched.
                if ( isConnected() ) {
                    lastKnownLocation = mLocationClient.getLastLocation();
                }
                if ( lastKnownLocation == null ) {

                    if ( mLocationManager == null ) {
                        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                    }
                    // Enabled providers are tried first, then every provider, taking the newest
                    // fix from the first list that yields one.
                    lastKnownLocation = getLastKnownLocation(mLocationManager, mLocationManager.getProviders(true));
                    if ( lastKnownLocation == null ) {
                        lastKnownLocation = getLastKnownLocation(mLocationManager, mLocationManager.getAllProviders());
                    }
                }
            }
            catch (final Exception e)
            {
                // Any exception is printed, and whatever was found so far, possibly null, is
                // returned.
                e.printStackTrace();
            }
        }
        return lastKnownLocation;
    }

    /**
     * Returns the fix with the largest timestamp among the given providers, or null when none has
     * one; a provider that throws is skipped.
     */
    private Location getLastKnownLocation(LocationManager locationManager, List<String> providers) {

        // newest location first
        TreeMap<Long, Location> lastLocations = new TreeMap<Long, Location>(Collections.reverseOrder());

        for (String provider : providers) {
            try {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null) {
                    // Keyed by fix time, so when two providers share a timestamp only the later
                    // one in list order is kept.
                    lastLocations.put(l.getTime(), l);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        Location l = null;

        // The map is in descending key order, so the first entry is the newest; with fixes at 1000
        // and 5000 ms the 5000 one is returned.
        for(Map.Entry<Long, Location> entry : lastLocations.entrySet()) {
            l = entry.getValue();
            break;
        }
        return l;
    }


    @Override
    public void onConnectionFailed(final ConnectionResult connectionResult)
    {
        Log.e("", "TALocationClient onConnectionFailed - Error code = "+connectionResult.getErrorCode() );
        // Without a stored request there are no time or distance values to pass, so no fallback
        // updates start.
        if ( mLocationRequest != null )
        {
            mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            final List<String> locationProviders = mLocationManager.getProviders(true /* enabled */ );
            for (final String provider : locationProviders)
            {
                // Only the GPS and network providers get listeners; any other enabled provider is
                // ignored.
                if ( LocationManager.GPS_PROVIDER.equals(provider) )
                {
                    // The request's expiration time is passed as the platform minimum time between
                    // updates, and its smallest displacement as the minimum distance.
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mLocationRequest.getExpirationTime(),
                            mLocationRequest.getSmallestDisplacement(), locationListenerGps);
                }
                else if ( LocationManager.NETWORK_PROVIDER.equals(provider) )
                {
                    mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, mLocationRequest.getExpirationTime(),
                            mLocationRequest.getSmallestDisplacement(), locationListenerNetwork);
                }
            }
        }
    }

    @Override
    public void onConnected(final Bundle connectionHint)
    {
        // Delivers the client's cached fix at once so listeners need not wait for the first
        // periodic update.
        Location curLocation = mLocationClient.getLastLocation();
        if (curLocation != null) {
            this.onLocationChanged(curLocation);
        }

        mLocationClient.requestLocationUpdates(mLocationRequest, this);
    }

    @Override
    public void onDisconnected()
    {
        Log.w("", "TALocationClient disconnected");
    }

    /**
     * test if a gps or network location provider is enabled
     */
    public static boolean isGPSProvidersAvailable(final Context aContext) {

        boolean isGpsAvailable = true;

        try {
            LocationManager locationManager = (LocationManager) aContext.getSystemService(Context.LOCATION_SERVICE);
            List<String> locationProviders = locationManager.getProviders(true);
            boolean isGPSOnDevice = false;
            for (String gpsDevices : locationProviders) {
                // Matching is case-insensitive, and one enabled GPS or network provider is enough
                // for true.
                if (gpsDevices.equalsIgnoreCase(LocationManager.GPS_PROVIDER) || gpsDevices.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)) {
                    isGPSOnDevice = true;
                    break;
                }
            }
            isGpsAvailable = isGPSOnDevice;

        } catch (Exception e){
            // Any exception while querying providers makes the result false.
            isGpsAvailable =  false; // noGPS Supplied.
            e.printStackTrace();
        }
        return isGpsAvailable;
    }


    /**
     * test if the device has location hardware
     */
    public static boolean isGPSProvidersOnDevice(final Context aContext) {
        // Checks only for the hardware feature, not whether any provider is enabled.
        return aContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION);
    }

    /**
     * Null until the first setHeading call, so getHeading returns null before then; afterwards it
     * always holds a multiple of 20 degrees.
     */
    private Integer mHeading;

    /**
     * Declination in degrees from the last non-null fix; starts at 0, leaving headings uncorrected
     * until a fix arrives.
     */
    private double mHeadingMagneticVariation;

    /**
     * Set current device heading
     * @param magneticHeading
     * @return true if the device's heading has changed
     */
    public boolean setHeading(final float magneticHeading) {
        // round these for consistency and to reduce the number of refreshes
        final int heading = (int) ((magneticHeading + mHeadingMagneticVariation) / 20.0) * 20;
        // The stored value is (int)((heading + declination) / 20) * 20, truncated toward zero. For
        // example, 47 with declination 5.5 gives 52.5 / 20 = 2.625, so 40, and -15 with no
        // declination gives 0. The null check makes the first call always report a change.
        if (mHeading == null || heading != mHeading) {
            mHeading = heading;
            return true;
        } else {
            return false;
        }
    }

    public Integer getHeading() {
        return mHeading;
    }

    private void setMagneticVariation(final Location currLocation) {

        long time = currLocation.getTime();
        // GeomagneticField needs a date because its model changes over time, so a zero timestamp
        // cannot be passed through.
        if (time == 0) {
            // fall back to the current time when the location has no timestamp
            time = System.currentTimeMillis();
        }

        // Latitude, longitude and altitude are narrowed to float as the GeomagneticField
        // constructor requires.
        GeomagneticField geomagneticField = new GeomagneticField((float)currLocation.getLatitude(), (float)currLocation.getLongitude(), (float)currLocation.getAltitude(), time);
        mHeadingMagneticVariation = geomagneticField.getDeclination();
    }
}
