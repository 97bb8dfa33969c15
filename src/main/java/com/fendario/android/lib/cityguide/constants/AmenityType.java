package com.fendario.android.lib.cityguide.constants;

import android.content.Context;

import com.fendario.android.lib.cityguide.R;

/**
 * An {@link AmenityType} is defined by a {@link #mKey}, a {@link #mNameLocalizedResId} and a {@link #mDrawableResId}.
 *
 * Given an amenity's key, the following methods can be used to retrieve useful
 * associated information:
 * {@link #getLocalizedName(Context, String)}
 * {@link #getDrawable(String)}
 */
public enum AmenityType {

    /**
     * Keys must stay unique across constants: the static lookups scan values() in declaration
     * order and stop at the first key match, so a duplicated key would hide every later constant.
     */
    FREE_BREAKFAST("free_breakfast",R.string.amenity_tooltip_yes_free_breakfast_fffffb7e,R.drawable.icon_hotel_amenity_free_breakfast),
    BAR_LOUNGE("bar_lounge",R.string.bar_lounge_f4,R.drawable.icon_hotel_amenity_bar_lounge),
    SUITES("suites",R.string.ur_question_prompt_168,R.drawable.icon_hotel_amenity_suites),
    SHUTTLE_SERVICE("shuttle",R.string.TOPCONCEPT_shuttle_bus_service,R.drawable.icon_hotel_amenity_shuttle),
    PETS_ALLOWED("pets_allowed",R.string.amenity_tooltip_yes_pets_allowed_fffffb7e,R.drawable.icon_hotel_amenity_pets_allowed),
    WHEELCHAIR_ACCESS("wheelchair_access",R.string.ur_question_prompt_536,R.drawable.icon_hotel_amenity_wheelchair_accessibility),
    BUSINESS_SERVICES("business_services",R.string.amenity_tooltip_yes_business_services_fffffb7e,R.drawable.icon_hotel_amenity_business_services),
    FITNESS_CENTER("fitness_center",R.string.amenity_tooltip_yes_fitness_center_fffffb7e,R.drawable.icon_hotel_amenity_fitness_center),
    FREE_INTERNET("free_internet",R.string.amenity_tooltip_yes_free_internet_fffffb7e,R.drawable.icon_hotel_amenity_free_highspeed_internet),
    FREE_PARKING("free_parking",R.string.amenity_tooltip_yes_parking_fffffb7e,R.drawable.icon_hotel_amenity_free_parking),
    KITCHENETTE("kitchenette",R.string.Kitchenette_f4,R.drawable.icon_hotel_amenity_kitchenette),
    SWIMMING_POOL("swimming_pool",R.string.amenity_tooltip_yes_pool_fffffb7e,R.drawable.icon_hotel_amenity_swimming_pool),
    ROOM_SERVICE("room_service",R.string.amenity_tooltip_yes_room_service_fffffb7e,R.drawable.icon_hotel_amenity_room_service),
    RESTAURANT("restaurant",R.string.amenity_tooltip_yes_restaurant_fffffb7e,R.drawable.icon_hotel_amenity_restaurant),
    KIDS_ACTIVITIES("kids_activities",R.string.amenity_tooltip_yes_kids_activities_fffffb7e,R.drawable.icon_hotel_amenity_kids_activities),
    BEACH("beach",R.string.attractionType_name_52,R.drawable.icon_hotel_amenity_beach),
    BEVERAGE_SELECTION("beverage_selection",R.string.ur_question_prompt_15fc,R.drawable.icon_hotel_amenity_beverage_selection),
    SKI_IN_SKI_OUT("ski_in_ski_out",R.string.Style_Ski_In_Out_1db4,R.drawable.icon_hotel_amenity_ski),
    SPA("spa",R.string.ur_question_prompt_15fb,R.drawable.icon_hotel_amenity_spa),
    AIRPORT_TRANSPORTATION("airport_transportation",R.string.ur_question_prompt__15fb,R.drawable.icon_hotel_amenity_airport_transportation),
    CASINO("casino",R.string.Style_Casino_1db4,R.drawable.icon_hotel_amenity_casino);

    /**
     * The key is matched case-sensitively with equals(), so it must be spelled exactly as the
     * incoming amenity strings are.
     */
    private String mKey;
    private int mNameLocalizedResId;
    private int mDrawableResId;

    AmenityType(String key,int nameLocalizedResId, int drawableResId){
        this.mKey = key;
        this.mNameLocalizedResId = nameLocalizedResId;
        this.mDrawableResId = drawableResId;
    }

    /**
     * The string is resolved against the given context on every call, so the name follows that
     * context's current locale.
     */
    public String getLocalizedName(Context context) {
        return context.getString(mNameLocalizedResId);
    }

    public int getDrawable() {
        return mDrawableResId;
    }

    public String getKey(){
        return mKey;
    }

    /**
     * Return the localized name of the amenity type with the given key.
     *
     * @param context the context used to resolve the string resource.
     * @param amenityName the key of a hotel's amenity type.
     * @return the localized name of the matching {@link AmenityType}, or null if none matches.
     */
    public static String getLocalizedName(Context context, String amenityName){
        // A null key or an unknown key both leave this null, so callers must handle a missing
        // name.
        String name = null;
        if (amenityName != null){
            // This is a linear scan over all constants, and the first match wins.
            for (AmenityType amenityType : AmenityType.values()){
                if(amenityName.equals(amenityType.getKey())){
                    name = amenityType.getLocalizedName(context);
                    break;
                }
            }
        }
        return name;
    }

    /**
     * Return the drawable resource id of the amenity type with the given key.
     *
     * @param amenityName the key of a hotel's amenity type.
     * @return the drawable resource id of the matching {@link AmenityType}, or 0 if none matches.
     */
    public static int getDrawable(String amenityName){
        // Zero doubles as "not found". Android never hands out 0 as a resource id, so callers can
        // test for it before using the id.
        int drawableId = 0;
        if (amenityName != null){
            for (AmenityType amenityType : AmenityType.values()){
                if(amenityName.equals(amenityType.getKey())){
                    drawableId = amenityType.getDrawable();
                    break;
                }
            }
        }
        return drawableId;
    }

    /**
     * Returns true if this {@link AmenityType} contains the specified amenityKey.
     *
     * @param amenityKey The amenity key to check for.
     * @return true if this {@link AmenityType} contains the specified amenityKey.
     */
    public static boolean containsKey(String amenityKey) {
        // A null key returns false without scanning.
        boolean containsKey = false;
        if (amenityKey != null) {
            for (AmenityType amenityType : AmenityType.values()) {
                if (amenityKey.equals(amenityType.getKey())) {
                    containsKey = true;
                    break;
                }
            }
        }

        return containsKey;
    }

}
