/*
 * Formats distances with DistanceHelper under each stored DISTANCE_UNIT value.
 */
package com.fendario.android.lib.common.helpers;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DistanceHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The unit is written to preferences before the helper is built, so each call sees its own
     * setting.
     */
    private String format(Integer unit, double meters) {
        PreferenceHelper.set(context, "DISTANCE_UNIT", unit);
        DistanceHelper helper = new DistanceHelper(context);
        helper.setDistance(meters);
        return helper.getFormattedDistance();
    }

    @Test
    public void formatsInTheChosenUnit() {
        assertEquals("3.2 km", format(1, 3218.688));
        assertEquals("250 m", format(1, 250));
        // 3218.688 m is exactly 2 miles (2 × 1609.344), and 100 m is about 328.08 ft; unit 0 gives
        // miles and feet, while 1 and null give kilometres and metres.
        assertEquals("2.0 mi", format(0, 3218.688));
        assertEquals("328 ft", format(0, 100));
        assertEquals("3.2 km", format(null, 3218.688));
    }
}
