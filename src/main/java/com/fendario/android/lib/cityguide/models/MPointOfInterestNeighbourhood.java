package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a point of interest to the neighbourhood it lies in.
 */
@DatabaseTable(tableName = "PointOfInterestsNeighbourhoods")
public class MPointOfInterestNeighbourhood extends Model<MPointOfInterestNeighbourhood, Integer> {
    private static final long serialVersionUID = 1L;

    @DatabaseField
    public int pointOfInterestServerId;
    @DatabaseField
    public int neighbourhoodId;

    /**
     * Saves the link unless the same one is already stored.
     */
    public void savePointOfInterestNeighbourhoodIfNotExist() {
        try {
            QueryBuilder<MPointOfInterestNeighbourhood, Integer> queryBuilder = queryBuilder();
            Where<MPointOfInterestNeighbourhood, Integer> where = queryBuilder.where();
            where.and(where.eq("pointOfInterestServerId", pointOfInterestServerId), where.eq("neighbourhoodId", neighbourhoodId));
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
    protected Class<MPointOfInterestNeighbourhood> getModelClass() {
        return MPointOfInterestNeighbourhood.class;
    }

    @Override
    protected MPointOfInterestNeighbourhood getInstance() {
        return this;
    }
}
