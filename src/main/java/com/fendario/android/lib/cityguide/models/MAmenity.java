/*
 * Maps rows of the Amenities table through the Model base class and offers list helpers: getAll
 * loads every amenity sorted by name, and the two static helpers turn such a list into ids or into
 * display names, keeping its order.
 */
package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.constants.AmenityType;

import java.util.ArrayList;
import java.util.List;

/**
 * A hotel amenity of "Amenities"; its name is an amenity key such as "free_internet".
 */
@DatabaseTable(tableName = "Amenities")
public class MAmenity extends Model<MAmenity, Integer> {
    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true)
    public int amenityId;
    @DatabaseField
    public String name;

    /**
     * All amenities by name.
     */
    public static List<MAmenity> getAll() {
        try {
            MAmenity amenity = new MAmenity();
            QueryBuilder<MAmenity, Integer> queryBuilder = amenity.queryBuilder();
            // Ascending by the stored key in name, not by the localized text shown later.
            queryBuilder.orderBy("name", true);
            return amenity.fetchAll(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<MAmenity>();
    }

    public static List<Integer> getAmenitieIds(List<MAmenity> amenities) {
        List<Integer> ids = new ArrayList<Integer>();
        for (MAmenity amenity : amenities) {
            // Keeps list order and duplicates; an empty input gives an empty list.
            ids.add(amenity.amenityId);
        }
        return ids;
    }

    /** The amenities' names in the app's language. */
    public static List<String> getAmenitieNames(List<MAmenity> amenities) {
        List<String> names = new ArrayList<String>();
        for (MAmenity amenity : amenities) {
            // The key becomes display text through the app-wide context, e.g. a key of
            // "free_internet" turns into its text in the app's language.
            names.add(AmenityType.getLocalizedName(CGContext.getInstance().mContext, amenity.name));
        }
        return names;
    }

    @Override
    public Integer getPrimaryKeyValue() {
        return amenityId;
    }

    @Override
    protected Class<MAmenity> getModelClass() {
        return MAmenity.class;
    }

    @Override
    protected MAmenity getInstance() {
        return this;
    }
}
