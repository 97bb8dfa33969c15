package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a restaurant to one of its cuisines.
 */
@DatabaseTable(tableName = "PointOfInterestsCuisines")
public class MRestaurantCuisine extends MPointOfInterestLink<MRestaurantCuisine> {
    private static final long serialVersionUID = 1L;

    @DatabaseField
    public int pointOfInterestServerId;
    @DatabaseField
    public int cuisineId;

    /**
     * Saves the link unless the same one is already stored.
     */
    public void saveRestaurantCuisineIfNotExist() {
        // The string must match the cuisineId column name, because the duplicate check queries by
        // it. The rows live in the point-of-interest cuisine table.
        saveLinkIfNotExist(pointOfInterestServerId, "cuisineId", cuisineId);
    }

    @Override
    protected Class<MRestaurantCuisine> getModelClass() {
        return MRestaurantCuisine.class;
    }

    @Override
    protected MRestaurantCuisine getInstance() {
        // The base class acts on the row returned here, so it must be this object.
        return this;
    }
}
