package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a point of interest to a bookable experience (a ticket, tour or table booking).
 */
@DatabaseTable(tableName = "PointOfInterestsBookableExperiences")
public class MPointOfInterestBookableExperience extends MPointOfInterestLink<MPointOfInterestBookableExperience> {
    private static final long serialVersionUID = 1L;

    @DatabaseField
    public int pointOfInterestServerId;
    @DatabaseField
    public int bookableId;

    /**
     * Saves the link unless the same one is already stored.
     */
    public void savePointOfInterestBookableExperienceIfNotExist() {
        // The string must match the bookableId column name, because the duplicate check looks the
        // link up by that name; renaming the field alone would break the check.
        saveLinkIfNotExist(pointOfInterestServerId, "bookableId", bookableId);
    }

    @Override
    protected Class<MPointOfInterestBookableExperience> getModelClass() {
        return MPointOfInterestBookableExperience.class;
    }

    @Override
    protected MPointOfInterestBookableExperience getInstance() {
        // The base class acts on the row returned here, so it must be this object.
        return this;
    }
}
