package com.fendario.android.lib.cityguide.io;

import com.fendario.android.lib.cityguide.map.ILocationObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of one search, one list per kind; a kind that was not searched stays empty.
 */
public class SearchResultContainerIO {
    /**
     * Every list starts empty rather than null, so callers can iterate or call isEmpty directly.
     */
    public List<ILocationObject> mPlaceResult = new ArrayList<ILocationObject>();
    public List<ILocationObject> mSavedResult = new ArrayList<ILocationObject>();
    public List<ILocationObject> mCheckInResult = new ArrayList<ILocationObject>();
    public List<ILocationObject> mCustomLocationResult = new ArrayList<ILocationObject>();
    public List<ILocationObject> mTransitResult = new ArrayList<ILocationObject>();
    public List<ILocationObject> mAtmResult = new ArrayList<ILocationObject>();
}
