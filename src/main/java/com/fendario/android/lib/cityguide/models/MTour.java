/*
 * Stores tours, searches them by title text and a latitude/longitude box, and fills in the
 * transient fields the screens need. search and getSavedTours read rows; fetchBookmarks and
 * fetchPictureOverview then decorate a list in place, setting mIsBookmarked and mPictureOverview
 * with one batched query each rather than one query per tour. Tour bookmarks are the bookmark rows
 * with bookmarkEntityType 2. search, getSavedTours and both fetch methods catch and print their
 * exceptions, returning an empty list or leaving the tours partly or wholly undecorated.
 */
package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.fendario.android.lib.cityguide.io.SearchFilterIO;
import com.fendario.android.lib.cityguide.map.ILocationObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A self-guided tour, in "Tours"; it starts at latitude/longitude, its stops are TourStops of
 * its tourId and its overview picture is the Medias row mediaId. duration indexes the tour
 * duration texts; length is in metres.
 */
@DatabaseTable(tableName = "Tours")
public class MTour extends Model<MTour, Integer> implements ILocationObject {
    private static final long serialVersionUID = 1L;

    /**
     * Assigned by the caller from server data, not generated by the database.
     */
    @DatabaseField(id = true)
    public int tourId;
    @DatabaseField
    public String title;
    @DatabaseField
    public String overview;
    @DatabaseField
    public Double rating;
    @DatabaseField
    public Integer ratingVotes;
    @DatabaseField
    public Integer ranking;
    @DatabaseField
    public Integer duration;
    @DatabaseField
    public Double length;
    @DatabaseField
    public Double latitude;
    @DatabaseField
    public Double longitude;
    @DatabaseField
    public Integer mediaId;

    /**
     * These three fields carry no DatabaseField, so they are never stored; mIsBookmarked and
     * mPictureOverview are set by fetchBookmarks, fetchPictureOverview and getSavedTours.
     */
    public boolean mIsBookmarked;
    public MMedia mPictureOverview;
    public List<MTourStop> mTourStops = new ArrayList<MTourStop>();

    public static MTour getById(int tourId) {
        return getById(MTour.class, tourId);
    }

