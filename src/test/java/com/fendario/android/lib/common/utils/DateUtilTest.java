/*
 * Pins DateUtil.getCycleVersion to week-long cycles counted from 129600000 ms after the epoch,
 * with the default time zone switched for the test and restored afterwards.
 */
package com.fendario.android.lib.common.utils;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

    @Test
    public void cycleStartsADayAndAHalfAfterTheEpochAndLastsAWeek() {
        // the cycle is the same whatever the device's time zone
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // 129600000 ms is 36 hours. For the last assertion, 1000000000000 minus it is
            // 999870400000, and divided by 604800000 ms a week that is 1653.2, so the cycle is
            // 1653.
            long cycleZero = 129600000L;
            long week = 7 * 86400000L;
            assertEquals(0, DateUtil.getCycleVersion(cycleZero));
            assertEquals(0, DateUtil.getCycleVersion(cycleZero + week - 1000));
            assertEquals(1, DateUtil.getCycleVersion(cycleZero + week));
            assertEquals(1653, DateUtil.getCycleVersion(1000000000000L));
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
