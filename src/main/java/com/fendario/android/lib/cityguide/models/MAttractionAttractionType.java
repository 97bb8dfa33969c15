package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links an attraction to one of its attraction types.
 */
@DatabaseTable(tableName = "PointOfInterestsAttractionTypes")
public class MAttractionAttractionType extends MPointOfInterestLink<MAttractionAttractionType> {
    private static final long serialVersionUID = 1L;

    /**
     * This is the attraction's server id, not its local row id.
     */
    @DatabaseField
    public int pointOfInterestServerId;
    @DatabaseField
    public int attractionTypeId;

    /**
     * Saves the link unless the same one is already stored.
     */
    public void saveAttractionAttractionTypeIfNotExist() {
        // The point's server id, together with the named column and its value, identifies the
        // link.
        saveLinkIfNotExist(pointOfInterestServerId, "attractionTypeId", attractionTypeId);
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
