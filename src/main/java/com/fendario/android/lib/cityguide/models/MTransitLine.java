/*
 * Stores one transit line per lineId, which the caller sets since the key is not generated,
 * together with its names, colour text and icon bytes.
 */
package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A transit line of "TransitLines"; icon holds the line's PNG badge. Stops are linked through
 * "TransitStopsLines".
 */
@DatabaseTable(tableName = "TransitLines")
public class MTransitLine extends Model<MTransitLine, Integer> {
    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true)
    public int lineId;
    @DatabaseField
    public String name;
    @DatabaseField
    public String localName;
    @DatabaseField
    public String color;
    /**
     * ORMLite does not choose a type for byte[] by itself; BYTE_ARRAY stores the raw bytes in a
     * blob column.
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    public byte[] icon;

    @Override
    public Integer getPrimaryKeyValue() {
        return lineId;
    }

    @Override
    protected Class<MTransitLine> getModelClass() {
        return MTransitLine.class;
    }

    @Override
    protected MTransitLine getInstance() {
        return this;
    }
}
