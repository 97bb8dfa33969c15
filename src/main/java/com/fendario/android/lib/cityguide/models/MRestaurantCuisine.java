package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a restaurant to one of its cuisines.
 */
@DatabaseTable(tableName = "PointOfInterestsCuisines")
public class MRestaurantCuisine extends Model<MRestaurantCuisine, Integer> {
    private static final long serialVersionUID = 1L;

    @DatabaseField
    public int pointOfInterestServerId;
    @DatabaseField
    public int cuisineId;

    /**
     * Saves the link unless the same one is already stored.
     */
    public void saveRestaurantCuisineIfNotExist() {
        try {
            QueryBuilder<MRestaurantCuisine, Integer> queryBuilder = queryBuilder();
            Where<MRestaurantCuisine, Integer> where = queryBuilder.where();
            where.and(where.eq("pointOfInterestServerId", pointOfInterestServerId), where.eq("cuisineId", cuisineId));
            if (fetchFirst(queryBuilder.prepare()) == null) {
                save();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Integer getPrimaryKeyValue() {
        return null;
    }

    @Override
    protected Class<MRestaurantCuisine> getModelClass() {
        return MRestaurantCuisine.class;
    }

    @Override
    protected MRestaurantCuisine getInstance() {
        return this;
    }
}
