package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a point of interest to a bookable experience (a ticket, tour or table booking).
 */
@DatabaseTable(tableName = "PointOfInterestsBookableExperiences")
public class MPointOfInterestBookableExperience extends Model<MPointOfInterestBookableExperience, Integer> {
    private static final long serialVersionUID = 1L;

    @DatabaseField
    public int pointOfInterestServerId;
    @DatabaseField
    public int bookableId;

    /**
     * Saves the link unless the same one is already stored.
     */
    public void savePointOfInterestBookableExperienceIfNotExist() {
        try {
            QueryBuilder<MPointOfInterestBookableExperience, Integer> queryBuilder = queryBuilder();
            Where<MPointOfInterestBookableExperience, Integer> where = queryBuilder.where();
            where.and(where.eq("pointOfInterestServerId", pointOfInterestServerId), where.eq("bookableId", bookableId));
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
    protected Class<MPointOfInterestBookableExperience> getModelClass() {
        return MPointOfInterestBookableExperience.class;
    }

    @Override
    protected MPointOfInterestBookableExperience getInstance() {
        return this;
    }
}
