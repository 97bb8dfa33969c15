package com.fendario.android.lib.common.helpers;

import android.content.Context;
import android.location.Location;

import java.util.Locale;

/**
 * Formats a distance in metres in the unit chosen in the DISTANCE_UNIT preference: 0 imperial,
 * 1 metric. When the preference was never stored the distance is shown in metric.
 */
public class DistanceHelper {
    private static final double METERS_PER_MILE = 1609.344;
    private static final double FEET_PER_METER = 3.28084;

    private final boolean mMetric;
    private double mDistance;

    public DistanceHelper(Context context) {
        this(context, 0);
    }

    public DistanceHelper(Context context, double distanceMeters) {
        Integer unit = (Integer) PreferenceHelper.get(context, "DISTANCE_UNIT");
        // Any stored value other than 0 counts as metric.
        mMetric = unit == null || unit != 0;
        mDistance = distanceMeters;
    }

    public void setDistance(double distanceMeters) {
        mDistance = distanceMeters;
    }

    /**
     * Metric: metres below 1 km, else kilometres. Imperial: feet below 0.1 mile, else miles.
     */
    public String getFormattedDistance() {
        if (mMetric) {
            if (mDistance < 1000) {
                // Example: 999.6 m shows as "1000 m", because the switch to km uses the unrounded
                // value.
                return String.format(Locale.getDefault(), "%d m", Math.round(mDistance));
            }
            // Example: 1234 m shows as "1.2 km", with the decimal separator of the default locale.
            return String.format(Locale.getDefault(), "%.1f km", mDistance / 1000);
        }
        double miles = mDistance / METERS_PER_MILE;
        // 0.1 mile is about 161 m; for example, 100 m shows as "328 ft".
        if (miles < 0.1) {
            return String.format(Locale.getDefault(), "%d ft", Math.round(mDistance * FEET_PER_METER));
        }
        return String.format(Locale.getDefault(), "%.1f mi", miles);
    }

    /**
     * Distance in metres between two points on the WGS84 ellipsoid.
     */
    public static float getDistanceBetween(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        // distanceBetween writes the distance into the first slot of the array.
        return results[0];
    }
}
