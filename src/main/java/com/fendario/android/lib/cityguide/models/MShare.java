/*
 * Maps rows of the Shares table, each recording one share of an entity identified by
 * shareEntityType and shareEntityId, with shareType and status stored as the int values of the
 * generated enums. create builds an unsaved row; the saveOrUpdate methods look up a row with the
 * same key and either insert this one or take over the found row's id and update it. The static
 * helpers check, fetch, count and delete rows by those columns, most filtered to PENDING status.
 * Errors are printed and swallowed, and each helper then returns its own fallback: false, an empty
 * list, null or -1.
 */
package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.fendario.android.lib.cityguide.services.thrift.gen.ShareStatusType;
import com.fendario.android.lib.cityguide.services.thrift.gen.ShareType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@DatabaseTable(tableName = "Shares")
public class MShare extends Model<MShare, Integer> {

    private static final long serialVersionUID = 1L;

    /**
     * Assigned by the database on insert; 0 on an object that has not been saved.
     */
    @DatabaseField(generatedId = true)
    public int shareId;

    /**
     * Holds ShareType.getValue(), not the enum itself.
     */
    @DatabaseField
    public int shareType; // ShareType
    @DatabaseField
    public int shareEntityType;
    @DatabaseField
    public int shareEntityId;
    @DatabaseField
    public String publishDate;
    @DatabaseField
    public String serverResponseId;
    /**
     * Holds ShareStatusType.getValue(); the pending queries below compare against PENDING's value.
     */
    @DatabaseField
    public int status; //ShareStatusType

    /**
     * Loads one share by its database id.
     */
    public static MShare getById(int shareId) {
        return getById(MShare.class, shareId);
    }

    /** A share of that entity, not yet stored. */
    public static MShare create(ShareType shareType, int shareEntityType, int shareEntityId, ShareStatusType status) {
        // publishDate and serverResponseId stay null and shareId stays 0 until the row is saved.
        MShare share = new MShare();
        share.shareType = shareType.getValue();
        share.shareEntityType = shareEntityType;
        share.shareEntityId = shareEntityId;
        share.status = status.getValue();
        return share;
    }

    @Override
    public Integer getPrimaryKeyValue() {
        return this.shareId;
    }

    @Override
    protected Class<MShare> getModelClass() {
        return MShare.class;
    }

    @Override
    protected MShare getInstance() {
        return this;
    }

