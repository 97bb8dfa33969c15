package com.fendario.android.lib.cityguide.meta;

import android.content.res.Resources;

import com.fendario.android.lib.cityguide.R;

/**
 * Texts that screens pick by index.
 */
public class StringsArrays {

    /**
     * Any meal, breakfast, lunch, dinner, coffee and tea, dessert and snacks.
     */
    public static String[] getMealTypes(Resources res) {
        // Screens index this array, so entry 0 is "any meal" and the rest follow the order given
        // above.
        return res.getStringArray(R.array.meal_types);
    }

    /**
     * Tour durations by a tour's duration code (0 unused).
     */
    public static String[] getTourDuration(Resources res) {
        // Indexed directly by duration code, so entry 0 only fills the slot.
        return res.getStringArray(R.array.tour_durations);
    }
}
