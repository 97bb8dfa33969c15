/*
 * Converts lengths in dip to pixels for the display the resources describe.
 */
package com.fendario.android.lib.common.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class DrawUtils {

    public static float getPixelsFromDip(float dip, Resources resources) {
        // At a density of 2, 10 dip gives 20 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, resources.getDisplayMetrics());
    }
}
