/*
 * Stores a place's opening hours as rows tied to the point of interest's server id, and reads one
 * place's rows back in the order they were saved.
 */
package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.fendario.android.lib.cityguide.services.thrift.gen.Hours;

import java.util.ArrayList;
import java.util.List;

/**
 * Opening hours of a place: the DayOfWeek bits it applies to, and open and closed as HHMM local
 * times; closed at or before open runs past midnight.
 */
@DatabaseTable(tableName = "Hours")
public class MHours extends Model<MHours, Integer> {
    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    public int hoursId;
    /**
     * The server constructor does not set this field. It must be filled before saving, or
     * getByPointOfInterestServerId will not find the row.
     */
    @DatabaseField
    public int pointOfInterestServerId;
    @DatabaseField
    public int dayOfWeek;
    /**
     * For example, open 1800 with closed 200 means 18:00 until 02:00 the next day.
     */
    @DatabaseField
    public int open;
    @DatabaseField
    public int closed;

    public MHours() {
    }

    public MHours(Hours hours) {
        dayOfWeek = hours.dayOfWeek;
        open = hours.open;
        closed = hours.closed;
    }

    public static List<MHours> getByPointOfInterestServerId(int pointOfInterestServerId) {
        try {
            MHours hours = new MHours();
            QueryBuilder<MHours, Integer> queryBuilder = hours.queryBuilder();
            queryBuilder.where().eq("pointOfInterestServerId", pointOfInterestServerId);
            // Ascending hoursId gives the saved order, and an empty list comes back on failure.
            queryBuilder.orderBy("hoursId", true);
            return hours.fetchAll(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<MHours>();
    }

    @Override
    public Integer getPrimaryKeyValue() {
        return hoursId;
    }

    @Override
    protected Class<MHours> getModelClass() {
        return MHours.class;
    }

    @Override
    protected MHours getInstance() {
        return this;
    }
}
