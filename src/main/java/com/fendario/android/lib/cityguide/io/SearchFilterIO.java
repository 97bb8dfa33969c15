package com.fendario.android.lib.cityguide.io;

import com.fendario.android.lib.cityguide.models.MAmenity;
import com.fendario.android.lib.cityguide.models.MAttractionType;
import com.fendario.android.lib.cityguide.models.MAttractionTypeCategory;
import com.fendario.android.lib.cityguide.models.MCuisine;
import com.fendario.android.lib.cityguide.models.MNeighbourhood;
import com.fendario.android.lib.cityguide.services.thrift.gen.SearchFilter;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * The search the user set up: the server's SearchFilter plus the choices that only the app
 * applies (neighbourhood, cuisines, amenities, attraction types, prices, meal type, open now).
 * searchEntityType holds SearchEntityType bits; objectURI names one place as
 * "<search entity type>_<id>".
 */
public class SearchFilterIO extends SearchFilter {
    private static final long serialVersionUID = 1L;

    /** Places: hotels, restaurants, attractions, sightseeing and self-guided tours, tickets, shopping, nightlife, B&Bs, specialty lodging. */
    public static final long POI_TYPES = 1L | 2L | 4L | 8L | 128L | 2048L | 4096L | 8192L | 524288L | 1048576L;
    /** Map layers beside the places: transit, saves, check-ins, the user's own places, ATMs. */
    public static final long UTILITY_TYPES = 256L | 32768L | 65536L | 131072L | 2097152L;
    /**
     * The lodging kinds among POI_TYPES: hotels, B&Bs and specialty lodging.
     */
    private static final long LODGING_TYPES = 1L | 524288L | 1048576L;

    /** The kind the result list shows first; null for none. */
    public Long prioritySearchEntityType;
    public MNeighbourhood mNeighbourhood;
    public List<MCuisine> mRestaurantCuisines = new ArrayList<MCuisine>();
    /** The names of mRestaurantCuisines, always in step with it. */
    public final List<String> mRestaurantCuisinesName = new AbstractList<String>() {
        @Override
        public String get(int index) {
            return mRestaurantCuisines.get(index).name;
        }

        @Override
        public int size() {
            return mRestaurantCuisines.size();
        }
    };
    public List<PriceRangeIO> mRestaurantPriceRangeSelectionList = new ArrayList<PriceRangeIO>();
    public int mMealType; // MealType bits, 0 for any
    public boolean mIsOpenNow;
    public List<MAmenity> mHotelAmenities = new ArrayList<MAmenity>();
    public List<MAttractionType> mAttractionTypes = new ArrayList<MAttractionType>();
    public List<MAttractionTypeCategory> mAttractionCategories = new ArrayList<MAttractionTypeCategory>();

    public boolean isSearchEntityTypeContains(long type) {
        // True only when every bit of type is set: with searchEntityType 3, type 2 gives true and
        // type 6 gives false. Type 0 always gives true.
        return (searchEntityType & type) == type;
    }

    public boolean isSearchEntityTypeLodging() {
        // Any one lodging bit is enough.
        return (searchEntityType & LODGING_TYPES) != 0;
    }

    public long getSearchEntityTypePOISelected() {
        return searchEntityType & POI_TYPES;
    }

    public long getSearchEntityTypeUtilities() {
        return searchEntityType & UTILITY_TYPES;
    }

    /**
     * How many kinds of places are selected.
     */
    public int getPOISelectedCount() {
        // Each kind of place is one bit, so hotels plus restaurants (1 | 2 = 3) counts 2; utility
        // bits are masked out first.
        return Long.bitCount(getSearchEntityTypePOISelected());
    }

    public boolean isMoreThanOnePOISelected() {
        return getPOISelectedCount() > 1;
    }

    /**
     * Drops the text and every kind-specific choice: cuisines, prices, meal type, open now,
     * amenities, hotel class, attraction types and categories.
     */
    public void clearFilter() {
        unsetText();
        mRestaurantCuisines.clear();
        mRestaurantPriceRangeSelectionList.clear();
        mMealType = 0;
        mIsOpenNow = false;
        mHotelAmenities.clear();
        minHotelClassLevel = 0;
        maxHotelClassLevel = 0;
        mAttractionTypes.clear();
        mAttractionCategories.clear();
        // Prices on the location filter are cleared only when one exists. The neighbourhood, map
        // box and entity types stay as they are.
        if (locationFilter != null) {
            locationFilter.unsetMinPrice();
            locationFilter.unsetMaxPrice();
        }
    }

    /**
     * Drops the map box, so the search covers the whole city again.
     */
    public void clearBounds() {
        unsetMinLat();
        unsetMinLon();
        unsetMaxLat();
        unsetMaxLon();
    }

    public int getLocationIdFromObjectURI() {
        // objectURI must hold '_' with digits after the first one; "2_1234" gives 1234 here and 2
        // below. Anything else throws NumberFormatException.
        return Integer.parseInt(objectURI.substring(objectURI.indexOf('_') + 1));
    }

    public long getSearchEntityTypeFromObjectURI() {
        return Long.parseLong(objectURI.substring(0, objectURI.indexOf('_')));
    }
}
