/*
 * Stores one latitude and longitude pair per row under a generated id; an MMedia points to its row
 * through coordinateId once saveCoordinate has run.
 */
package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.fendario.android.lib.cityguide.services.thrift.gen.Coordinate;

/**
 * Where a picture was taken.
 */
@DatabaseTable(tableName = "Coordinates")
public class MCoordinate extends Model<MCoordinate, Integer> {
    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 until the database assigns an id on insert.
     */
    @DatabaseField(generatedId = true)
    public int coordinateId;
    @DatabaseField
    public Double latitude;
    @DatabaseField
    public Double longitude;

    public MCoordinate() {
    }

    /**
     * Both values are copied as given; the columns are Double, so a row can hold null.
     */
    public MCoordinate(Coordinate coordinate) {
        latitude = coordinate.latitude;
        longitude = coordinate.longitude;
    }

    @Override
    public Integer getPrimaryKeyValue() {
        return coordinateId;
    }

    @Override
    protected Class<MCoordinate> getModelClass() {
        return MCoordinate.class;
    }

    @Override
    protected MCoordinate getInstance() {
        return this;
    }
}
