package com.fendario.android.lib.cityguide.helpers;

import com.fendario.android.lib.cityguide.map.ILocationObject;

import java.util.List;

/**
 * Which extra sections the search list shows: a kind the search asked for that found something.
 */
public class SearchListHelper {

    public static boolean isMetroStationsNeedToBeShown() {
        return isShown(256L, SearchContextHelper.getInstance().mTransitResult);
    }

    public static boolean isAtmsNeedToBeShown() {
        return isShown(2097152L, SearchContextHelper.getInstance().mAtmResult);
    }

    public static boolean isSavesNeedToBeShown() {
        return isShown(32768L, SearchContextHelper.getInstance().mSavedResult);
    }

    public static boolean isCheckInsNeedToBeShown() {
        return isShown(65536L, SearchContextHelper.getInstance().mCheckInResult);
    }

    public static boolean isCustomLocationNeedToBeShown() {
        return isShown(131072L, SearchContextHelper.getInstance().mCustomLocationResult);
    }

    private static boolean isShown(long searchEntityType, List<ILocationObject> result) {
        return SearchContextHelper.getInstance().mSearchFilter.isSearchEntityTypeContains(searchEntityType) && !result.isEmpty();
    }
}
