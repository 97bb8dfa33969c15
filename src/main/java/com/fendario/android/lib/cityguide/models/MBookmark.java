package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.fendario.android.lib.cityguide.map.ILocationObject;
import com.fendario.android.lib.cityguide.services.thrift.gen.Save;
import com.fendario.android.lib.cityguide.services.thrift.gen.ShareStatusType;
import com.fendario.android.lib.cityguide.services.thrift.gen.ShareType;
import com.fendario.android.lib.cityguide.services.thrift.gen.TourSave;

import java.util.ArrayList;
import java.util.List;

/**
 * Something the user saved ("my saves"), in "Bookmarks": a point of interest
 * (bookmarkEntityType 1, by server id), a tour (2) or a transit stop (3). Saving and unsaving
 * also queue a Share for the server: entity types 2 and 3 for places, 6 and 7 for tours.
 */
@DatabaseTable(tableName = "Bookmarks")
public class MBookmark extends Model<MBookmark, Integer> {
    private static final long serialVersionUID = 1L;

    /**
     * The database assigns the id; the entity type and id below identify the bookmark.
     */
    @DatabaseField(generatedId = true)
    public int bookmarkId;
    @DatabaseField
    public int bookmarkEntityType;
    @DatabaseField
    public int bookmarkEntityTypeId;

    /** Also share the save on Facebook. */
    public boolean mIsFBEnabled;

    public MBookmark() {
    }

    public MBookmark(Save save) {
        // Places are entity type 1, keyed by location id.
        bookmarkEntityType = 1;
        bookmarkEntityTypeId = save.locationId;
    }

    public MBookmark(TourSave save) {
        // Tours are entity type 2.
        bookmarkEntityType = 2;
        bookmarkEntityTypeId = save.tourId;
    }

    private MBookmark findStored() throws Exception {
        QueryBuilder<MBookmark, Integer> queryBuilder = queryBuilder();
        Where<MBookmark, Integer> where = queryBuilder.where();
        where.and(where.eq("bookmarkEntityType", bookmarkEntityType), where.eq("bookmarkEntityTypeId", bookmarkEntityTypeId));
        return fetchFirst(queryBuilder.prepare());
    }

    public void saveIfNotExist() {
        try {
            MBookmark stored = findStored();
            if (stored == null) {
                save();
            } else {
                // Taking the stored id means no duplicate row is saved.
                bookmarkId = stored.bookmarkId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the bookmark and queues its save share (shareEntityType 2 for a place, 6 for a tour).
     */
    public void saveAndShareIfNotExist(int shareEntityType) {
        saveIfNotExist();
        // The share is queued even when the bookmark was already stored.
        queueShares(shareEntityType);
    }

    /**
     * Deletes the bookmark and queues its unsave share (shareEntityType 3 for a place, 7 for a
     * tour).
     */
    public void delete(int shareEntityType) {
        try {
            DeleteBuilder<MBookmark, Integer> deleteBuilder = deleteBuilder();
            Where<MBookmark, Integer> where = deleteBuilder.where();
            where.and(where.eq("bookmarkEntityType", bookmarkEntityType), where.eq("bookmarkEntityTypeId", bookmarkEntityTypeId));
            delete(deleteBuilder.prepare());
            // Queued only after the delete succeeds; an exception skips the share.
            queueShares(shareEntityType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void queueShares(int shareEntityType) {
        // The first share is always queued; the Facebook one only when mIsFBEnabled is set.
        queueShare(shareEntityType, ShareType.TRIPADVISOR);
        if (mIsFBEnabled) {
            queueShare(shareEntityType, ShareType.FACEBOOK);
        }
    }

    private void queueShare(int shareEntityType, ShareType shareType) {
        // The share carries the entity's server id, not bookmarkId.
        MShare.create(shareType, shareEntityType, bookmarkEntityTypeId, ShareStatusType.PENDING)
                .saveOrUpdateMySavesIfExist();
    }

    /**
     * Saves and unsaves not yet sent to the server; -1 when the query fails.
     */
    public static long countPendingSaves() {
        List<MShare> shares = MShare.fetchPendingBookmarks();
        // -1 tells a failed query apart from zero pending saves.
        return shares == null ? -1 : shares.size();
    }

    public static void deleteAll() {
        try {
            MBookmark bookmark = new MBookmark();
            // With no where clause every bookmark is deleted, and no shares are queued.
            bookmark.delete(bookmark.deleteBuilder().prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every saved place, tour and transit stop.
     */
    public static List<ILocationObject> getBookmarkList() {
        List<ILocationObject> saved = new ArrayList<ILocationObject>();
        // The list holds places, then tours, then transit stops.
        saved.addAll(MPointOfInterest.getSavedPlaces());
        saved.addAll(MTour.getSavedTours());
        saved.addAll(MTransitStop.getSavedStations());
        return saved;
    }

    /**
     * The saved things inside bounds {maxLat, maxLon, minLat, minLon}.
     */
    public static List<ILocationObject> getBookmarkList(Double[] bounds) {
        List<ILocationObject> inside = new ArrayList<ILocationObject>();
        for (ILocationObject saved : getBookmarkList()) {
            Double latitude = saved.getLatitude();
            Double longitude = saved.getLongitude();
            // Edges are inclusive, and items without coordinates are left out. Bounds {48.9, 2.5,
            // 48.8, 2.2} keep a point at (48.85, 2.35).
            if (latitude != null && longitude != null && latitude <= bounds[0] && longitude <= bounds[1]
                    && latitude >= bounds[2] && longitude >= bounds[3]) {
                inside.add(saved);
            }
        }
        return inside;
    }

    @Override
    public Integer getPrimaryKeyValue() {
        return bookmarkId;
    }

    @Override
    protected Class<MBookmark> getModelClass() {
        return MBookmark.class;
    }

    @Override
    protected MBookmark getInstance() {
        return this;
    }
}
