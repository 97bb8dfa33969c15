/*
 * Stores the user's check-ins with ORMLite and turns server check-ins into local rows. A
 * downloaded CheckIn goes through the constructor, which works out where it happened and wraps its
 * pictures. It then goes through saveAllOnlyIfNotExists, which writes the row, its pictures and
 * its finished shares unless that server id is already stored. The fetch methods fill the
 * non-column lists mPicturesList and mShares of a loaded row. The static queries serve
 * pending-upload counts and the map list of visited places, and most of them print any exception
 * and fall back to an empty list, null or -1.
 */
package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.fendario.android.lib.cityguide.map.ILocationObject;
import com.fendario.android.lib.cityguide.services.thrift.gen.CheckIn;
import com.fendario.android.lib.cityguide.services.thrift.gen.CheckInPicture;
import com.fendario.android.lib.cityguide.services.thrift.gen.MediaType;
import com.fendario.android.lib.cityguide.services.thrift.gen.ShareStatusType;
import com.fendario.android.lib.cityguide.services.thrift.gen.ShareType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A check-in of the user, in "CheckIns", at a point of interest (entityType 1585167, entityId its
 * server id) or at one of the user's places (entityType 131072, entityId its local id).
 * checkInServerId is 0 before upload and -1 while the upload is under way. Its pictures are
 * Medias of entity type 7; its shares are Shares of entity type 1 (created) and 9 (edited).
 */
@DatabaseTable(tableName = "CheckIns")
public class MCheckIn extends Model<MCheckIn, Integer> {
    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    public int checkInId;
    @DatabaseField
    public int checkInServerId;
    @DatabaseField
    public int tripJournalServerId;
    @DatabaseField
    public long entityType;
    @DatabaseField
    public int entityId;
    @DatabaseField
    public String date; // UTC
    @DatabaseField
    public String comment;
    @DatabaseField
    public Double latitude;
    @DatabaseField
    public Double longitude;

    /**
     * Not a column. It is filled by the server constructor or by fetchPictures, and
     * saveAllOnlyIfNotExists writes its entries.
     */
    public List<MMedia> mPicturesList = new ArrayList<MMedia>();
    /**
     * Not a column, and only fetchShares fills it.
     */
    public List<MShare> mShares = new ArrayList<MShare>();

    public MCheckIn() {
    }

    /**
     * A check-in downloaded from the server, with its pictures (not yet saved).
     */
    public MCheckIn(CheckIn checkIn) {
        checkInServerId = checkIn.objId;
        tripJournalServerId = checkIn.tripJournalId;
        date = checkIn.actionTime;
        comment = checkIn.comment;
        if (checkIn.coordinate != null) {
            latitude = checkIn.coordinate.latitude;
            longitude = checkIn.coordinate.longitude;
        }
        // A positive customLocationId means a user place, whose server id is mapped to the local
        // userPointOfInterestId. For example, customLocationId 42 with no local place of that
        // server id gives entityType 131072 and entityId 0.
        if (checkIn.customLocationId > 0) {
            entityType = 131072L;
            MUserPointOfInterest place = MUserPointOfInterest.getByServerId(checkIn.customLocationId);
            entityId = place != null ? place.userPointOfInterestId : 0;
        } else {
            // Otherwise locationId is kept as the point of interest's server id, which is how
            // getListCheckIns looks it up.
            entityType = 1585167L;
            entityId = checkIn.locationId;
        }
        if (checkIn.pictures != null) {
            for (CheckInPicture picture : checkIn.pictures) {
                // Each server picture becomes an MPicture held as an MMedia, and it stays unsaved
                // until saveAllOnlyIfNotExists.
                mPicturesList.add(new MPicture(picture));
            }
        }
    }

    public static MCheckIn getById(int checkInId) {
        return getById(MCheckIn.class, checkInId);
    }

