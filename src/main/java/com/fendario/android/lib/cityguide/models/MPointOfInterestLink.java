package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

/**
 * Base of the tables that link a point of interest to something else (an attraction type, a
 * cuisine, a neighbourhood, a bookable experience). Their rows have no key of their own.
 */
public abstract class MPointOfInterestLink<T> extends Model<T, Integer> {
    private static final long serialVersionUID = 1L;

    /**
     * Saves the link unless the same one is already stored.
     */
    protected void saveLinkIfNotExist(int pointOfInterestServerId, String otherIdColumn, int otherId) {
        try {
            QueryBuilder<T, Integer> queryBuilder = queryBuilder();
            Where<T, Integer> where = queryBuilder.where();
            where.and(where.eq("pointOfInterestServerId", pointOfInterestServerId), where.eq(otherIdColumn, otherId));
            // The row is saved only when no match is found. Any exception from the lookup or the
            // save is printed and swallowed, so the caller cannot tell whether the link was
            // stored.
            if (fetchFirst(queryBuilder.prepare()) == null) {
                save();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Integer getPrimaryKeyValue() {
        // Link rows have no key column, so there is no key value to return.
        return null;
    }
}
