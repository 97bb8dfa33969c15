/*
 * Decides, for each extra result kind, whether the search list adds a section for it. Each public
 * check pairs one SearchEntityType value with the matching result list of the singleton
 * SearchContextHelper. The answer follows that context's current filter and lists.
 */
package com.fendario.android.lib.cityguide.helpers;

import com.fendario.android.lib.cityguide.map.ILocationObject;
import com.fendario.android.lib.cityguide.services.thrift.gen.SearchEntityType;

import java.util.List;

/**
 * Which extra sections the search list shows: a kind the search asked for that found something.
 */
public class SearchListHelper {

    public static boolean isMetroStationsNeedToBeShown() {
        return isShown(SearchEntityType.TRANSIT.getValue(), SearchContextHelper.getInstance().mTransitResult);
    }

    public static boolean isAtmsNeedToBeShown() {
        return isShown(SearchEntityType.ATM.getValue(), SearchContextHelper.getInstance().mAtmResult);
    }

    public static boolean isSavesNeedToBeShown() {
        return isShown(SearchEntityType.SAVE.getValue(), SearchContextHelper.getInstance().mSavedResult);
    }

    public static boolean isCheckInsNeedToBeShown() {
        return isShown(SearchEntityType.CHECK_IN.getValue(), SearchContextHelper.getInstance().mCheckInResult);
    }

    public static boolean isCustomLocationNeedToBeShown() {
        return isShown(SearchEntityType.CUSTOM_LOCATION.getValue(), SearchContextHelper.getInstance().mCustomLocationResult);
    }

    /**
     * Both conditions must hold. isSearchEntityTypeContains needs every bit of the type in the
     * filter's mask, since it tests (mask & type) == type. The list must also be non-null and
     * non-empty, so a kind that was searched but found nothing gets no section.
     */
    private static boolean isShown(long searchEntityType, List<ILocationObject> result) {
        return SearchContextHelper.getInstance().mSearchFilter.isSearchEntityTypeContains(searchEntityType) && !result.isEmpty();
    }
}