    /**
     * The tours whose title matches the filter's text (at its start or at a word's start) and
     * that start inside the filter's box, when those are set; ranked ones first.
     */
    public static List<MTour> search(SearchFilterIO searchFilter) {
        try {
            MTour tour = new MTour();
            QueryBuilder<MTour, Integer> queryBuilder = tour.queryBuilder();
            // An empty text counts as no text, so it adds no pattern that would reduce to "%" and
            // match every title.
            boolean hasText = searchFilter.isSetText() && searchFilter.text.length() > 0;
            boolean hasBox = searchFilter.isSetMinLat() && searchFilter.isSetMaxLat() && searchFilter.isSetMinLon()
                    && searchFilter.isSetMaxLon();
            // With neither a text nor all four box bounds, no where clause is built and every tour
            // is returned.
            if (hasText || hasBox) {
                Where<MTour, Integer> where = queryBuilder.where();
                // The two patterns match the text at the start of the title or right after a
                // space, e.g. "old" matches "old port" by the first and "the old port" by the
                // second, but not "bold port"; SelectArg binds the text as a parameter instead of
                // pasting it into the SQL.
                if (hasText) {
                    where.or(where.like("title", new SelectArg(searchFilter.text + "%")),
                            where.like("title", new SelectArg("% " + searchFilter.text + "%")));
                }
                // BETWEEN includes both ends, and a tour with a null latitude or longitude never
                // falls inside the box.
                if (hasBox) {
                    where.between("latitude", searchFilter.minLat, searchFilter.maxLat);
                    where.between("longitude", searchFilter.minLon, searchFilter.maxLon);
                }
                // Where keeps its clauses on a stack and and(n) joins the last n: the OR clause
                // plus the two betweens makes 3, the betweens alone make 2, and with text only the
                // single OR clause needs no join; this must come after the betweens are added.
                if (hasBox) {
                    where.and(hasText ? 3 : 2);
                }
            }
            // (ranking IS NULL) is false for ranked tours and true for unranked ones, and false
            // sorts first, so ranked tours come first by ascending ranking and unranked ones last.
            queryBuilder.orderByRaw("(ranking IS NULL), ranking");
            return tour.fetchAll(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failure yields an empty list, never null.
        return new ArrayList<MTour>();
    }

    public static void fetchPictureOverview(List<MTour> tours) {
        try {
            // Keyed by mediaId so one query fetches all pictures; tours without a mediaId keep
            // their current picture, and if two tours share a mediaId only the later one in the
            // list gets it.
            Map<Integer, MTour> byMediaId = new HashMap<Integer, MTour>();
            for (MTour tour : tours) {
                if (tour.mediaId != null) {
                    byMediaId.put(tour.mediaId, tour);
                }
            }
            MMedia media = new MMedia();
            QueryBuilder<MMedia, Integer> queryBuilder = media.queryBuilder();
            queryBuilder.where().in("mediaId", byMediaId.keySet());
            for (MMedia picture : media.fetchAll(queryBuilder.prepare())) {
                // get cannot return null here because the query only asks for ids taken from the
                // map's own keys.
                byMediaId.get(picture.mediaId).mPictureOverview = picture;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void fetchBookmarks(List<MTour> tours) {
        try {
            List<Integer> ids = new ArrayList<Integer>();
            for (MTour tour : tours) {
                ids.add(tour.tourId);
            }
            MBookmark bookmark = new MBookmark();
            QueryBuilder<MBookmark, Integer> queryBuilder = bookmark.queryBuilder();
            // Entity type 2 marks tour bookmarks, the same value getSavedTours filters on.
            queryBuilder.where().eq("bookmarkEntityType", 2).and().in("bookmarkEntityTypeId", ids);
            Set<Integer> saved = new HashSet<Integer>();
            for (MBookmark b : bookmark.fetchAll(queryBuilder.prepare())) {
                saved.add(b.bookmarkEntityTypeId);
            }
            // Each tour is set to true or false, so stale flags are cleared; an exception before
            // this loop leaves the flags as they were.
            for (MTour tour : tours) {
                tour.mIsBookmarked = saved.contains(tour.tourId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The saved tours, with their pictures.
     */
    public static List<MTour> getSavedTours() {
        try {
            MBookmark bookmark = new MBookmark();
            QueryBuilder<MBookmark, Integer> bookmarks = bookmark.queryBuilder();
            // The subquery selects only bookmarkEntityTypeId because an IN subquery must return a
            // single column; the tours are then read in one query.
            bookmarks.selectColumns("bookmarkEntityTypeId").where().eq("bookmarkEntityType", 2);
            MTour tour = new MTour();
            QueryBuilder<MTour, Integer> queryBuilder = tour.queryBuilder();
            queryBuilder.where().in("tourId", bookmarks);
            List<MTour> tours = tour.fetchAll(queryBuilder.prepare());
            // Every tour returned came from a bookmark, so the flag is set directly instead of
            // calling fetchBookmarks.
            for (MTour t : tours) {
                t.mIsBookmarked = true;
            }
            fetchPictureOverview(tours);
            return tours;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<MTour>();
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
        return ranking;
    }

    @Override
    public long getSearchEntityType() {
        return 128L;
    }

    @Override
    public String getUniqueEntityKey() {
        // Joins the type constant and the tour id with an underscore, e.g. tourId 42 gives
        // "128_42".
        return getSearchEntityType() + "_" + getPrimaryKeyValue();
    }

    @Override
    public Integer getPrimaryKeyValue() {
        return tourId;
    }

    @Override
    protected Class<MTour> getModelClass() {
        return MTour.class;
    }

    @Override
    protected MTour getInstance() {
        return this;
    }
}
