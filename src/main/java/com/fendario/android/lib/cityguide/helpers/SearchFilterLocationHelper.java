/*
 * Picks the area a search covers and the name to show for a chosen home base, both read from the
 * shared search context. Each call looks only at what the context and its filter hold at that
 * moment.
 */
package com.fendario.android.lib.cityguide.helpers;

import com.fendario.android.lib.cityguide.io.SearchFilterIO;
import com.fendario.android.lib.cityguide.map.ILocationObject;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;
import com.fendario.android.lib.cityguide.models.MUserPointOfInterest;
import com.fendario.android.lib.cityguide.services.thrift.gen.SortType;

/**
 * Where the current search looks: 1 nearby, 2 the whole city, 3 the map view, 4 a neighbourhood,
 * 5 near the home base.
 */
public class SearchFilterLocationHelper {

    /**
     * The checks run in priority order, so a neighbourhood beats a home base, and a home base
     * beats BEST_FIT sorting. For example, a filter with both a neighbourhood and a home base
     * gives 4.
     */
    public static int getSearchFilterLocationType(SearchContextHelper searchContext) {
        SearchFilterIO searchFilter = searchContext.mSearchFilter;
        if (searchFilter.mNeighbourhood != null) {
            return 4;
        }
        if (searchContext.mUserSelectedHomeBase != null) {
            return 5;
        }
        if (searchFilter.sortDescriptor.type == SortType.BEST_FIT) {
            return 1;
        }
        // Only the maximum latitude is tested as the sign of a map box; clearBounds unsets it
        // together with the other three bounds.
        return searchFilter.isSetMaxLat() ? 3 : 2;
    }

    /**
     * A home base of any other kind, or none at all, gives null, since instanceof is false for
     * null.
     */
    public static String getHomeBaseName(SearchContextHelper searchContext) {
        ILocationObject homeBase = searchContext.mUserSelectedHomeBase;
        if (homeBase instanceof MPointOfInterest) {
            return ((MPointOfInterest) homeBase).name;
        }
        return homeBase instanceof MUserPointOfInterest ? ((MUserPointOfInterest) homeBase).name : null;
    }
}
