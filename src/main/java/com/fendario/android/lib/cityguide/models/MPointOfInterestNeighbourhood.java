package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a point of interest to the neighbourhood it lies in.
 */
@DatabaseTable(tableName = "PointOfInterestsNeighbourhoods")
public class MPointOfInterestNeighbourhood extends MPointOfInterestLink<MPointOfInterestNeighbourhood> {
    private static final long serialVersionUID = 1L;

    @DatabaseField
    public int pointOfInterestServerId;
    @DatabaseField
    public int neighbourhoodId;

    /**
     * Saves the link unless the same one is already stored.
     */
    public void savePointOfInterestNeighbourhoodIfNotExist() {
        // The string must match the neighbourhoodId column name, because the duplicate check
        // queries by it. Renaming the field alone would break that lookup.
        saveLinkIfNotExist(pointOfInterestServerId, "neighbourhoodId", neighbourhoodId);
    }

    @Override
    protected Class<MPointOfInterestNeighbourhood> getModelClass() {
        return MPointOfInterestNeighbourhood.class;
    }

    @Override
    protected MPointOfInterestNeighbourhood getInstance() {
        // The base class acts on the row returned here, so it must be this object.
        return this;
    }
}
