package com.fendario.android.lib.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtil {

    /** Rounds value half up to the given number of decimal places, e.g. round(1.25, 1) = 1.3. */
    public static double round(double value, int places) {
        // valueOf uses the double's shortest decimal form, so round(1.005, 2) gives 1.01.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }
}
