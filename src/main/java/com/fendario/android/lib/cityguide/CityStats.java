package com.fendario.android.lib.cityguide;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.fendario.android.lib.cityguide.helpers.DatabaseHelper;

/**
 * How much content the city's database holds, by kind; screens hide empty kinds and show
 * rankings as "#n of count".
 */
public class CityStats {

    /**
     * A bit test, so a place counts in every kind whose bit it has. For example, type 3 (1|2)
     * counts as both a hotel and a restaurant.
     */
    private static final String POI_COUNT = "SELECT COUNT(*) FROM PointOfInterests WHERE (pointOfInterestType & ?) != 0";
    /**
     * DISTINCT counts a place once even when it has several bookable experiences.
     */
    private static final String BOOKABLE_POI_COUNT = "SELECT COUNT(DISTINCT p.pointOfInterestServerId) FROM PointOfInterests p"
            + " JOIN PointOfInterestsBookableExperiences b ON b.pointOfInterestServerId = p.pointOfInterestServerId"
            + " WHERE (p.pointOfInterestType & ?) != 0";

    public int numRestaurants;
    public int numHotels;
    public int numAttractions;
    public int numSelfGuidedTours;
    public int numBookableGuidedTours;
    public int numTripIdeas;
    public int numNightlife;
    public int numBnbs;
    public int numSpecialtyLodging;
    public int numTransitLines;
    public int numAtms;

    /**
     * Counts each kind in the database by its point of interest type bits (or its table); null
     * when there is no open database.
     */
    public static CityStats count(DatabaseHelper db) {
        if (db == null || db.mSqliteDatabase == null) {
            return null;
        }
        SQLiteDatabase sqlite = db.mSqliteDatabase;
        CityStats stats = new CityStats();
        // The masks are bound as decimal text.
        stats.numHotels = count(sqlite, POI_COUNT, "1");
        stats.numRestaurants = count(sqlite, POI_COUNT, "2");
        stats.numAttractions = count(sqlite, POI_COUNT, "4");
        stats.numNightlife = count(sqlite, POI_COUNT, "8192");
        // Long.toString gives decimal text, for example 0x80000 gives "524288".
        stats.numBnbs = count(sqlite, POI_COUNT, Long.toString(0x80000L));
        stats.numSpecialtyLodging = count(sqlite, POI_COUNT, Long.toString(0x100000L));
        stats.numBookableGuidedTours = count(sqlite, BOOKABLE_POI_COUNT, "8");
        // The counts without arguments count whole tables.
        stats.numSelfGuidedTours = count(sqlite, "SELECT COUNT(*) FROM Tours");
        stats.numTripIdeas = count(sqlite, "SELECT COUNT(*) FROM TripIdeas");
        stats.numTransitLines = count(sqlite, "SELECT COUNT(*) FROM TransitLines");
        stats.numAtms = count(sqlite, "SELECT COUNT(*) FROM Atms");
        return stats;
    }

    /**
     * 0 when the database lacks the table.
     */
    private static int count(SQLiteDatabase sqlite, String sql, String... args) {
        try {
            // The first column of the first row, narrowed to int.
            return (int) DatabaseUtils.longForQuery(sqlite, sql, args);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
