/*
 * Checks CityLocationHelper.isUserLocationInCity against the city's bounding constants: first with
 * no device location, then with the device at the centre of the box, then just beyond its northern
 * edge.
 */
package com.fendario.android.lib.cityguide.helpers;

import static com.fendario.android.lib.cityguide.activities.ScreenTestSupport.deviceAt;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fendario.android.lib.cityguide.CGApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CGApplication.class)
public class CityLocationHelperTest {

    @Test
    public void userInsideAndOutsideTheCity() {
        // Before deviceAt has placed the device anywhere, the check reports false.
        assertFalse(CityLocationHelper.isUserLocationInCity());

        // The midpoint of each pair of bounds lies strictly inside the box, so it is inside the
        // city whatever the bounds are.
        deviceAt((CityLocationHelper.CITY_MIN_LAT + CityLocationHelper.CITY_MAX_LAT) / 2,
                (CityLocationHelper.CITY_MIN_LON + CityLocationHelper.CITY_MAX_LON) / 2);
        assertTrue(CityLocationHelper.isUserLocationInCity());

        // One degree past CITY_MAX_LAT puts the device outside even though its longitude sits on
        // the eastern bound.
        deviceAt(CityLocationHelper.CITY_MAX_LAT + 1, CityLocationHelper.CITY_MAX_LON);
        assertFalse(CityLocationHelper.isUserLocationInCity());
    }
}
