/*
 * Stores places the user added, with a locally generated key and a separate server id, and lists
 * them for the map. getListUserPointOfInterests filters by an optional box, sorts by name, caps
 * the count and attaches each place's latest check-in, looked up by the local key. The constant
 * from getSearchEntityType is also the entity type used for those check-ins, and
 * getUniqueEntityKey joins it with the local key, e.g. id 5 gives "131072_5". Lookups catch and
 * print exceptions, returning null or the places gathered so far.
 */
package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.fendario.android.lib.cityguide.map.ILocationObject;
import com.fendario.android.lib.cityguide.services.thrift.gen.CustomLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * A place the user added ("my places"), in "UserPointOfInterests". pointOfInterestServerId is its
 * id on the server: 0 before upload, -1 while the upload is under way.
 */
@DatabaseTable(tableName = "UserPointOfInterests")
public class MUserPointOfInterest extends Model<MUserPointOfInterest, Integer> implements ILocationObject {
    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    public int userPointOfInterestId;
    @DatabaseField
    public int pointOfInterestServerId;
    @DatabaseField
    public String name;
    @DatabaseField
    public String address;
    @DatabaseField
    public Double latitude;
    @DatabaseField
    public Double longitude;

    public MCheckIn mRecentCheckIn;

    public MUserPointOfInterest() {
    }

    /**
     * A null coordinate leaves latitude and longitude null, and such a place is dropped whenever
     * bounds are given, since a comparison with SQL NULL is never true.
     */
    public MUserPointOfInterest(CustomLocation location) {
        pointOfInterestServerId = location.objId;
        name = location.name;
        address = location.address;
        if (location.coordinate != null) {
            latitude = location.coordinate.latitude;
            longitude = location.coordinate.longitude;
        }
    }

    public static MUserPointOfInterest getById(int userPointOfInterestId) {
        return getById(MUserPointOfInterest.class, userPointOfInterestId);
    }

    /**
     * Several places can share server id 0 or -1, as the class comment describes, so those values
     * do not pick out one place; the first row found is returned.
     */
    public static MUserPointOfInterest getByServerId(int pointOfInterestServerId) {
        try {
            MUserPointOfInterest poi = new MUserPointOfInterest();
            QueryBuilder<MUserPointOfInterest, Integer> queryBuilder = poi.queryBuilder();
            queryBuilder.where().eq("pointOfInterestServerId", pointOfInterestServerId);
            return poi.fetchFirst(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The user's places by name, inside bounds {maxLat, maxLon, minLat, minLon} when given, each
     * with its latest check-in.
     */
    public static List<ILocationObject> getListUserPointOfInterests(Double[] bounds, long limit) {
        List<ILocationObject> result = new ArrayList<ILocationObject>();
        try {
            MUserPointOfInterest poi = new MUserPointOfInterest();
            QueryBuilder<MUserPointOfInterest, Integer> queryBuilder = poi.queryBuilder();
            // A null array means no box; the bounds are inclusive, e.g. {48.9, 2.4, 48.8, 2.3}
            // keeps a place at 48.85, 2.35 and also one exactly at latitude 48.9.
            if (bounds != null) {
                Where<MUserPointOfInterest, Integer> where = queryBuilder.where();
                where.and(where.le("latitude", bounds[0]), where.le("longitude", bounds[1]),
                        where.ge("latitude", bounds[2]), where.ge("longitude", bounds[3]));
            }
            // The limit applies after sorting, so the first places by name are the ones returned.
            queryBuilder.orderBy("name", true).limit(limit);
            for (MUserPointOfInterest userPoi : poi.fetchAll(queryBuilder.prepare())) {
                // One check-in query runs per place, keyed by the local id rather than the server
                // id.
                userPoi.mRecentCheckIn = MCheckIn.getLatest(131072L, userPoi.userPointOfInterestId);
                result.add(userPoi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void deleteAll() {
        try {
            MUserPointOfInterest poi = new MUserPointOfInterest();
            DeleteBuilder<MUserPointOfInterest, Integer> deleteBuilder = poi.deleteBuilder();
            // The delete builder has no where clause, so every row is removed.
            poi.delete(deleteBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Double getLatitude() {
        return latitude;
    }

    @Override
    public Double getLongitude() {
        return longitude;
    }

    @Override
    public Integer getRanking() {
        return null;
    }

    @Override
    public long getSearchEntityType() {
        return 131072L;
    }

    @Override
    public String getUniqueEntityKey() {
        return getSearchEntityType() + "_" + getPrimaryKeyValue();
    }

    @Override
    public Integer getPrimaryKeyValue() {
        return userPointOfInterestId;
    }

    @Override
    protected Class<MUserPointOfInterest> getModelClass() {
        return MUserPointOfInterest.class;
    }

    @Override
    protected MUserPointOfInterest getInstance() {
        return this;
    }
}
