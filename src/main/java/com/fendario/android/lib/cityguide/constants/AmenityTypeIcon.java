/*
 * Maps amenity names to hotel amenity drawable resource ids. Each constant holds one drawable id
 * and a set of names filled from its constructor's varargs. Both static lookups scan values() in
 * declaration order, strip accents from the input, and stop at the first constant whose set
 * contains it.
 */
package com.fendario.android.lib.cityguide.constants;

import com.fendario.android.lib.cityguide.R;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public enum AmenityTypeIcon {

    FREE_BREAKFAST(R.drawable.icon_hotel_amenity_free_breakfast,"free_breakfast"),
    BAR_LOUNGE(R.drawable.icon_hotel_amenity_bar_lounge,"bar_lounge"),
    SUITES(R.drawable.icon_hotel_amenity_suites,"suites"),
    SHUTTLE_BUS_SERVICE(R.drawable.icon_hotel_amenity_shuttle,"shuttle"),
    PETS_ALLOWED(R.drawable.icon_hotel_amenity_pets_allowed,"pets_allowed"),
    WHEELCHAIR_ACCESS(R.drawable.icon_hotel_amenity_wheelchair_accessibility,"wheelchair_access"),
    BUSINESS_CENTER(R.drawable.icon_hotel_amenity_business_services,"business_services"),
    /**
     * Holds the same drawable and the same name "business_services" as BUSINESS_CENTER, which is
     * declared earlier, so the lookups stop there first; the returned id is the same either way.
     */
    BUSINESS_CENTER_WITH_INTERNET(R.drawable.icon_hotel_amenity_business_services,"business_services"),
    FITNESS_CENTER(R.drawable.icon_hotel_amenity_fitness_center,"fitness_center"),
    FREE_HIGH_SPEED_INTERNET(R.drawable.icon_hotel_amenity_free_highspeed_internet,"free_internet"),
    FREE_PARKING(R.drawable.icon_hotel_amenity_free_parking,"free_parking"),
    KITCHENETTE(R.drawable.icon_hotel_amenity_kitchenette,"kitchenette"),
    SWIMMING_POOL(R.drawable.icon_hotel_amenity_swimming_pool,"swimming_pool"),
    ROOM_SERVICE(R.drawable.icon_hotel_amenity_room_service,"room_service"),
    RESTAURANT(R.drawable.icon_hotel_amenity_restaurant,"restaurant"),
    KIDS_ACTIVITIES(R.drawable.icon_hotel_amenity_kids_activities,"kids_activities"),
    BEACH(R.drawable.icon_hotel_amenity_beach,"beach"),
    /**
     * Reuses the shuttle drawable, so "airport_transportation" and "shuttle" resolve to the same
     * resource id.
     */
    AIRPORT_TRANSPORTATION(R.drawable.icon_hotel_amenity_shuttle,"airport_transportation"),
    SPA(R.drawable.icon_hotel_amenity_spa,"spa"),
    BEVERAGE_SELECTION(R.drawable.icon_hotel_amenity_beverage_selection,"beverage_selection");

    /**
     * Filled once in the constructor and afterwards only read; contains() is exact and
     * case-sensitive, so "Spa" does not match "spa".
     */
    private final Set<String> mAmenities = new HashSet<String>();
    private int mDrawableResId;

    AmenityTypeIcon(int drawableResId, String... amenities){
        this.mDrawableResId = drawableResId;

        for (String name : amenities)
            mAmenities.add(name);
    }

    /**
     * Returns 0 when no constant matches, including for null, which stripAccents leaves as null
     * and no set contains. Example: "spà" becomes "spa" and returns SPA's drawable.
     */
    public static int getDrawableResId(String amenityName){
        int drawableResId = 0;
        for (AmenityTypeIcon amenityType : AmenityTypeIcon.values()) {
            // Accents are stripped before matching against the known names.
            String amenityNameFormatted = StringUtils.stripAccents(amenityName);
            if (amenityType.mAmenities.contains(amenityNameFormatted)){
                drawableResId = amenityType.mDrawableResId;
                break;
            }
        }
        return drawableResId;
    }

    /**
     * Uses the same scan and accent stripping as getDrawableResId, returning true exactly when
     * that method finds a match instead of falling back to 0.
     */
    public static boolean containsAmenityName(String amenityName) {
        boolean containsAmenityName = false;
        for (AmenityTypeIcon amenityType : AmenityTypeIcon.values()) {
            // Accents are stripped before matching against the known names.
            String amenityNameFormatted = StringUtils.stripAccents(amenityName);
            if (amenityType.mAmenities.contains(amenityNameFormatted)){
                containsAmenityName = true;
                break;
            }
        }

        return containsAmenityName;
    }
}
