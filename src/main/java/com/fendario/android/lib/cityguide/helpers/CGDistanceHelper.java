/*
 * Measures the distance from the last known device location to a POI, through the inherited
 * getDistanceBetween, and groups it into coarse metre ranges for labels. Returns -1 or an empty
 * label when the distance cannot be found.
 */
package com.fendario.android.lib.cityguide.helpers;

import android.content.Context;
import android.location.Location;

import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;
import com.fendario.android.lib.common.helpers.DistanceHelper;

public class CGDistanceHelper extends DistanceHelper {
    /**
     * Bucket width, in metres, used above 500 m.
     */
    private static final int LARGE_BUCKET_SIZE = 500;
    /**
     * Bucket width, in metres, used from 0 to 500 m.
     */
    private static final int SMALL_BUCKET_SIZE = 50;

    public CGDistanceHelper(Context context) {
        super(context);
    }

    /**
     * Returns whole metres, truncated from getDistanceBetween. Returns -1 when there is no last
     * fix, the POI or a coordinate is null, or the call throws.
     */
    public static int getDistanceBetweenCurrentLocationAndPOI(MPointOfInterest poi) {
        int distMtr = -1;
        try {
            CGContext cgContext = CGContext.getInstance();
            Location currentLocation = cgContext.mLocationListener.getLastKnownLocation();
            if (currentLocation != null && poi != null && poi.latitude != null && poi.longitude != null) {
                distMtr = (int) getDistanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(), poi.latitude, poi.longitude);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return distMtr;
    }

    /**
     * Example: 1234 m gives bucket 3 of 500, "1000-1500"; 120 m gives "100-150". Exactly 500 m
     * goes to the small branch as "500-550", and exactly 30000 m gives "30000-30500". A distance
     * of -1 matches no branch and returns "".
     */
    public static String getDistanceBucketLabel(MPointOfInterest poi) {
        String bucketLabel = "";
        int distanceMeter = getDistanceBetweenCurrentLocationAndPOI(poi);
        if (distanceMeter > 30000) {
            bucketLabel = ">30000";
        } else if (distanceMeter > LARGE_BUCKET_SIZE) {
            int bucketNumber = (distanceMeter / LARGE_BUCKET_SIZE) + 1;
            int lb = (bucketNumber - 1) * LARGE_BUCKET_SIZE;
            int ub = bucketNumber * LARGE_BUCKET_SIZE;
            bucketLabel = lb + "-" + ub;
        } else if (distanceMeter >= 0) {
            int bucketNumber = (distanceMeter / SMALL_BUCKET_SIZE) + 1;
            int lb = (bucketNumber - 1) * SMALL_BUCKET_SIZE;
            int ub = bucketNumber * SMALL_BUCKET_SIZE;
            bucketLabel = lb + "-" + ub;
        }
        return bucketLabel;
    }

}
