/*
 * Holds one address string per row, built from either of two server address shapes.
 */
package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.fendario.android.lib.cityguide.services.thrift.gen.Address;

/**
 * A place's street address, in "LocationDetails".
 */
@DatabaseTable(tableName = "LocationDetails")
public class MLocationDetail extends Model<MLocationDetail, Integer> {
    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    public int locationDetailId;
    @DatabaseField
    public String address;

    public MLocationDetail() {
    }

    public MLocationDetail(Address location) {
        address = location.address;
    }

    /**
     * street2 is appended after a comma when it is not empty, so "1 Main St" and "Unit 4" give "1
     * Main St, Unit 4". With street1 null, street2 stands alone. With street2 null or empty, the
     * address is street1, which may be null.
     */
    public MLocationDetail(TADLocation location) {
        address = location.street1;
        if (location.street2 != null && location.street2.length() > 0) {
            address = address == null ? location.street2 : address + ", " + location.street2;
        }
    }

    public static MLocationDetail getById(int locationDetailId) {
        return getById(MLocationDetail.class, locationDetailId);
    }

    @Override
    public Integer getPrimaryKeyValue() {
        return locationDetailId;
    }

    @Override
    protected Class<MLocationDetail> getModelClass() {
        return MLocationDetail.class;
    }

    @Override
    protected MLocationDetail getInstance() {
        return this;
    }
}
