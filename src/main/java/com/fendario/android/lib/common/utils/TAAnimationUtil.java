/*
 * Starts alpha animations on a view, and each public method ends in fade with a start and an end
 * opacity.
 */
package com.fendario.android.lib.common.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Alpha fades; callers set the view's visibility themselves.
 */
public class TAAnimationUtil {
    /**
     * In milliseconds, and used only by the one-argument fadeout; fadein has no default.
     */
    private static final int DEFAULT_DURATION = 500;

    public static void fadein(View view, int durationMillis) {
        fade(view, 0f, 1f, durationMillis);
    }

    public static void fadeout(View view) {
        fadeout(view, DEFAULT_DURATION);
    }

    public static void fadeout(View view, int durationMillis) {
        fade(view, 1f, 0f, durationMillis);
    }

    private static void fade(View view, float from, float to, int durationMillis) {
        // No fill-after is set, so once the fade ends the view draws at its own alpha again.
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(durationMillis);
        view.startAnimation(animation);
    }
}