    /**
     * Saves a downloaded check-in with its pictures and its (already done) shares, unless a
     * check-in with the same server id is stored.
     */
    public void saveAllOnlyIfNotExists(boolean isSharedOnFacebook) {
        try {
            QueryBuilder<MCheckIn, Integer> queryBuilder = queryBuilder();
            queryBuilder.where().eq("checkInServerId", checkInServerId);
            MCheckIn stored = fetchFirst(queryBuilder.prepare());
            // For a server id already stored, only the local checkInId is copied so the caller can
            // refer to that row; pictures and shares are not written again.
            if (stored != null) {
                checkInId = stored.checkInId;
                return;
            }
            // The row is saved before its pictures and shares because they are tied to checkInId,
            // which identifies this row.
            save();
            for (MMedia picture : mPicturesList) {
                picture.save(7, checkInId);
            }
            // The first share type is recorded as done for every newly saved check-in, and the
            // second only when isSharedOnFacebook is true.
            saveDoneShare(ShareType.TRIPADVISOR);
            if (isSharedOnFacebook) {
                saveDoneShare(ShareType.FACEBOOK);
            }
        } catch (Exception e) {
            // An exception part-way leaves whatever was already written in place and is only
            // printed.
            e.printStackTrace();
        }
    }

    /**
     * The share has entity type 1, a created check-in, and is marked SUCCESS rather than PENDING.
     */
    private void saveDoneShare(ShareType shareType) {
        MShare.create(shareType, 1, checkInId, ShareStatusType.SUCCESS).save();
    }

    /**
     * Loads the pictures, each with its upload share (entity type 10) when there is one.
     */
    public void fetchPictures() {
        try {
            MMedia media = new MMedia();
            QueryBuilder<MMedia, Integer> queryBuilder = media.queryBuilder();
            // All three conditions must hold: check-in media, this checkInId, and pictures only.
            Where<MMedia, Integer> where = queryBuilder.where();
            where.and(where.eq("entityType", (short) 7), where.eq("entityTypeId", checkInId),
                    where.eq("mediaType", MediaType.PICTURE.getValue()));
            // Ascending mediaId returns the pictures in the order they were stored.
            queryBuilder.orderBy("mediaId", true);
            mPicturesList = media.fetchAll(queryBuilder.prepare());
            // Each picture costs one more query, and mShare stays null when no share of type 10
            // points to it.
            for (MMedia picture : mPicturesList) {
                MShare share = new MShare();
                QueryBuilder<MShare, Integer> shareQuery = share.queryBuilder();
                shareQuery.where().eq("shareEntityType", 10).and().eq("shareEntityId", picture.mediaId);
                picture.mShare = share.fetchFirst(shareQuery.prepare());
            }
        } catch (Exception e) {
            // On failure, mPicturesList may be the old list or the new one with some mShare fields
            // unset.
            e.printStackTrace();
        }
    }

