package com.fendario.android.lib.common.utils;

import android.content.Context;

public class DisplayUtil {

    /** Screen width in pixels in the current orientation. */
    public static int getWidth(Context context) {
        // Read at every call, so a rotation between calls swaps the values.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Screen height in pixels in the current orientation. */
    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
