package com.fendario.android.lib.cityguide.helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.fendario.android.lib.cityguide.CGApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CGApplication.class)
public class CityLocationHelperTest {

    private void deviceAt(double latitude, double longitude) {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
    }

    @Test
    public void userInsideAndOutsideTheCity() {
        assertFalse(CityLocationHelper.isUserLocationInCity());

        deviceAt((CityLocationHelper.CITY_MIN_LAT + CityLocationHelper.CITY_MAX_LAT) / 2,
                (CityLocationHelper.CITY_MIN_LON + CityLocationHelper.CITY_MAX_LON) / 2);
        assertTrue(CityLocationHelper.isUserLocationInCity());

        deviceAt(CityLocationHelper.CITY_MAX_LAT + 1, CityLocationHelper.CITY_MAX_LON);
        assertFalse(CityLocationHelper.isUserLocationInCity());
    }
}