    // this method is used to handle mysaves(bookmarks) of entity types 2 and 3
    public void saveOrUpdateMySavesIfExist() {
        try {
            // Query share table by share entity type and share entity Id and Share type.
            QueryBuilder<MShare, Integer> qb = queryBuilder();
            // The query is built in infix form, giving (shareEntityType = 2 OR shareEntityType =
            // 3) AND shareEntityId = this id AND shareType = this type; any row of type 2 or 3
            // matches, whatever this object's own shareEntityType is.
            Where<MShare, Integer> where = qb.where();
            where.or(
                    where.eq("shareEntityType", 2),
                    where.eq("shareEntityType", 3)
            );
            where.and();
            where.eq("shareEntityId", this.shareEntityId);
            where.and();
            where.eq("shareType", this.shareType);
            MShare share = fetchFirst(qb.prepare());
            if (share == null) {
                save();
            }
            else {
                // Copying the found id makes update() overwrite that row; without it update would
                // target this object's own shareId, which is 0 for an object from create.
                this.shareId = share.shareId;
                update();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when a row of entity type 2 or 3 with this id and the fixed share type
     * below exists; a query error also returns false.
     */
    public static boolean checkSharesForMySaves(int pointOfInterestServerId) {
        boolean savedExist = false;
        try {
            MShare shareQuery = new MShare();
            QueryBuilder<MShare, Integer> qb = shareQuery.queryBuilder();
            Where<MShare, Integer> where = qb.where();
            where.or(
                    where.eq("shareEntityType", 2),
                    where.eq("shareEntityType", 3)
            );
            where.and();
            where.eq("shareEntityId", pointOfInterestServerId);
            where.and();
            where.eq("shareType", ShareType.TRIPADVISOR.getValue());
            MShare share = shareQuery.fetchFirst(qb.prepare());
            if (share != null) {
                savedExist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return savedExist;
    }

    /**
     * Same check as checkSharesForMySaves but for entity types 6 and 7, matched on tourId.
     */
    public static boolean checkSharesForTourSaves(int tourId) {
        boolean savedExist = false;
        try {
            MShare shareQuery = new MShare();
            QueryBuilder<MShare, Integer> qb = shareQuery.queryBuilder();
            Where<MShare, Integer> where = qb.where();
            where.or(
                    where.eq("shareEntityType", 6),
                    where.eq("shareEntityType", 7)
            );
            where.and();
            where.eq("shareEntityId", tourId);
            where.and();
            where.eq("shareType", ShareType.TRIPADVISOR.getValue());
            MShare share = shareQuery.fetchFirst(qb.prepare());
            if (share != null) {
                savedExist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return savedExist;
    }

    public static List<MShare> getSharesByTypeAndStatus(ShareType type, ShareStatusType status) {
        List<MShare> shares;
        try {
            MShare shareQuery = new MShare();
            QueryBuilder<MShare, Integer> qb = shareQuery.queryBuilder();
            // An empty where clause would fail to prepare, so none is made when both are null.
            Where<MShare, Integer> where = type != null || status != null ? qb.where() : null;
            // With only a status, the query filters on status alone; with neither, it returns
            // every row.
            if (type != null) {
                where.eq("shareType", type.getValue());
            }

            // and() is added only when a type filter already precedes the status filter.
            if (status != null){
                if (type != null) {
                    where.and();
                }
                where.eq("status", status.getValue());
            }
            shares = shareQuery.fetchAll(qb.prepare());
        } catch (Exception e) {
            // On any error this returns an empty list, unlike the fetchPending methods, which
            // return null.
            shares = new ArrayList<>();
            e.printStackTrace();
        }
        return shares;
    }

    // this method is used to handle checkins.
    public void saveOrUpdateCheckInIfExist() {
        try {
            // Query share table by share entity type, share entity Id and Share type.
            QueryBuilder<MShare, Integer> qb = queryBuilder();
            // Matches this object's exact shareEntityType, entity id and share type; a match is
            // updated, otherwise a new row is inserted.
            Where<MShare, Integer> where = qb.where();
            where.eq("shareEntityType", this.shareEntityType);
            where.and();
            where.eq("shareEntityId", this.shareEntityId);
            where.and();
            where.eq("shareType", this.shareType);
            MShare share = fetchFirst(qb.prepare());
            if (share == null) {
                save();
            }
            else {
                this.shareId = share.shareId;
                update();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // this method is used to handle custom pois.
    public void saveOrUpdateCustomPOIIfExist() {
        try {
            // Query share table by share entity type 5, share entity Id and Share type.
            QueryBuilder<MShare, Integer> qb = queryBuilder();
            // The entity type is fixed at 5 here rather than taken from this object, so only
            // type-5 rows are found and updated.
            Where<MShare, Integer> where = qb.where();
            where.eq("shareEntityType", 5);
            where.and();
            where.eq("shareEntityId", this.shareEntityId);
            where.and();
            where.eq("shareType", this.shareType);
            MShare share = fetchFirst(qb.prepare());
            if (share == null) {
                save();
            }
            else {
                this.shareId = share.shareId;
                update();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The delete builder has no where clause, so every row in Shares is removed.
     */
    public static void deleteAll() {
        try {
            MShare toDelete = new MShare();
            DeleteBuilder<MShare, Integer> db = toDelete.deleteBuilder();
            toDelete.delete(db.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns all PENDING rows of entity types 2, 3, 6 and 7, or null on SQLException.
     */
    public static List<MShare> fetchPendingBookmarks() {
        List<MShare> shares;
        try {
            MShare shareQuery = new MShare();
            QueryBuilder<MShare, Integer> qb = shareQuery.queryBuilder();
            // The four-way or() joins all four type checks, and the status test is then ANDed onto
            // that group.
            Where<MShare, Integer> where = qb.where();
            where.or(
                    where.eq("shareEntityType", 2),
                    where.eq("shareEntityType", 3),
                    where.eq("shareEntityType", 6),
                    where.eq("shareEntityType", 7)
            );
            where.and();
            where.eq("status", ShareStatusType.PENDING.getValue());
            shares = shareQuery.fetchAll(qb.prepare());
        } catch (SQLException e) {
            shares = null;
            e.printStackTrace();
        }
        return shares;
    }

    /**
     * Returns PENDING rows of one entity type, ordered by shareType ascending, or null on error.
     */
    public static List<MShare> fetchPendingSharesByShareEntityType(int shareEntityType) {
        List<MShare> shares;
        try {
            MShare shareQuery = new MShare();
            QueryBuilder<MShare, Integer> qb = shareQuery.queryBuilder();
            Where<MShare, Integer> where = qb.where();
            where.eq("shareEntityType", shareEntityType);
            where.and();
            where.eq("status", ShareStatusType.PENDING.getValue());
            qb.orderBy("shareType", true);
            shares = shareQuery.fetchAll(qb.prepare());
        } catch (SQLException e) {
            shares = null;
            e.printStackTrace();
        }
        return shares;
    }

    /**
     * fetchFirst gives null both when nothing matches and on SQLException, so callers cannot tell
     * the two apart.
     */
    public static MShare fetchPendingShareByShareEntityType(int shareEntityType, int shareType, int shareEntityId) {
        MShare share;
        try {
            MShare shareQuery = new MShare();
            QueryBuilder<MShare, Integer> qb = shareQuery.queryBuilder();
            Where<MShare, Integer> where = qb.where();
            where.eq("shareEntityType", shareEntityType);
            where.and();
            where.eq("status", ShareStatusType.PENDING.getValue());
            where.and();
            where.eq("shareType", shareType);
            where.and();
            where.eq("shareEntityId", shareEntityId);
            qb.orderBy("shareType", true);
            share = shareQuery.fetchFirst(qb.prepare());
        } catch (SQLException e) {
            share = null;
            e.printStackTrace();
        }
        return share;
    }

    /**
     * Like the single-argument overload, but limited to one share type.
     */
    public static List<MShare> fetchPendingSharesByShareEntityType(int shareEntityType, int shareType) {
        List<MShare> shares;
        try {
            MShare shareQuery = new MShare();
            QueryBuilder<MShare, Integer> qb = shareQuery.queryBuilder();
            Where<MShare, Integer> where = qb.where();
            where.eq("shareEntityType", shareEntityType);
            where.and();
            where.eq("status", ShareStatusType.PENDING.getValue());
            where.and();
            where.eq("shareType", shareType);
            qb.orderBy("shareType", true);
            shares = shareQuery.fetchAll(qb.prepare());
        } catch (SQLException e) {
            shares = null;
            e.printStackTrace();
        }
        return shares;
    }

    /**
     * Finds PENDING shares of entity types 9, 1 and 10 whose joined check-in has a server id that
     * is neither null, 0 nor -1.
     */
    public static List<MShare> fetchPendingSharesForUpdatedCheckins() {
        List<MShare> shares;
        try {
            shares = new ArrayList<>();
            // Columns are read below by position, so the order in this SELECT must match indexes 0
            // to 4.
            String sQuery = "SELECT s.shareId, s.shareEntityId, s.shareEntityType, s.shareType," +
                    "s.status" +
                    " FROM shares s, checkins c WHERE s.shareEntityId = c.checkInId and s.shareEntityType in ( 9,1,10)" +
                    " and c.checkInServerId is not null and checkInServerId != 0 " +
                    "and checkInServerId != -1 and s.status = " + ShareStatusType.PENDING.getValue();
            MShare shareQuery = new MShare();
            GenericRawResults<String[]> rawResults = shareQuery.queryRaw(sQuery);
            for (String[] result : rawResults) {
                final MShare pendingShare = new MShare();
                // Each column arrives as a string and is parsed here; a null or non-numeric value
                // throws, and the whole call then returns null.
                pendingShare.shareId = new Integer(result[0]);
                pendingShare.shareEntityId = new Integer(result[1]);
                pendingShare.shareEntityType = new Integer(result[2]);
                pendingShare.shareType = new Integer(result[3]);
                pendingShare.status = new Integer(result[4]);
                shares.add(pendingShare);
            }
        } catch (Exception e) {
            // Any error discards rows already collected and returns null.
            shares = null;
            e.printStackTrace();
        }
        return shares;
    }

    /**
     * Counts PENDING rows of one entity type with a raw COUNT(*), parsing its single text result.
     */
    public static long countPendingByShareEntityType(int shareEntityType) {
        // -1 marks that no count was read, either because there was no result row or an error
        // occurred, so it differs from a real count of 0.
        long count = -1;
        try {
            String sQuery = "SELECT COUNT(*) FROM shares WHERE shareEntityType = "
                    + shareEntityType + " and status = " + ShareStatusType.PENDING.getValue();
            MShare shareQuery = new MShare();
            GenericRawResults<String[]> rawResults = shareQuery.queryRaw(sQuery);
            final Iterator<String[]> iterator = rawResults.iterator();
            if (iterator.hasNext()) {
                count = new Long(iterator.next()[0]).longValue();
                System.out.println("Shares push Count = " + count);
            }
            // The raw results are closed once the count has been read.
            rawResults.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Same count, further limited to one share type.
     */
    public static long countPendingByShareEntityType(int shareEntityType, int shareType) {
        long count = -1;
        try {
            String sQuery = "SELECT COUNT(*) FROM shares WHERE shareEntityType = "
                    + shareEntityType + " and status = " + ShareStatusType.PENDING.getValue() + " and shareType = " + shareType;
            MShare shareQuery = new MShare();
            GenericRawResults<String[]> rawResults = shareQuery.queryRaw(sQuery);
            final Iterator<String[]> iterator = rawResults.iterator();
            if (iterator.hasNext()) {
                count = new Long(iterator.next()[0]).longValue();
                System.out.println("Shares push Count = " + count);
            }
            rawResults.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    // delete all records in share table if shareEntityId and shareEntityType are matched
    public static void deleteAllById(int shareEntityId, int shareEntityType) {
        // Deletes every row matching both the entity id and entity type; rows of the same id under
        // another type are kept.
        try {
            MShare toDelete = new MShare();
            DeleteBuilder<MShare, Integer> db = toDelete.deleteBuilder();
            Where<MShare, Integer> where = db.where();
            where.eq("shareEntityId", shareEntityId);
            where.and();
            where.eq("shareEntityType", shareEntityType);
            // Attaches the built conditions to the delete builder before preparing the delete.
            db.setWhere(where);
            toDelete.delete(db.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
