package com.fendario.android.lib.cityguide.helpers;

import android.location.Location;

import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.services.thrift.gen.DestinationGeographyClass;

import java.util.Properties;

/**
 * The city's box and its centre box, from the app config, and whether the user is inside the city.
 */
public class CityLocationHelper {

    /**
     * The config is read when the class loads, so CGContext must have its config before this class
     * is first used.
     */
    private static final Properties CONFIG = CGContext.getInstance().mConfig;

    public static final double CITY_MAX_LAT = coordinate("CITY_BOUNDS_MAX_LAT");
    public static final double CITY_MAX_LON = coordinate("CITY_BOUNDS_MAX_LON");
    public static final double CITY_MIN_LAT = coordinate("CITY_BOUNDS_MIN_LAT");
    public static final double CITY_MIN_LON = coordinate("CITY_BOUNDS_MIN_LON");

    public static final double CITY_CENTER_MAX_LAT = coordinate("CITY_CENTER_MAX_LAT");
    public static final double CITY_CENTER_MAX_LON = coordinate("CITY_CENTER_MAX_LON");
    public static final double CITY_CENTER_MIN_LAT = coordinate("CITY_CENTER_MIN_LAT");
    public static final double CITY_CENTER_MIN_LON = coordinate("CITY_CENTER_MIN_LON");

    private static double coordinate(String key) {
        // A missing key reads as 0. Text that is not a number throws while the class initialises,
        // which makes the class unusable.
        return Double.parseDouble(CONFIG.getProperty(key, "0"));
    }

    /**
     * True when the last known location lies inside the city box; false without a location.
     */
    public static boolean isUserLocationInCity() {
        Location location = CGContext.getInstance().mLocationListener.getLastKnownLocation();
        // The edges are inclusive: a location exactly on the box border counts as inside.
        return location != null
                && location.getLatitude() <= CITY_MAX_LAT && location.getLatitude() >= CITY_MIN_LAT
                && location.getLongitude() <= CITY_MAX_LON && location.getLongitude() >= CITY_MIN_LON;
    }

    /**
     * The guide's kind of destination (a DestinationGeographyClass value), a city unless the
     * config says otherwise.
     */
    public static int getGeographyClass() {
        String geographyClass = CONFIG.getProperty("GEOGRAPHY_CLASS");
        // When set, the value must be integer text, or parseInt throws.
        return geographyClass != null ? Integer.parseInt(geographyClass) : DestinationGeographyClass.City.getValue();
    }
}
