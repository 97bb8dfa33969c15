package com.fendario.android.lib.cityguide.io;

import android.graphics.drawable.Drawable;

/**
 * One row of the map overlay menu: the search entity type it toggles, its title and icon, and
 * the row backgrounds (normal and pressed) that place it in its group.
 */
public class MapOverlayListItemIO {
    /**
     * SearchEntityType bits this row switches in the filter.
     */
    public long mSearchEntityType;
    public String mTitle;
    public Drawable mImage;
    /**
     * Drawable resource ids rather than drawables; the pressed one shows while the row is touched.
     */
    public int mBackgroundResId;
    public int mBackgroundPressedResId;

    public MapOverlayListItemIO(long searchEntityType, String title, Drawable image, int backgroundResId,
            int backgroundPressedResId) {
        mSearchEntityType = searchEntityType;
        mTitle = title;
        mImage = image;
        mBackgroundResId = backgroundResId;
        mBackgroundPressedResId = backgroundPressedResId;
    }
}
