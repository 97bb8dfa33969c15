/*
 * Stores the kinds of tour stop, copied from server TourStopType objects under the server's id.
 * saveIfNotExist looks the id up first and saves only when no row has it, so an existing row's
 * name is never replaced by a later copy.
 */
package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.fendario.android.lib.cityguide.services.thrift.gen.TourStopType;

/**
 * What kind of stop a tour stop is (a sight, a view, a place to eat...).
 */
@DatabaseTable(tableName = "TourStopTypes")
public class MTourStopType extends Model<MTourStopType, Integer> {
    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true)
    public int tourStopTypeId;
    @DatabaseField
    public String name;

    public MTourStopType() {
    }

    /**
     * Copies id and name from the server object, which must not be null.
     */
    public MTourStopType(TourStopType type) {
        tourStopTypeId = type.objId;
        name = type.name;
    }

    public void saveIfNotExist() {
        if (getById(MTourStopType.class, tourStopTypeId) == null) {
            save();
        }
    }

    @Override
    public Integer getPrimaryKeyValue() {
        return tourStopTypeId;
    }

    @Override
    protected Class<MTourStopType> getModelClass() {
        return MTourStopType.class;
    }

    @Override
    protected MTourStopType getInstance() {
        return this;
    }
}