    public void fetchShares() {
        try {
            MShare share = new MShare();
            QueryBuilder<MShare, Integer> queryBuilder = share.queryBuilder();
            // Matches shares of types 1 and 9 for this checkInId; on failure mShares keeps its
            // previous value.
            Where<MShare, Integer> where = queryBuilder.where();
            where.and(where.eq("shareEntityId", checkInId), where.in("shareEntityType", 1, 9));
            mShares = share.fetchAll(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Check-ins of that entity type not yet on the server.
     */
    public static List<MCheckIn> fetchAllPendingCheckInsByEntityType(long entityType) {
        try {
            MCheckIn checkIn = new MCheckIn();
            QueryBuilder<MCheckIn, Integer> queryBuilder = checkIn.queryBuilder();
            // The condition le 0 covers both 0 (never uploaded) and -1 (upload under way).
            queryBuilder.where().eq("entityType", entityType).and().le("checkInServerId", 0);
            // Ascending checkInId returns them in creation order, and an empty list, not null,
            // comes back on failure.
            queryBuilder.orderBy("checkInId", true);
            return checkIn.fetchAll(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<MCheckIn>();
    }

    /**
     * The latest check-in at an entity; null when there is none.
     */
    static MCheckIn getLatest(long entityType, int entityId) {
        try {
            MCheckIn checkIn = new MCheckIn();
            QueryBuilder<MCheckIn, Integer> queryBuilder = checkIn.queryBuilder();
            queryBuilder.where().eq("entityType", entityType).and().eq("entityId", entityId);
            // Rows are sorted in descending order of the date text, and fetchFirst takes the top
            // one or null.
            queryBuilder.orderBy("date", false);
            return checkIn.fetchFirst(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The checked-in places, newest check-in first, each once with its latest check-in in
     * mRecentCheckIn; only check-ins inside bounds {maxLat, maxLon, minLat, minLon} when given.
     */
    public static List<ILocationObject> getListCheckIns(Double[] bounds) {
        // The list is returned even when a query fails part-way, holding the places added so far.
        List<ILocationObject> places = new ArrayList<ILocationObject>();
        try {
            MCheckIn checkIn = new MCheckIn();
            QueryBuilder<MCheckIn, Integer> queryBuilder = checkIn.queryBuilder();
            if (bounds != null) {
                // bounds[0] is the upper latitude, [1] the upper longitude, [2] the lower latitude
                // and [3] the lower longitude. All four limits are inclusive, and rows with null
                // coordinates match none of them.
                Where<MCheckIn, Integer> where = queryBuilder.where();
                where.and(where.le("latitude", bounds[0]), where.le("longitude", bounds[1]),
                        where.ge("latitude", bounds[2]), where.ge("longitude", bounds[3]));
            }
            // Newest first, so the first check-in met for a place is its latest.
            queryBuilder.orderBy("date", false);
            Set<String> seen = new HashSet<String>();
            for (MCheckIn c : checkIn.fetchAll(queryBuilder.prepare())) {
                // The key looks like "131072_5". Set.add returns false for a place already seen,
                // so older check-ins there are skipped. A place whose lookup returns null still
                // has its key marked.
                if (!seen.add(c.entityType + "_" + c.entityId)) {
                    continue;
                }
                // Entity type 131072 carries a local place id; any other type is treated as a
                // point-of-interest server id.
                if (c.entityType == 131072L) {
                    MUserPointOfInterest place = MUserPointOfInterest.getById(c.entityId);
                    if (place != null) {
                        place.mRecentCheckIn = c;
                        places.add(place);
                    }
                } else {
                    MPointOfInterest poi = MPointOfInterest.getByServerId(c.entityId);
                    if (poi != null) {
                        poi.mRecentCheckIn = c;
                        // Only points of interest get their bookmark loaded here.
                        poi.fetchBookmark();
                        places.add(poi);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return places;
    }

    /**
     * Check-ins not yet uploaded; -1 when the count fails.
     */
    public static long countPendingCheckins() {
        try {
            MCheckIn checkIn = new MCheckIn();
            QueryBuilder<MCheckIn, Integer> queryBuilder = checkIn.queryBuilder();
            // setCountOf turns the query into a COUNT, and le 0 also counts uploads under way.
            queryBuilder.setCountOf(true).where().le("checkInServerId", 0);
            return checkIn.getDao().countOf(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Pending shares (entity types 1, 9, 10) of check-ins already on the server, as
     * MShare.fetchPendingSharesForUpdatedCheckins lists them; -1 when the count fails.
     */
    public static long countPendingUpdatedCheckins() {
        try {
            // The join pairs each share with the check-in whose local id it points to and keeps
            // only check-ins that have a server id. The PENDING status is bound as its numeric
            // value in text.
            GenericRawResults<String[]> results = new MCheckIn().queryRaw(
                    "SELECT COUNT(*) FROM Shares s, CheckIns c WHERE s.shareEntityId = c.checkInId"
                            + " AND s.shareEntityType IN (9, 1, 10) AND c.checkInServerId > 0 AND s.status = ?",
                    String.valueOf(ShareStatusType.PENDING.getValue()));
            // COUNT(*) yields one row whose first column holds the number as text.
            long count = Long.parseLong(results.getFirstResult()[0]);
            results.close();
            return count;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Check-in pictures waiting to be deleted on the server.
     */
    public static long countDeletePhotosForCheckins() {
        // Delegates to the pending-share count for share entity type 4.
        return MShare.countPendingByShareEntityType(4);
    }

    /**
     * Deletes every check-in and its pictures.
     */
    public static void deleteAll() {
        try {
            MCheckIn checkIn = new MCheckIn();
            // A delete builder with no where clause removes every CheckIns row.
            checkIn.delete(checkIn.deleteBuilder().prepare());
            MMedia media = new MMedia();
            DeleteBuilder<MMedia, Integer> deleteBuilder = media.deleteBuilder();
            // Only media of entity type 7 are removed; other media and all shares stay.
            deleteBuilder.where().eq("entityType", (short) 7);
            media.delete(deleteBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Integer getPrimaryKeyValue() {
        return checkInId;
    }

    @Override
    protected Class<MCheckIn> getModelClass() {
        return MCheckIn.class;
    }

    @Override
    protected MCheckIn getInstance() {
        return this;
    }
}
