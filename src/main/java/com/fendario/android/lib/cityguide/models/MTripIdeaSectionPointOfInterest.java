/*
 * Link rows that place a point of interest at a position inside a trip idea section, with no key
 * of their own. getPointOfInterestServerIds gives one section's ids in position order for
 * MTripIdeaSection; getPointOfInterestsForAllTripIdeas gathers the ids across all sections and
 * loads those points of interest. Both catch and print exceptions and carry on with whatever ids
 * they collected.
 */
package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Places a point of interest in a trip idea section, at position.
 */
@DatabaseTable(tableName = "TripIdeaSectionsPointOfInterests")
public class MTripIdeaSectionPointOfInterest extends Model<MTripIdeaSectionPointOfInterest, Integer> {
    private static final long serialVersionUID = 1L;

    @DatabaseField
    public int tripIdeaSectionId;
    @DatabaseField
    public int pointOfInterestServerId;
    @DatabaseField
    public int position;

    static List<Integer> getPointOfInterestServerIds(int tripIdeaSectionId) {
        List<Integer> ids = new ArrayList<Integer>();
        try {
            MTripIdeaSectionPointOfInterest link = new MTripIdeaSectionPointOfInterest();
            QueryBuilder<MTripIdeaSectionPointOfInterest, Integer> queryBuilder = link.queryBuilder();
            queryBuilder.where().eq("tripIdeaSectionId", tripIdeaSectionId);
            queryBuilder.orderBy("position", true);
            // Ordered by position, so the ids come back in the order they were saved; the list is
            // empty if the query fails.
            for (MTripIdeaSectionPointOfInterest l : link.fetchAll(queryBuilder.prepare())) {
                ids.add(l.pointOfInterestServerId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ids;
    }

    /**
     * Every point of interest that some trip idea suggests, each once.
     */
    public static List<MPointOfInterest> getPointOfInterestsForAllTripIdeas() {
        List<Integer> ids = new ArrayList<Integer>();
        try {
            // DISTINCT keeps each id once even when several sections suggest the same place; raw
            // rows come back as strings, hence Integer.valueOf.
            GenericRawResults<String[]> results = new MTripIdeaSectionPointOfInterest().queryRaw(
                    "SELECT DISTINCT pointOfInterestServerId FROM TripIdeaSectionsPointOfInterests");
            for (String[] row : results) {
                ids.add(Integer.valueOf(row[0]));
            }
            results.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MPointOfInterest.getPointOfInterests(ids, false);
    }

    @Override
    public Integer getPrimaryKeyValue() {
        // The table has no key column, so there is no key value to return.
        return null;
    }

    @Override
    protected Class<MTripIdeaSectionPointOfInterest> getModelClass() {
        return MTripIdeaSectionPointOfInterest.class;
    }

    @Override
    protected MTripIdeaSectionPointOfInterest getInstance() {
        return this;
    }
}
