/*
 * Maps a numeric rating to one of eleven star drawables in half-point steps, from 0 to 5, in a
 * small or a large size.
 */
package com.fendario.android.lib.common.helpers;

import com.fendario.android.lib.cityguide.R;

public class RatingHelper {
    /**
     * Index i holds the drawable for a rating of i/2, so both arrays need exactly eleven entries
     * in the same order.
     */
    private static final int[] SMALL = {R.drawable.rating_small_00, R.drawable.rating_small_05,
            R.drawable.rating_small_10, R.drawable.rating_small_15, R.drawable.rating_small_20,
            R.drawable.rating_small_25, R.drawable.rating_small_30, R.drawable.rating_small_35,
            R.drawable.rating_small_40, R.drawable.rating_small_45, R.drawable.rating_small_50};
    private static final int[] LARGE = {R.drawable.rating_00, R.drawable.rating_05,
            R.drawable.rating_10, R.drawable.rating_15, R.drawable.rating_20,
            R.drawable.rating_25, R.drawable.rating_30, R.drawable.rating_35,
            R.drawable.rating_40, R.drawable.rating_45, R.drawable.rating_50};

    /**
     * Drawable for a 0-5 rating rounded to the nearest half point, in the small or large size.
     */
    public static int getResourceIdForRating(double rating, boolean small) {
        // The rating is clamped to 0..5 before doubling, so the index stays in 0..10. For example,
        // 3.74 gives 7.48, which rounds to 7; 3.75 gives 7.5, which rounds to 8; 9 is clamped to 5
        // and gives 10.
        int halves = (int) Math.round(Math.max(0, Math.min(5, rating)) * 2);
        return small ? SMALL[halves] : LARGE[halves];
    }
}
