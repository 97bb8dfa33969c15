package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links an attraction to one of its attraction types.
 */
@DatabaseTable(tableName = "PointOfInterestsAttractionTypes")
public class MAttractionAttractionType extends Model<MAttractionAttractionType, Integer> {
    private static final long serialVersionUID = 1L;

    @DatabaseField
    public int pointOfInterestServerId;
    @DatabaseField
    public int attractionTypeId;

    /**
     * Saves the link unless the same one is already stored.
     */
    public void saveAttractionAttractionTypeIfNotExist() {
        try {
            QueryBuilder<MAttractionAttractionType, Integer> queryBuilder = queryBuilder();
            Where<MAttractionAttractionType, Integer> where = queryBuilder.where();
            where.and(where.eq("pointOfInterestServerId", pointOfInterestServerId), where.eq("attractionTypeId", attractionTypeId));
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
    protected Class<MAttractionAttractionType> getModelClass() {
        return MAttractionAttractionType.class;
    }

    @Override
    protected MAttractionAttractionType getInstance() {
        return this;
    }
}
