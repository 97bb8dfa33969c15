/*
 * Checks the state that application start leaves in the shared CGContext. That state covers the
 * config values, the city id taken from the mapping, the unpacked bundled database, and the
 * per-category counts in CityStats. Those counts are recomputed here from the raw tables and must
 * match. A second test checks that an id lookup with no mapping entry gives 0.
 */
package com.fendario.android.lib.cityguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.fendario.android.lib.cityguide.helpers.DatabaseHelper;
import com.fendario.android.lib.common.utils.CityIDHelper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CGApplication.class)
public class CGApplicationTest {

    @Test
    public void firstStartReadsConfigImportsBundledDatabaseAndCountsTheCity() {
        CGContext appContext = CGContext.getInstance();
        // The singleton must hold this run's Robolectric application, so all the state asserted
        // below comes from this start.
        assertSame(RuntimeEnvironment.getApplication(), appContext.getContext());

        // config.properties and the city mapping it names
        assertEquals("Valmora", appContext.mCityName);
        assertEquals(1001, appContext.mCityGuideEverytrailId);
        assertEquals(9, appContext.mAppDatabaseVersion);
        assertTrue(appContext.mConfig.getProperty("API_THRIFT_URL").startsWith("http://127.0.0.1:"));

        // the gzip asset was unpacked into a database file of its own, now the current one
        String dbName = appContext.getCityGuideDbName();
        // The current database name must differ from the config's DB_NAME.
        assertNotEquals(appContext.mConfig.getProperty("DB_NAME"), dbName);
        File dbFile = appContext.mStorageManager.getDatabasePath(appContext.mContext, dbName);
        // The version is read from the database file itself, not from the config, and must equal
        // the app database version asserted above.
        assertEquals(Integer.valueOf(9), DatabaseHelper.getDatabaseVersion(dbFile));

        // the counts, tallied here row by row
        SQLiteDatabase db = appContext.mDatabaseHelper.mSqliteDatabase;
        // One row can carry several type bits, so each bit is tested on its own, and one place may
        // count in more than one category.
        int restaurants = 0, hotels = 0, attractions = 0, nightlife = 0, bnbs = 0;
        Cursor cursor = db.rawQuery("SELECT pointOfInterestType FROM PointOfInterests", null);
        while (cursor.moveToNext()) {
            long type = cursor.getLong(0);
            restaurants += (type & 2) != 0 ? 1 : 0;
            hotels += (type & 1) != 0 ? 1 : 0;
            attractions += (type & 4) != 0 ? 1 : 0;
            nightlife += (type & 8192) != 0 ? 1 : 0;
            bnbs += (type & 0x80000) != 0 ? 1 : 0;
        }
        cursor.close();
        CityStats stats = appContext.mCityStats;
        // Requiring every count to be above zero keeps the equality checks below from passing on
        // an empty table.
        assertTrue(restaurants > 0 && hotels > 0 && attractions > 0 && nightlife > 0 && bnbs > 0);
        assertEquals(restaurants, stats.numRestaurants);
        assertEquals(hotels, stats.numHotels);
        assertEquals(attractions, stats.numAttractions);
        assertEquals(nightlife, stats.numNightlife);
        assertEquals(bnbs, stats.numBnbs);
        assertEquals(DatabaseUtils.queryNumEntries(db, "Tours"), stats.numSelfGuidedTours);
        assertEquals(DatabaseUtils.queryNumEntries(db, "TransitLines"), stats.numTransitLines);
        assertEquals(DatabaseUtils.queryNumEntries(db, "Atms"), stats.numAtms);
        // No table is tallied for bookable tours, so only a positive count is required.
        assertTrue(stats.numBookableGuidedTours > 0);
    }

    @Test
    public void aCityMissingFromTheMappingHasNoId() {
        // The overload that takes a context also gives 0 for an id with no entry.
        assertEquals(0, CityIDHelper.getEveryTrailID("12345", RuntimeEnvironment.getApplication()));
        // the mapping file is not in the working directory
        assertEquals(0, CityIDHelper.getEveryTrailID("60763"));
    }
}
