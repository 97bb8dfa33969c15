/*
 * Tests seed user rows through the model classes, then have DatabaseHelper copy the bundled
 * database in and replay user data into it, or migrate a version 8 file. Afterwards each test
 * points app.mDatabaseHelper at the resulting file with getCityGuideDbConnection so that model
 * queries read from it. The tests share CGContext's singleton state: the current database name,
 * the storage manager and the open connection.
 */
package com.fendario.android.lib.cityguide.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.fendario.android.lib.cityguide.CGApplication;
import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.models.MBookmark;
import com.fendario.android.lib.cityguide.models.MCheckIn;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;
import com.fendario.android.lib.cityguide.models.MRecent;
import com.fendario.android.lib.cityguide.models.MShare;
import com.fendario.android.lib.cityguide.models.MUserPointOfInterest;
import com.fendario.android.lib.cityguide.models.MUserReview;
import com.fendario.android.lib.cityguide.services.thrift.gen.ReviewStatusType;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Keeping the user's data across a new content database, and the version 8 migration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CGApplication.class)
public class DatabaseHelperTest {

    /**
     * Seeds one bookmark, one recent place, one draft review and one check-in, then checks each of
     * them is still there after the import.
     */
    @Test
    public void userDataSurvivesReplayIntoANewDatabase() throws Exception {
        CGContext app = CGContext.getInstance();
        MBookmark bookmark = new MBookmark();
        bookmark.bookmarkEntityType = 1;
        bookmark.bookmarkEntityTypeId = 10001;
        // Besides the bookmark, this leaves a pending share of type 2, which is counted again
        // after the import.
        bookmark.saveAndShareIfNotExist(2);
        MRecent.logRecentData(1, 10004, 7);
        MUserReview review = new MUserReview();
        review.entityTypeId = 10003;
        review.status = ReviewStatusType.DRAFT.getValue();
        review.title = "Real pasta";
        review.save();
        MCheckIn checkIn = new MCheckIn();
        checkIn.entityType = 1585167L;
        checkIn.entityId = 30002;
        checkIn.date = "2013-06-20 18:00:00";
        checkIn.comment = "Windy at the top";
        checkIn.save();

        // Passing false asks for a partial dump; the returned list holds one entry for each table
        // dumped.
        List<String> partialDump = DatabaseHelper.dumpUserDataFromMainDatabaseToFile(false);
        assertEquals(3, partialDump.size()); // Bookmarks, Recents, UserReviews; no Shares or CheckIns

        String oldName = app.getCityGuideDbName();
        File oldFile = app.mStorageManager.getDatabasePath(app.mContext, oldName);
        // Copies the bundled database in under a new name, replays the user data into it and
        // deletes the old file, as the three checks that follow show.
        DatabaseHelper.importDBFromAssetAndMergeDataFromOldDB(app.mContext);
        String newName = app.getCityGuideDbName();
        assertNotEquals(oldName, newName);
        assertFalse(oldFile.exists());
        // The connection still points at the deleted old file, so without reopening on the new
        // file the model queries below would not read the replayed data.
        app.mDatabaseHelper = app.getCityGuideDbConnection(app.mStorageManager.getDatabasePath(app.mContext, newName), newName);

        assertEquals(1, new MBookmark().countOf());
        assertEquals(1, MShare.countPendingByShareEntityType(2));
        assertEquals(10004, MRecent.getHaveBeenThereByLocation(3).get(0).pointOfInterestServerId);
        assertEquals(1, MUserReview.countOf(ReviewStatusType.DRAFT.getValue()));
        assertEquals("Windy at the top", MCheckIn.getById(checkIn.checkInId).comment);
        // Eight points of interest of type 2 come from the bundled content, so the new file's own
        // content is in place next to the replayed user rows.
        assertEquals(8, MPointOfInterest.countOf(2L));
    }

    @Test
    public void aFailedReplayKeepsTheOldDatabase() throws Exception {
        CGContext app = CGContext.getInstance();
        MBookmark bookmark = new MBookmark();
        bookmark.bookmarkEntityType = 1;
        bookmark.bookmarkEntityTypeId = 10001;
        bookmark.saveAndShareIfNotExist(2);
        String oldName = app.getCityGuideDbName();
        File oldFile = app.mStorageManager.getDatabasePath(app.mContext, oldName);
        // an older database whose Bookmarks have a column the bundled one lacks: its rows can't be replayed
        SQLiteDatabase db = SQLiteDatabase.openDatabase(oldFile.getAbsolutePath(), null, 0);
        db.execSQL("ALTER TABLE Bookmarks ADD COLUMN note TEXT");
        db.close();

        // Replaying the altered Bookmarks rows fails, so the import must leave the current name
        // and file untouched.
        DatabaseHelper.importDBFromAssetAndMergeDataFromOldDB(app.mContext);

        assertEquals(oldName, app.getCityGuideDbName());
        assertTrue(oldFile.exists());
        // Reopening on the old file shows the bookmark seeded before the failed import is still
        // readable.
        app.mDatabaseHelper = app.getCityGuideDbConnection(oldFile, oldName);
        assertEquals(1, new MBookmark().countOf());
    }

    @Test
    public void migrationFromVersion8MovesCustomPlacesToTheirTable() {
        CGContext app = CGContext.getInstance();
        File file = app.mStorageManager.getDatabasePath(app.mContext, "version8.sqlite");
        // importDbFromAssets copies the named asset to the given file and reports true when the
        // copy succeeded.
        assertTrue(DatabaseHelper.importDbFromAssets(app.mContext, file, "version8.sqlite"));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, 0);
        // With the table dropped, UserPointOfInterests exists after the migration only if the
        // migration itself creates it and fills it.
        db.execSQL("DROP TABLE UserPointOfInterests");
        // The address row is linked to the custom place through locationDetailId 90001, and its
        // address should end up on the migrated place.
        db.execSQL("INSERT INTO LocationDetails (locationDetailId, address) VALUES (?, ?)", new Object[] { 90001, "12 Pier Road" });
        db.execSQL("INSERT INTO PointOfInterests (pointOfInterestId, pointOfInterestServerId, name, pointOfInterestType,"
                + " locationDetailId, latitude, longitude) VALUES (?, ?, ?, ?, ?, ?, ?)",
                new Object[] { 5000, 777, "Our boat", 131072, 90001, 41.835, -31.27 });
        // setVersion writes SQLite's user_version, so the migration sees this file as version 8.
        db.setVersion(8);
        db.close();

        // Migrates the file from version 8 to version 9.
        DatabaseHelper.checkForDatabaseMigrationIssue(file, 8, 9);

        app.mDatabaseHelper = app.getCityGuideDbConnection(file, "version8.sqlite");
        // Only the single custom row is moved, and its local id, name, joined address, server id
        // and latitude all carry over.
        assertEquals(1, new MUserPointOfInterest().countOf());
        MUserPointOfInterest place = MUserPointOfInterest.getById(5000);
        assertEquals("Our boat", place.name);
        assertEquals("12 Pier Road", place.address);
        assertEquals(777, place.pointOfInterestServerId);
        assertEquals(41.835, place.latitude, 1e-9);
    }
}
