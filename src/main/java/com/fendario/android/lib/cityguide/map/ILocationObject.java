package com.fendario.android.lib.cityguide.map;

/**
 * Anything that lists and maps as a place: points of interest, the user's own places, transit
 * stops, ATMs, tours and trip ideas.
 */
public interface ILocationObject {

    /**
     * Degrees. CGMapMarker unboxes both, so anything put on the map must return non-null values.
     */
    Double getLatitude();

    Double getLongitude();

    /**
     * The place's rank within its kind; null when unranked.
     */
    Integer getRanking();

    /**
     * The search entity type bit that names the kind of this place.
     */
    long getSearchEntityType();

    Integer getPrimaryKeyValue();

    /**
     * "<search entity type>_<primary key>", unique across kinds.
     */
    String getUniqueEntityKey();
}
