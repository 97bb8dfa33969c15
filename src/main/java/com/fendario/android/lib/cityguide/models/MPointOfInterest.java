/*
 * Maps a point of interest to the PointOfInterests table through ORMLite and holds its related
 * data (reviews, pictures, hours, articles, types and more) in lists that are not stored with the
 * row. Objects come from server data through the constructors, or from the database through the
 * search and lookup methods. saveAll writes them back: first the linked rows whose ids this row
 * stores, then the row itself, then the rows keyed by its server id. Searches build raw SQL from a
 * SearchFilterIO and read fixed columns by position into light objects. Batch fetches then add
 * type lists, bookmark flags, bookable ids and recent check-ins. POI types are bit masks in
 * pointOfInterestType, tested with the same masks in SQL and in Java.
 */
package com.fendario.android.lib.cityguide.models;

import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.location.Location;
import android.util.Log;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.constants.PreferenceConst;
import com.fendario.android.lib.cityguide.helpers.CityLocationHelper;
import com.fendario.android.lib.cityguide.helpers.OpenHoursHelper;
import com.fendario.android.lib.cityguide.helpers.SearchContextHelper;
import com.fendario.android.lib.cityguide.io.PriceRangeIO;
import com.fendario.android.lib.cityguide.io.SearchFilterIO;
import com.fendario.android.lib.cityguide.map.ILocationObject;
import com.fendario.android.lib.cityguide.services.thrift.gen.MediaType;
import com.fendario.android.lib.cityguide.services.thrift.gen.ReviewStatusType;
import com.fendario.android.lib.cityguide.services.thrift.gen.SortType;
import com.fendario.android.lib.cityguide.services.thrift.gen.TALocation;
import com.fendario.android.lib.cityguide.services.thrift.gen.TAPhoto;
import com.fendario.android.lib.cityguide.services.thrift.gen.TAReview;
import com.fendario.android.lib.cityguide.services.thrift.gen.WikipediaArticle;

import java.io.File;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.text.WordUtils;

/**
 * The table name is also written literally in the raw SQL of getSQLSearch, getSavedPlaces,
 * get3RandomPOIInTop100 and the count queries, so a rename here must be matched in those strings.
 */
@DatabaseTable(tableName = "PointOfInterests")
public class MPointOfInterest extends Model<MPointOfInterest, Integer> implements ILocationObject {

    /**
     * Key under which getRecommendations looks up its map in extraData.
     */
    private static final String EXTRA_DATA_RECOMMENDATIONS = "recommendations";
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0.0 rather than null; the name search with orderByHotelFirst excludes rows whose
     * latitude or longitude equals 0.
     */
    @DatabaseField
    public Double latitude = 0.0;

    @DatabaseField
    public Double longitude = 0.0;

    /**
     * Compared with minHotelClassLevel and maxHotelClassLevel in getSQLSearch when a hotel search
     * sets a class range.
     */
    @DatabaseField
    public Short hotelClass; // hotel class level

    /**
     * Not a database column; set from Bookmarks rows with entity type 1 by fetchBookmark,
     * fetchBookmarkForPOIs and getSavedPlaces.
     */
    public boolean mIsBookmarked = false;

    /**
     * Local generated row id; the model's primary key value and every link table use
     * pointOfInterestServerId instead.
     */
    @DatabaseField(generatedId = true)
    public int pointOfInterestId;

    /**
     * Identifier shared with the server; getPrimaryKeyValue returns it, and reviews, pictures,
     * hours, articles, neighbourhood links and bookable links are keyed by it.
     */
    @DatabaseField
    public int pointOfInterestServerId;

    @DatabaseField
    public String description;

    @DatabaseField
    public String name;

    /**
     * Stays null when the source has no usable ranking; ranking sorts add (ranking is null) as a
     * first key so those rows come last.
     */
    @DatabaseField
    public Integer ranking;

    /**
     * Not persisted; filled from the POI–bookable link table by fetchBookableExperiencesForPOIs or
     * fetchBookableExperience.
     */
    public Integer mBookableId;

    @DatabaseField
    public Integer numReviews;

    @DatabaseField
    public String phoneNumber;

    @DatabaseField
    public Double rating;

    /**
     * Bit mask; getSQLSearch keeps rows whose mealType shares any bit with the filter's mMealType,
     * and countOfMealTypesPoi counts rows where it is non-null and non-zero.
     */
    @DatabaseField
    public Integer mealType;

    @DatabaseField
    public String subcategory;

    /**
     * Bit mask of the POI's types; queries keep rows sharing any bit with the requested mask, and
     * the masks 2, 0x180001 and 0x388c decide whether cuisines, amenities or attraction types
     * apply.
     */
    @DatabaseField
    public Long pointOfInterestType;

    /**
     * Id of the MLocationDetail row, copied in by saveLocationDetail and read by
     * fetchLocationDetail and fetchLocationDetailForPOIs.
     */
    @DatabaseField
    public Integer locationDetailId;

    /**
     * Id of the MRatingHistogram row, copied in by saveRatingHistogram and read by
     * fetchRatingHistogram.
     */
    @DatabaseField
    public Integer ratingHistogramId;

    /**
     * The fields from here down to mRecentCheckIn have no DatabaseField annotation and are not
     * stored with the row; the constructors and fetch methods fill them, and the save methods
     * write them to their own tables.
     */
    public MLocationDetail mLocationDetail;
    public List<MReview> mReviews;
    public List<MCuisine> mCuisines;
    public List<MAmenity> mAmenities;
    public List<MAttractionType> mAttractionTypes;
    public List<MMedia> mPictures;
    public List<MBookableExperience> mBookableExperiences;
    public List<MHours> mHours;
    public List<MWikipediaArticle> mWikipediaArticles;
    public MRestaurantMenu mRestaurantMenu;
    public MRatingHistogram mRatingHistogram;
    public MNeighbourhood mNeighbourhood;

    public File mImageFile;
    public Bitmap mImagePreview;
    public MUserReview mUserReview; // Stores data about current user review when writing a review
    public MCheckIn mRecentCheckIn; // This is for recent saved place recent check in

    /**
     * With maxPrice, averaged in SQL as (minPrice + maxPrice)/2 for restaurant price filtering;
     * hotel price filtering looks at minPrice alone.
     */
    @DatabaseField
    public Double minPrice;

    @DatabaseField()
    public Double maxPrice;

    @DatabaseField
    public String website;

    /**
     * Extra serialized data, e.g. recommendations
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public HashMap<String, Serializable> extraData;

    /**
     * Builds an empty POI with all related lists allocated; the raw-query search methods create
     * their result objects with it.
     */
    public MPointOfInterest() {
        super();
        init();
    }

    /**
     * Copies a TADLocation into a new POI; the location detail is built here but gets its id only
     * when saveLocationDetail stores it.
     */
    public MPointOfInterest(TADLocation poi, int reviewsLimit) {
        init();
        pointOfInterestServerId = poi.location_id;
        description = poi.description;
        name = poi.name;
        // The cast truncates, so a raw ranking of 3.9 becomes 3; values at or below 0.1 leave
        // ranking null.
        if (poi.raw_ranking > 0.1)
            ranking = (int) poi.raw_ranking;
        numReviews = poi.num_reviews;
        phoneNumber = poi.phone;
        rating = poi.rating;
        subcategory = poi.subcategory;
        // A type of 0 shares no bit with any mask, so the type-filtered queries do not return this
        // row while its type stays 0.
        pointOfInterestType = 0L;

        mLocationDetail = new MLocationDetail(poi);

        latitude = poi.latitude;
        longitude = poi.longitude;

        // A blank histogram string leaves mRatingHistogram null, and saveRatingHistogram then
        // skips it.
        if (!StringUtils.isBlank(poi.rating_histogram))
            mRatingHistogram = new MRatingHistogram(poi.rating_histogram);

        // Reviews come from a separate lookup by location id, capped by reviewsLimit; a null or
        // empty result adds nothing.
        if (poi.num_reviews > 0) {
            List<TADReview> reviews = TADReview.getReviewsForLocationID(poi.location_id, reviewsLimit);
            if (reviews != null && reviews.size() > 0) {
                for (TADReview review : reviews) {
                    mReviews.add(new MReview(review));
                }
            }
        }
    }

    /**
     * Copies a TALocation; reviews, photos and articles from the server object are appended to the
     * lists init has just created.
     */
    public MPointOfInterest(TALocation taLocation) {
        init();
        pointOfInterestServerId = taLocation.locationId;
        description = taLocation.desc;
        name = taLocation.name;
        numReviews = taLocation.numReviews;
        phoneNumber = taLocation.phone;
        minPrice = taLocation.minPrice;
        maxPrice = taLocation.maxPrice;
        // Rankings of 0 or less leave ranking null, so these POIs sort last in ranking searches.
        if (taLocation.ranking > 0) {
            ranking = taLocation.ranking;
        }
        rating = taLocation.rating;
        website = taLocation.website;
        subcategory = taLocation.subcategory;
        mealType = taLocation.mealTypes;
        pointOfInterestType = 0L;

        // Coordinates are read only when both the location and its coordinate are present;
        // otherwise they stay 0.0, which the hotel-first name search excludes.
        if (taLocation.location != null) {
            mLocationDetail = new MLocationDetail(taLocation.location);
            if (taLocation.location.coordinate != null) {
                latitude = taLocation.location.coordinate.latitude;
                longitude = taLocation.location.coordinate.longitude;
            }
        }

        if (taLocation.histogram != null) {
            mRatingHistogram = new MRatingHistogram(taLocation.histogram);
        }

        List<TAReview> reviews = taLocation.getReviews();
        if (reviews != null) {
            for (TAReview review : reviews) {
                mReviews.add(new MReview(review));
            }
        }

        List<TAPhoto> photos = taLocation.getPhotos();
        if (photos != null) {
            for (TAPhoto photo : photos) {
                mPictures.add(new MPicture(photo));
            }
        }

        // Only the id comes from the server object; the MNeighbourhood itself is read from the
        // local database.
        Integer neighborhoodId = taLocation.getNeighborhoodId();
        if (neighborhoodId != null) {
            mNeighbourhood = MNeighbourhood.getById(neighborhoodId);
        }

        List<WikipediaArticle> wikipediaArticles = taLocation.getWikipediaArticles();
        if (wikipediaArticles != null) {
            for (WikipediaArticle wikipediaArticle : wikipediaArticles) {
                mWikipediaArticles.add(new MWikipediaArticle(wikipediaArticle));
            }
        }
    }

    /**
     * Updates a stored POI with prices, website, meal types, neighbourhood, articles and photos
     * from a TALocation without saving it. It returns null when no row has that server id.
     * Articles and photos are appended to the loaded object's lists.
     */
    public static MPointOfInterest fillExistingPOI(TALocation taLocation) {
        MPointOfInterest poi = getByServerId(taLocation.locationId);
        if (poi == null)
            return null;
        poi.minPrice = taLocation.minPrice;
        poi.maxPrice = taLocation.maxPrice;
        poi.website = taLocation.website;
        poi.mealType = taLocation.mealTypes;

        Integer neighborhoodId = taLocation.getNeighborhoodId();
        if (neighborhoodId != null) {
            poi.mNeighbourhood = MNeighbourhood.getById(neighborhoodId);
        }

        List<WikipediaArticle> wikipediaArticles = taLocation.getWikipediaArticles();
        if (wikipediaArticles != null) {
            for (WikipediaArticle wikipediaArticle : wikipediaArticles) {
                poi.mWikipediaArticles.add(new MWikipediaArticle(wikipediaArticle));
            }
        }

        List<TAPhoto> photos = taLocation.getPhotos();
        if (photos != null) {
            for (TAPhoto photo : photos) {
                poi.mPictures.add(new MPicture(photo));
            }
        }
        return poi;
    }

    /**
     * Allocates every related list so the constructors can add to them directly;
     * saveWikipediaArticles and saveHours call size() without a null check, so they rely on these
     * lists or on the fetch methods returning a list.
     */
    private void init() {
        mReviews = new ArrayList<MReview>();
        mCuisines = new ArrayList<MCuisine>();
        mAmenities = new ArrayList<MAmenity>();
        mAttractionTypes = new ArrayList<MAttractionType>();
        mPictures = new ArrayList<MMedia>();
        mBookableExperiences = new ArrayList<MBookableExperience>();
        mWikipediaArticles = new ArrayList<MWikipediaArticle>();
        mHours = new ArrayList<MHours>();
    }

    /**
     * Returns the server id, not the generated pointOfInterestId, so getUniqueEntityKey and model
     * code keyed by this value use the server id.
     */
    @Override
    public Integer getPrimaryKeyValue() {
        return pointOfInterestServerId;
    }

    @Override
    protected Class<MPointOfInterest> getModelClass() {
        return MPointOfInterest.class;
    }

    /**
     * Gives the generic Model base this object as its typed instance.
     */
    @Override
    protected MPointOfInterest getInstance() {
        return this;
    }

    /**
     * Saves the detail first and copies its id afterwards, so the detail's save must assign
     * locationDetailId before saveAll writes this row.
     */
    public void saveLocationDetail() {
        if (mLocationDetail != null) {
            mLocationDetail.save();
            // This copy links the row to its detail; mLocationDetail itself is not a column.
            locationDetailId = mLocationDetail.locationDetailId;
        }
    }

    /**
     * Each picture is saved under entity type 4 and this server id; fetchPictures queries the same
     * pair.
     */
    public void savePictures() {
        for (MMedia pic : mPictures) {
            pic.save(4, pointOfInterestServerId);
        }
    }

    /**
     * Stamps each review with this server id and saves its user before the review itself.
     */
    public void saveReviews() {
        for (MReview review : mReviews) {
            review.pointOfInterestServerId = pointOfInterestServerId;
            review.saveUser();
            review.save();
        }
    }

    public void saveRatingHistogram() {
        if (mRatingHistogram != null) {
            mRatingHistogram.save();
            ratingHistogramId = mRatingHistogram.ratingHistogramId;
        }
    }

    /**
     * Writes only the link row between this POI and its neighbourhood, and only if that link is
     * not stored yet; the neighbourhood row itself is not saved here.
     */
    public void saveNeighbourhood() {
        if (mNeighbourhood != null) {
            MPointOfInterestNeighbourhood poiNeighbourhood = new MPointOfInterestNeighbourhood();
            poiNeighbourhood.neighbourhoodId = mNeighbourhood.neighbourhoodId;
            poiNeighbourhood.pointOfInterestServerId = pointOfInterestServerId;
            poiNeighbourhood.savePointOfInterestNeighbourhoodIfNotExist();
        }
    }

    /**
     * Each bookable experience is saved if absent, then linked to this POI by server id in the
     * link table that fetchBookableExperiencesForPOIs and fetchBookableExperience read.
     */
    public void saveBookableExperiences() {
        if (mBookableExperiences != null && mBookableExperiences.size() > 0) {
            for (MBookableExperience bookableExperience : mBookableExperiences) {
                bookableExperience.saveIfNotExist();
                MPointOfInterestBookableExperience poiBookableExperience = new MPointOfInterestBookableExperience();
                poiBookableExperience.bookableId = bookableExperience.bookableId;
                poiBookableExperience.pointOfInterestServerId = pointOfInterestServerId;
                poiBookableExperience.savePointOfInterestBookableExperienceIfNotExist();
            }
        }
    }

    /**
     * Stamps each article with this server id before saving, because fetchWikipediaArticles looks
     * them up by it.
     */
    public void saveWikipediaArticles() {
        if (mWikipediaArticles.size() > 0) {
            for (MWikipediaArticle wikipediaArticle : mWikipediaArticles) {
                wikipediaArticle.pointOfInterestServerId = pointOfInterestServerId;
                wikipediaArticle.save();
            }
        }
    }

    /**
     * The menu is saved as it is; unlike hours and articles, no server id is stamped on it here.
     */
    private void saveRestaurantMenu() {
        if (mRestaurantMenu != null) {
            mRestaurantMenu.save();
        }
    }

    private void saveHours() {
        if (mHours.size() > 0) {
            for (MHours hours : mHours) {
                hours.pointOfInterestServerId = pointOfInterestServerId;
                hours.save();
            }
        }
    }

    /**
     * Order matters. The location detail and rating histogram are saved first because their
     * generated ids must be in locationDetailId and ratingHistogramId when save() writes this row.
     * The remaining saves are keyed by pointOfInterestServerId.
     */
    public void saveAll() {
        saveLocationDetail();
        saveRatingHistogram();
        save();
        saveReviews();
        savePictures();
        saveNeighbourhood();
        saveBookableExperiences();
        saveWikipediaArticles();
        saveRestaurantMenu();
        saveHours();
    }

    /**
     * Main search function
     * 
     * @param searchFilter
     * @return
     */
    public static List<MPointOfInterest> search(SearchFilterIO searchFilter) {
        // The same list is returned on every path, so an empty type mask or a failed query yields
        // an empty list, never null.
        List<MPointOfInterest> pois = new ArrayList<MPointOfInterest>();

        long searchEntityType = searchFilter.getSearchEntityType();

        if (searchFilter.searchEntityType == 0) {
            return pois;
        }

        // Nothing to search unless one of the point of interest types is requested
        if ((searchEntityType & 2L) != 2L && (searchEntityType & 0x1000L) != 0x1000L
                && (searchEntityType & 0x2000L) != 0x2000L && (searchEntityType & 4L) != 4L
                && (searchEntityType & 0x800L) != 0x800L && (searchEntityType & 0x10000L) != 0x10000L
                && (searchEntityType & 0x180001L) == 0) {
            return pois;
        }

        long time = Calendar.getInstance().getTimeInMillis();

        // User's home base
        SearchContextHelper searchContextHelper = SearchContextHelper.getInstance();
        // Home base chosen by the user, read from the shared SearchContextHelper singleton.
        ILocationObject homeBaseObject = searchContextHelper.mUserSelectedHomeBase;

        // For search with no bounding box, the latlon here is the user's home base
        if (homeBaseObject != null && !searchFilter.isSetMaxLat() && !searchFilter.isSetMinLat()) {
            // With a bounding box the home base is ignored; lat/lon matter only for the BEST_FIT
            // distance order that getSQLSearch builds.
            searchFilter.lat = homeBaseObject.getLatitude().doubleValue();
            searchFilter.lon = homeBaseObject.getLongitude().doubleValue();
        } else if (searchFilter.sortDescriptor.type != SortType.RANKING) {
            // Distance sort uses the current location, falls back to ranking without one
            Location myLocation = CGContext.getInstance().mLocationListener.getLastKnownLocation();
            if (myLocation != null) {
                searchFilter.lat = myLocation.getLatitude();
                searchFilter.lon = myLocation.getLongitude();
            } else {
                // The filter is changed in place, so the caller's filter keeps the RANKING sort
                // after this call.
                searchFilter.sortDescriptor.setType(SortType.RANKING);
            }
        }
        try {
            String sql = getSQLSearch(searchFilter);
            Log.i("SQL SEARCH", "sql: " + sql);
            // The DataType array types the twelve selected columns by position and must stay in
            // step with sqlSelect in getSQLSearch and with the casts below.
            GenericRawResults<Object[]> result = new MPointOfInterest().queryRaw(
                    sql,
                    new DataType[] { DataType.INTEGER, DataType.STRING, DataType.INTEGER, DataType.DOUBLE, DataType.DOUBLE,
                            DataType.DOUBLE, DataType.LONG, DataType.DOUBLE, DataType.DOUBLE, DataType.INTEGER, DataType.INTEGER, DataType.INTEGER });

            List<Object[]> stringResults = result.getResults();
            // Each row becomes a light POI holding only the selected columns; its related lists
            // stay empty until the batch fetches below.
            for (Object[] column : stringResults) {
                MPointOfInterest pointOfInterest = new MPointOfInterest();
                pointOfInterest.pointOfInterestServerId = (Integer) column[0];
                pointOfInterest.name = (String) column[1];
                pointOfInterest.ranking = (Integer) column[2];
                pointOfInterest.rating = (Double) column[3];
                pointOfInterest.minPrice = (Double) column[4];
                pointOfInterest.maxPrice = (Double) column[5];
                pointOfInterest.pointOfInterestType = (Long) column[6];
                pointOfInterest.latitude = (Double) column[7];
                pointOfInterest.longitude = (Double) column[8];
                pointOfInterest.numReviews = (Integer) column[9];
                pointOfInterest.mealType = (Integer) column[10];
                pointOfInterest.ratingHistogramId = (Integer) column[11];
                pois.add(pointOfInterest);
            }
            if (result != null)
                result.close();

            long time2 = System.currentTimeMillis();
            // Each batch fetch runs a fixed number of queries for the whole list instead of one
            // per POI.
            fetchPOIType(pois);
            Log.i("search", "List<MPointOfInterest> fetchPOIType time = " + (System.currentTimeMillis() - time2) + "ms pois size = " + pois.size());

            time2 = System.currentTimeMillis();
            fetchBookmarkForPOIs(pois);
            Log.i("search", "List<MPointOfInterest> fetchBookmarkForPOIs time = " + (System.currentTimeMillis() - time2) + "ms");
            
            time2 = System.currentTimeMillis();
            fetchBookableExperiencesForPOIs(pois);
            Log.i("search", "List<MPointOfInterest> fetchBookableExperiencesForPOIs time = " + (System.currentTimeMillis() - time2) + "ms");
            
            time2 = System.currentTimeMillis();
            fetchCheckInForPOIs(pois);
            Log.i("search", "List<MPointOfInterest> fetchCheckInForPOIs time = " + (System.currentTimeMillis() - time2) + "ms");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("search", "List<MPointOfInterest> total search time = " + (System.currentTimeMillis() - time) + "ms");
        return pois;
    }

    /**
     * Builds the search SQL as one string. It holds the fixed select, at most one type join chosen
     * by mask, the type test ANDed with the collected filters, GROUP BY on the server id, an
     * optional amenity HAVING, the sort and the batch limit. Filter values are concatenated into
     * the text; the name text goes through DatabaseUtils.sqlEscapeString.
     */
    public static String getSQLSearch(SearchFilterIO searchFilter) {
        String sqlSelect = "SELECT p.pointOfInterestServerId, p.name, p.ranking as ranking, p.rating, p.minPrice, p.maxPrice, p.pointOfInterestType, p.latitude, p.longitude, p.numReviews, p.mealType, p.ratingHistogramId ";
        String sqlFrom = " FROM PointOfInterests AS p";
        List<String> wheres = new ArrayList<String>();

        // Both bounds must be set, and each side is strict, so a POI exactly on an edge is left
        // out; with minLat 48.8 and maxLat 48.9, latitude 48.85 passes and 48.9 does not.
        if (searchFilter.isSetMaxLat() && searchFilter.isSetMinLat()) {
            String sqlWhereBBox = "(p.longitude > " + searchFilter.minLon + " AND p.longitude < " + searchFilter.maxLon + " AND p.latitude > " + searchFilter.minLat
                    + " AND p.latitude < " + searchFilter.maxLat + ")";
            wheres.add(sqlWhereBBox);
        }

        // These id lists stay empty strings unless a matching type bit and a non-empty selection
        // fill them; when a list is empty, its join helper adds no join.
        String ameniyIds = new String(), cuisineIds = new String(), attractionTypeIds = new String(), attractionCategoryIds = new String();

        // Restaurant bit; selected cuisines become an id list such as "3,7" for the IN clause of
        // getCuisinesJoinForRestaurants.
        if ((searchFilter.searchEntityType & 2L) == 2L) {
            // collect the selected cuisine ids
            if (searchFilter.mRestaurantCuisines.size() > 0) {
                cuisineIds += StringUtils.join(MCuisine.getCuisineIds(searchFilter.mRestaurantCuisines), ",");
            }
            // add meal type if included in filter
            if (searchFilter.mMealType != 0) {
                // SQLite binds & tighter than !=, so this is (mealType & m) != 0; with mMealType 6
                // a row with mealType 2 passes and one with 1 does not.
                wheres.add("(mealType & " + searchFilter.mMealType + " != 0)");
            }
        }
        // Hotel mask; selected amenity ids become a comma list used by the amenities join and by
        // the HAVING count.
        if ((searchFilter.searchEntityType & 0x180001L) != 0) {
            // collect the selected amenity ids
            if (searchFilter.mHotelAmenities.size() > 0) {
                ameniyIds += StringUtils.join(MAmenity.getAmenitieIds(searchFilter.mHotelAmenities), ",");
            }
        }
        // check if any thing to do filters are applied here
        // so two main modes, types and categories
        if ((searchFilter.searchEntityType & 0x388cL) != 0) {
            // collect the selected thing to do types, or else the categories
            if (searchFilter.mAttractionTypes.size() > 0) {
                attractionTypeIds += StringUtils.join(MAttractionType.getAttractionTypeIds(searchFilter.mAttractionTypes), ",");
            } else if (searchFilter.mAttractionCategories.size() > 0) {
                attractionCategoryIds += StringUtils.join(MAttractionTypeCategory.getAttractionTypeCategoryIds(searchFilter.mAttractionCategories), ",");
            }
        }

        // NAME
        if (searchFilter.isSetText() && searchFilter.text.length() > 0) {
            // sqlEscapeString wraps the text in single quotes and doubles any inner quotes; the
            // outer pair is stripped below so the pattern fits inside the clause's own quotes with
            // a trailing %.
            String textEscaped = DatabaseUtils.sqlEscapeString(searchFilter.text);
            if (!(textEscaped == null || textEscaped.length() <= 2)) {
                // SQLite LIKE is case insensitive
                textEscaped = textEscaped.substring(1, textEscaped.length() - 1) + "%";
                // Matches names that start with the text or have a word starting with it. For
                // "bar" the clause is p.name LIKE 'bar%' OR p.name LIKE '% bar%', so "Bar Uno" and
                // "Old Bar" match and "Crowbar" does not.
                String sqlWhereTextSearch = "(p.name LIKE '" + textEscaped + "' OR p.name LIKE '% " + textEscaped + "')";
                wheres.add(sqlWhereTextSearch);
            }
        }

        String sqlOrderBy = new String();
        if (searchFilter.isSetSortDescriptor()) {
            // BEST_FIT sorts by the squared difference in degrees from the filter's lat/lon, which
            // needs no square root for ordering; from 10,20 a POI at 11,22 scores 1 + 4 = 5.
            if (searchFilter.sortDescriptor.type == SortType.BEST_FIT) {
                sqlOrderBy += "((" + searchFilter.lat + " - p.latitude) * (" + searchFilter.lat + " - p.latitude)) + ((" + searchFilter.lon + " - p.longitude) * ("
                        + searchFilter.lon + " - p.longitude))";
            } else if (searchFilter.sortDescriptor.type == SortType.RANKING) {
                // sort NULL ranking records to the end
                sqlOrderBy += "(p.ranking is null), p.ranking";
            }
        }

        // Price filtering applies only when both bounds are set and non-zero; for hotels, -1 in
        // either bound marks an open end.
        if (searchFilter.locationFilter.isSetMinPrice() && searchFilter.locationFilter.isSetMaxPrice() && searchFilter.locationFilter.minPrice != 0.0
                && searchFilter.locationFilter.maxPrice != 0.0) {
            if ((searchFilter.searchEntityType & 2L) == 2L) {
                // The average is selected as column avg so the conditions below can test it; rows
                // with both prices at 0 or null have no positive avg, so the avg > 0 terms drop
                // them.
                sqlSelect += ",(minPrice + maxPrice)/2 avg ";
                List<PriceRangeIO> priceRangeSelectionList = searchFilter.mRestaurantPriceRangeSelectionList;
                ArrayList<String> priceRangeWhereCondition = new ArrayList<String>();
                // If user selects all price range in the filter i.e. select $ $$ $$$ $$$$
                // then do not filter poi out
                if (priceRangeSelectionList.size() != PreferenceConst.RESTAURANT_PRICE_RANGE.length) {
                    // Each selected range becomes one OR term, and -1 marks an open end. For
                    // bounds 10 and 25 the term keeps avg strictly between them plus avg exactly
                    // 25, so prices 20 and 30 (avg 25) pass.
                    for (int i = 0; i < priceRangeSelectionList.size(); i++) {
                        if (priceRangeSelectionList.get(i).mLowerBound != -1 && priceRangeSelectionList.get(i).mUpperBound != -1) {
                            priceRangeWhereCondition.add("(" + "avg > " + priceRangeSelectionList.get(i).mLowerBound + " AND avg > 0 AND avg < "
                                    + priceRangeSelectionList.get(i).mUpperBound + " ) OR (avg > 0 AND avg = " + priceRangeSelectionList.get(i).mUpperBound + " )");
                        } else if (priceRangeSelectionList.get(i).mLowerBound == -1) {
                            // Lower bound -1: any positive average up to and including the upper
                            // bound.
                            priceRangeWhereCondition.add("(avg > 0 AND avg <= " + priceRangeSelectionList.get(i).mUpperBound + " )");
                        } else if (priceRangeSelectionList.get(i).mUpperBound == -1) {
                            // Upper bound -1: any average above the lower bound.
                            priceRangeWhereCondition.add("(avg > 0 AND avg > " + priceRangeSelectionList.get(i).mLowerBound + " )");
                        }

                    }
                    // The ranges are joined with OR inside one pair of brackets, so they combine
                    // with the other filters as a single AND term. An empty selection list adds
                    // no condition.
                    String whereString = "(" + StringUtils.join(priceRangeWhereCondition, " OR ") + " )";
                    if (!priceRangeWhereCondition.isEmpty()) {
                        wheres.add(whereString);
                    }
                }
            } else if ((searchFilter.searchEntityType & 0x180001L) != 0) {
                // Hotels use minPrice alone, and only an open-ended range narrows the result; with
                // two real bounds no price term is added.
                if (searchFilter.locationFilter.minPrice == -1.0) {
                    wheres.add("(minPrice <= " + searchFilter.locationFilter.maxPrice + " AND minPrice > 0)");
                } else if (searchFilter.locationFilter.maxPrice == -1.0) {
                    wheres.add("( minPrice > " + searchFilter.locationFilter.minPrice + " AND minPrice > 0 )");
                }
            }
        }
        // Filter hotel with hotelClass range
        if ((searchFilter.searchEntityType & 0x180001L) != 0 && (searchFilter.minHotelClassLevel > 0 || searchFilter.maxHotelClassLevel > 0)) {
            // Both ends are inclusive; a range of 3 to 5 keeps classes 3, 4 and 5, and rows with a
            // null hotelClass fail both comparisons.
            String wClause = "( hotelClass >= " + searchFilter.minHotelClassLevel + " AND hotelClass <= " + searchFilter.maxHotelClassLevel + ")";
            wheres.add(wClause);
        }

        if (searchFilter.mNeighbourhood != null) {
            // The inner join keeps only POIs linked to the chosen neighbourhood; repeated link
            // rows for one POI are merged by the GROUP BY.
            sqlFrom += " INNER JOIN PointOfInterestsNeighbourhoods ON (PointOfInterestsNeighbourhoods.pointOfInterestServerId=p.pointOfInterestServerId AND PointOfInterestsNeighbourhoods.neighbourhoodId ="
                    + searchFilter.mNeighbourhood.neighbourhoodId + ")";

        }

        // sqlSelect = 0'p.pointOfInterestServerId', 1'p.name', 2'p.ranking', 3'p.rating', 4'p.minPrice', 5'p.maxPrice', 6'p.pointOfInterestType',
        // 7'p.latitude', 8'p.longitude', 9'p.numReviews', 10'p.mealType', 11'p.ratingHistogramId'

        StringBuffer getSqlStatement = new StringBuffer();
        // Pieces are appended in SQL order; the type join below must come before WHERE.
        getSqlStatement.append(sqlSelect + sqlFrom);

        // Only one type join is added, tested in this order, so a mask with both attraction and
        // restaurant bits gets only the attraction join.
        if ((searchFilter.searchEntityType & 0x388cL) != 0) {
            getSqlStatement.append(getSqlJoinForAttractions(attractionTypeIds, attractionCategoryIds));
        } else if ((searchFilter.searchEntityType & 2L) == 2L) {
            getSqlStatement.append(getCuisinesJoinForRestaurants(cuisineIds));
            if (searchFilter.mIsOpenNow) {
                getSqlStatement.append(getOpenHoursJoinForRestaurants());
            }
        } else if ((searchFilter.searchEntityType & 0x180001L) != 0) {
            getSqlStatement.append(getAmenitiesJoinForHotels(ameniyIds));
        }

        getSqlStatement.append(" WHERE ");
        // The type test always opens the WHERE, so each collected filter can follow it with AND.
        getSqlStatement.append("(p.pointOfInterestType & " + searchFilter.searchEntityType + " ) != 0 ");

        if (wheres.size() > 0) {
            getSqlStatement.append(" AND ");
        }

        // add the filters from above
        int i = 0;
        // Puts AND between the filters but not after the last one; two filters give " AND f1 AND
        // f2" after the type test.
        for (String where : wheres) {
            getSqlStatement.append(where);
            if (i + 1 < wheres.size()) {
                getSqlStatement.append(" AND ");
            }
            i++;
        }
        // Group by for the sake of having amenity filter works
        getSqlStatement.append(" GROUP BY p.pointOfInterestServerId");

        // The mask test holds only when neither the attraction nor the restaurant branch ran, so a
        // non-empty amenity list means the hotel join is present. With three amenities selected, a
        // hotel needs all three ids to reach COUNT 3.
        if (ameniyIds.length() > 0 && (searchFilter.searchEntityType & (0x388cL | 2L)) == 0) {
            // The HAVING clause needs the amenities join, so it is added only when the hotel branch
            // was chosen above; the exact count demands every selected amenity.
            getSqlStatement.append(" HAVING COUNT(DISTINCT PointOfInterestsAmenities.amenityId)=" + searchFilter.mHotelAmenities.size());
        }

        // Add sorting
        getSqlStatement.append(" ORDER BY " + sqlOrderBy);

        // add limit, only top X-number is returned
        getSqlStatement.append(" LIMIT " + searchFilter.batchSize);

        return getSqlStatement.toString();
    }

    /**
     * Returns a join only when cuisine ids exist; for "3,7" it keeps restaurants linked to cuisine
     * 3 or 7, and a restaurant with both gives two rows that GROUP BY merges.
     */
    private static String getCuisinesJoinForRestaurants(String cuisineIds) {
        return cuisineIds.length() > 0 ? " INNER JOIN PointOfInterestsCuisines ON "
                + "(PointOfInterestsCuisines.pointOfInterestServerId=p.pointOfInterestServerId AND PointOfInterestsCuisines.cuisineId IN (" + cuisineIds
                + "))" : "";
    }

    /**
     * Builds an inner join that keeps restaurants with an Hours row open now; day values are bit
     * masks tested with &, and times use the helper's stored encoding.
     */
    private static String getOpenHoursJoinForRestaurants() {
        // To get Day of week, current day and previous day values from the DB
        int dayOfWeekValueInDb = OpenHoursHelper.getCurrentDayOfWeekDbValue();
        int previousDayOfWeekValueInDb = OpenHoursHelper.getPreviousDayOfWeekDbValue(dayOfWeekValueInDb);

        // Current time as stored in the DB
        int timeValueInDb = OpenHoursHelper.getCurrentTimeDbValue();

        // Three cases: open today with open <= now < closed; open today past midnight (open >=
        // closed) and already open; or opened yesterday past midnight and not yet closed. AND
        // binds tighter than OR, so each case stands alone. With open 22 and closed 2, at 23 the
        // second case matches, and at 1 the next day the third matches through the previous day's
        // bit.
        return " INNER JOIN Hours ON (Hours.pointOfInterestServerId=p.pointOfInterestServerId AND ("
        // Checking normal working hours for current day
                + "Hours.dayOfWeek & " + dayOfWeekValueInDb + " != 0 AND Hours.open <= " + timeValueInDb + " AND Hours.closed > " + timeValueInDb
                // Checking midnight case which extends working hours to next day for current day
                + " OR Hours.dayOfWeek & " + dayOfWeekValueInDb + " != 0 AND Hours.open >= Hours.closed AND Hours.open <= " + timeValueInDb
                // Checking midnight case which extends working hours from previous day to current day
                + " OR Hours.dayOfWeek & " + previousDayOfWeekValueInDb + " != 0 AND Hours.open >= Hours.closed AND Hours.closed > " + timeValueInDb + "))";
    }

    /**
     * Returns a join only when amenity ids exist; the IN list gives one row per matching amenity,
     * which the HAVING count in getSQLSearch counts.
     */
    private static String getAmenitiesJoinForHotels(String ameniyIds) {
        return ameniyIds.length() > 0 ? " INNER JOIN PointOfInterestsAmenities ON "
                + "(PointOfInterestsAmenities.pointOfInterestServerId=p.pointOfInterestServerId AND PointOfInterestsAmenities.amenityId IN (" + ameniyIds + "))" : "";
    }

    /**
     * Joins attractions to their types and restricts them by type ids or, when there are none, by
     * category ids. The AttractionTypes ON clause is closed only by the text appended in the first
     * two branches; the else replaces the unfinished string with an empty one, so no join is
     * added.
     */
    private static String getSqlJoinForAttractions(String attractionTypeIds, String attractionCategoryIds) {
        String sqlJoinString = " INNER JOIN PointOfInterestsAttractionTypes ON "
                + "(PointOfInterestsAttractionTypes.pointOfInterestServerId=p.pointOfInterestServerId) "
                + "INNER JOIN AttractionTypes ON (AttractionTypes.attractionTypeId=PointOfInterestsAttractionTypes.attractionTypeId ";

        if (attractionTypeIds.length() > 0) {
            sqlJoinString += " AND AttractionTypes.attractionTypeId IN (" + attractionTypeIds + "))";
        } else if (attractionCategoryIds.length() > 0) {
            sqlJoinString += " AND AttractionTypes.attractionTypeCategoryId IN (" + attractionCategoryIds + "))";
        } else {
            sqlJoinString = "";
        }

        return sqlJoinString;
    }

    /**
     * Returns every POI that has a Bookmarks row with entity type 1, as light objects built from
     * ten columns. Each is marked bookmarked and then enriched one POI at a time. If a failure
     * occurs, the rows read so far are returned.
     */
    public static List<ILocationObject> getSavedPlaces() {
        List<ILocationObject> pois = new ArrayList<ILocationObject>();

        try {
            String sqlSelect = "SELECT p.pointOfInterestServerId, p.name, p.ranking, p.rating, p.minPrice, p.maxPrice, p.pointOfInterestType, p.latitude, p.longitude, p.numReviews ";
            String sqlFrom = " FROM PointOfInterests AS p";
            StringBuffer sqlSavedPlaces = new StringBuffer();

            sqlSavedPlaces.append(sqlSelect + sqlFrom);
            sqlSavedPlaces.append(" INNER JOIN Bookmarks ON (Bookmarks.bookmarkEntityTypeId=p.pointOfInterestServerId and Bookmarks.bookmarkEntityType = 1)");
            // GROUP BY keeps one row per POI when several bookmarks point at it.
            sqlSavedPlaces.append(" GROUP BY p.pointOfInterestServerId");
            GenericRawResults<Object[]> result = new MPointOfInterest().queryRaw(sqlSavedPlaces.toString(), new DataType[] {
                    DataType.INTEGER, DataType.STRING, DataType.INTEGER, DataType.DOUBLE, DataType.DOUBLE,
                    DataType.DOUBLE, DataType.LONG, DataType.DOUBLE, DataType.DOUBLE, DataType.INTEGER });

            List<Object[]> stringResults = result.getResults();
            for (Object[] column : stringResults) {
                MPointOfInterest pointOfInterest = new MPointOfInterest();
                pointOfInterest.pointOfInterestServerId = (Integer) column[0];
                pointOfInterest.name = (String) column[1];
                pointOfInterest.ranking = (Integer) column[2];
                pointOfInterest.rating = (Double) column[3];
                pointOfInterest.minPrice = (Double) column[4];
                pointOfInterest.maxPrice = (Double) column[5];
                pointOfInterest.pointOfInterestType = (Long) column[6];
                pointOfInterest.latitude = (Double) column[7];
                pointOfInterest.longitude = (Double) column[8];
                pointOfInterest.numReviews = (Integer) column[9];
                pointOfInterest.mIsBookmarked = true;
                // These per-POI calls each run their own queries, so the cost grows with the
                // number of saved places.
                pointOfInterest.fetchPOIType();
                pointOfInterest.fetchBookableExperience();
                pois.add(pointOfInterest);
            }
            if (result != null)
                result.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return pois;
    }

    /**
     * Picks three random POIs among the first 100 of the given mask in ranking order, with null
     * rankings last. The draws are independent, so an id can repeat and fewer than three POIs can
     * come back. An empty top list makes nextInt throw, and the catch returns an empty list.
     */
    public static List<MPointOfInterest> get3RandomPOIInTop100(long searchEntityType) {
        List<MPointOfInterest> pointOfInterests;
        List<Integer> top100PoiIds = new ArrayList<Integer>();
        List<Integer> top3PoiIds = new ArrayList<Integer>();

        try {
            String sql = "SELECT pointOfInterestServerId FROM PointOfInterests " + "WHERE (pointOfInterestType & " + searchEntityType + ") != 0" + " ORDER BY "
                    + "(ranking is null), ranking LIMIT 100";
            GenericRawResults<Object[]> result = new MPointOfInterest().queryRaw(sql, new DataType[] { DataType.INTEGER });
            List<Object[]> stringResults = result.getResults();
            for (Object[] os : stringResults) {
                top100PoiIds.add((Integer) os[0]);
            }

            Random r = new Random();
            // The bound is the list size, so with 100 ids each draw is an index from 0 to 99.
            int random1 = r.nextInt(top100PoiIds.size());
            int random2 = r.nextInt(top100PoiIds.size());
            int random3 = r.nextInt(top100PoiIds.size());

            top3PoiIds.add(top100PoiIds.get(random1));
            top3PoiIds.add(top100PoiIds.get(random2));
            top3PoiIds.add(top100PoiIds.get(random3));

            // Passing false skips the reordering by input position.
            pointOfInterests = MPointOfInterest.getPointOfInterests(top3PoiIds, false);
        } catch (Exception e) {
            e.printStackTrace();
            pointOfInterests = new ArrayList<MPointOfInterest>();
        }
        return pointOfInterests;
    }

    /**
     * Replaces mPictures with stored media of entity type 4, this server id and media type
     * PICTURE; on a query error the old list is kept.
     */
    public void fetchPictures() {
        try {
            MPicture picture = new MPicture();
            QueryBuilder<MMedia, Integer> queryBuilder = picture.queryBuilder();
            Where<MMedia, Integer> where = queryBuilder.where();
            where.and(where.eq("entityType", (short) 4), where.eq("entityTypeId", pointOfInterestServerId),
                    where.eq("mediaType", MediaType.PICTURE.getValue()));
            mPictures = picture.query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * search poi by poi name and sorting
     * @param poiName
     * @param limit
     * @param sortByDistance
     * @param orderByHotelFirst
     */
    public static List<MPointOfInterest> search(final String poiName, final int limit, boolean sortByDistance,
            boolean orderByHotelFirst) {
        // Name search through ORMLite with bound arguments: names starting with poiName or with a
        // word starting with it, and both coordinates non-null. A null poiName drops the name
        // test. Only seven columns are selected, so other fields of the results keep their
        // defaults.
        List<MPointOfInterest> poiList = new ArrayList<MPointOfInterest>();
        try {
            long time = System.currentTimeMillis();
            MPointOfInterest p = new MPointOfInterest();
            QueryBuilder<MPointOfInterest, Integer> queryBuilder = p.queryBuilder();
            queryBuilder.selectColumns(new String[] { "pointOfInterestId", "pointOfInterestServerId", "name", "pointOfInterestType",
                    "locationDetailId", "latitude", "longitude" });

            Where<MPointOfInterest, Integer> where = queryBuilder.where();
            if (poiName != null) {
                SelectArg selectArg1 = new SelectArg();
                // For "inn" the patterns are 'inn%' and '% inn%', the same word-start rule
                // getSQLSearch uses.
                selectArg1.setValue(poiName + "%");
                SelectArg selectArg2 = new SelectArg();
                selectArg2.setValue("% " + poiName + "%");
                where.and(where.or(where.like("name", selectArg1), where.like("name", selectArg2)), where.isNotNull("longitude"), where.isNotNull("latitude"));
            } else {
                where.and(where.isNotNull("longitude"), where.isNotNull("latitude"));
            }

            String orderBy = "";
            // The empty and() joins the earlier clause to the next one, which excludes rows at 0
            // latitude or longitude.
            if (orderByHotelFirst) {
                // Show hotels first, then things to do
                where.and();
                where.and(where.ne("longitude", 0), where.ne("latitude", 0));

                // 1572865 and 14476 are the masks 0x180001 and 0x388c in decimal. The CASE gives
                // 2, 1 or NULL, and DESC puts 2 first, then 1, then NULL, because SQLite sorts
                // NULL lowest.
                orderBy = " case when ( pointofinteresttype & 1572865 ) != 0 THEN 2 when ( pointofinteresttype & 14476 ) != 0 THEN 1 END DESC ";
                queryBuilder.orderByRaw(orderBy);
            }

            // Distance ordering needs a known location inside the city; otherwise only the
            // hotel-first order, if any, applies.
            if (sortByDistance) {
                final Location currentLocation = CGContext.getInstance().mLocationListener.getLastKnownLocation();
                if (currentLocation != null
                        && CityLocationHelper.isUserLocationInCity()) {
                    if (orderBy.length() > 0) {
                        orderBy += ",";
                    }
                    // Same squared degree difference as getSQLSearch; the CASE text is prefixed so
                    // hotel grouping stays the first sort key in this string.
                    String sqlOrderBy = orderBy + "((" + currentLocation.getLatitude() + " - latitude) * (" + currentLocation.getLatitude()
                            + " - latitude)) + ((" + currentLocation.getLongitude() + " - longitude) * (" + currentLocation.getLongitude() + " - longitude)) asc";
                    queryBuilder.orderByRaw(sqlOrderBy);
                }
            }

            queryBuilder.limit((long) limit);
            poiList = p.fetchAll(queryBuilder.prepare());
            // Type lists are filled in one batch after the query.
            fetchPOIType(poiList);
            Log.i("", "search(String poiName, int limit)  time = " + (System.currentTimeMillis() - time) + " ms  sql = "
                    + queryBuilder.prepareStatementString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return poiList;
    }

    /**
     * Sets the mCuisines/mAmenities/mAttractionTypes lists of the given POIs
     * with one query per type; slow, so only call when needed
     */
    public static void fetchPOIType(List<MPointOfInterest> pois) {
        // One POI can land in several id lists because the three type tests are independent,
        // unlike the instance fetchPOIType, which stops at the first matching type. Null or empty
        // input returns before any query.
        try {
            if (pois == null || pois.size() == 0)
                return;

            // To speed up the process, build 3 integer arrays for sql with IN clause
            StringBuffer restaurantsInClause = new StringBuffer();
            StringBuffer thingsToDoInClause = new StringBuffer();
            StringBuffer amenitiesInClause = new StringBuffer();

            for (MPointOfInterest poi : pois) {

                // Ids are appended with a trailing comma, such as "12,34,", and the last comma is
                // deleted below to give "12,34".
                if ((poi.pointOfInterestType & 2L) == 2L) {
                    restaurantsInClause.append(poi.pointOfInterestServerId + ",");
                }
                if ((poi.pointOfInterestType & 0x180001L) != 0) {
                    amenitiesInClause.append(poi.pointOfInterestServerId + ",");
                }
                if ((poi.pointOfInterestType & 0x388cL) != 0) {
                    thingsToDoInClause.append(poi.pointOfInterestServerId + ",");
                }
            }

            if (restaurantsInClause.lastIndexOf(",") != -1) {
                restaurantsInClause.deleteCharAt(restaurantsInClause.lastIndexOf(","));
            }
            if (amenitiesInClause.lastIndexOf(",") != -1) {
                amenitiesInClause.deleteCharAt(amenitiesInClause.lastIndexOf(","));
            }
            if (thingsToDoInClause.lastIndexOf(",") != -1) {
                thingsToDoInClause.deleteCharAt(thingsToDoInClause.lastIndexOf(","));
            }

            // Fetch the results for all POIs at once instead of one query per POI
            GenericRawResults<String[]> rawCuisineResults = null;
            GenericRawResults<String[]> amenitiesResults = null;
            GenericRawResults<String[]> thingsToDoResults = null;

            // The join returns one row per POI–cuisine pair. Each row is matched to every POI with
            // that server id by a scan over pois, so the cost is rows times POIs.
            if (restaurantsInClause.length() > 0) {
                String sqlCuisines = "SELECT a.pointOfInterestServerId, name, b.cuisineid FROM pointofinterestscuisines a, cuisines b WHERE b.cuisineid= a.cuisineid  AND a.pointOfInterestServerId in ("
                        + restaurantsInClause.toString() + ") ORDER BY a.pointOfInterestServerId asc";
                rawCuisineResults = new MCuisine().queryRaw(sqlCuisines);
                List<String[]> cuisines = rawCuisineResults.getResults();
                for (int i = 0; cuisines != null && i < cuisines.size(); i++) {
                    MCuisine cuisine = new MCuisine();
                    cuisine.cuisineId = new Integer(cuisines.get(i)[2]);
                    cuisine.name = cuisines.get(i)[1];
                    Integer cuisinePoiId = new Integer(cuisines.get(i)[0]);
                    for (MPointOfInterest pointOfInterest : pois) {
                        // The Integer is unboxed here, so this compares values, not references.
                        if (pointOfInterest.pointOfInterestServerId == cuisinePoiId) {
                            pointOfInterest.mCuisines.add(cuisine);
                        }
                    }
                }
            }

            if (amenitiesInClause.length() > 0) {
                String sqlAmenities = "SELECT a.pointOfInterestServerId, name, a.amenityid FROM pointofinterestsamenities a, amenities b WHERE b.amenityid= a.amenityid  and a.pointOfInterestServerId in ("
                        + amenitiesInClause.toString() + ") ORDER BY a.pointOfInterestServerId asc";
                amenitiesResults = new MAmenity().queryRaw(sqlAmenities);
                List<String[]> amenities = amenitiesResults.getResults();
                for (int i = 0; amenities != null && i < amenities.size(); i++) {
                    MAmenity amenity = new MAmenity();
                    amenity.amenityId = new Integer(amenities.get(i)[2]);
                    amenity.name = amenities.get(i)[1];
                    Integer amenityPoiId = new Integer(amenities.get(i)[0]);
                    for (MPointOfInterest pointOfInterest : pois) {
                        if (pointOfInterest.pointOfInterestServerId == amenityPoiId) {
                            pointOfInterest.mAmenities.add(amenity);
                        }
                    }
                }
            }

            if (thingsToDoInClause.length() > 0) {
                // Also selects attractionTypeCategoryId, which is parsed into each MAttractionType
                // along with its id and name.
                String sqlThingsToDo = "SELECT a.pointOfInterestServerId, b.name, b.attractiontypeid, b.attractionTypeCategoryId FROM pointofinterestsattractiontypes a, attractiontypes b WHERE b.attractiontypeid= a.attractiontypeid  AND a.pointOfInterestServerId in ("
                        + thingsToDoInClause.toString() + ") ORDER BY a.pointOfInterestServerId asc";
                thingsToDoResults = new MAttractionType().queryRaw(sqlThingsToDo);
                List<String[]> thingsToDo = thingsToDoResults.getResults();
                for (int i = 0; thingsToDo != null && i < thingsToDo.size(); i++) {
                    MAttractionType attractionType = new MAttractionType();
                    attractionType.attractionTypeId = new Integer(thingsToDo.get(i)[2]);
                    attractionType.attractionTypeCategoryId = new Integer(thingsToDo.get(i)[3]);
                    attractionType.name = thingsToDo.get(i)[1];
                    Integer thingsToDoPoiId = new Integer(thingsToDo.get(i)[0]);
                    for (MPointOfInterest pointOfInterest : pois) {
                        if (pointOfInterest.pointOfInterestServerId == thingsToDoPoiId) {
                            pointOfInterest.mAttractionTypes.add(attractionType);
                        }
                    }
                }
            }

            // We should close after iterating them
            if (rawCuisineResults != null)
                rawCuisineResults.close();
            if (amenitiesResults != null)
                amenitiesResults.close();
            if (thingsToDoResults != null)
                thingsToDoResults.close();

        } catch (Exception e) {
            // A failure leaves the lists filled so far and is only logged.
            e.printStackTrace();
        }
    }

    /**
     * Replaces mRestaurantMenu with the stored menu for this server id.
     */
    public void fetchRestaurantMenu() {
        mRestaurantMenu = MRestaurantMenu.getByPointOfInterestServerId(pointOfInterestServerId);
    }

    /**
     * Replaces mHours with the list MHours returns for this server id, discarding hours built in
     * memory.
     */
    public void fetchHours() {
        mHours = MHours.getByPointOfInterestServerId(pointOfInterestServerId);
    }

    /**
     * Sets mIsBookmarked from whether a Bookmarks row with entity type 1 points at this server id;
     * on a query error the flag keeps its value.
     */
    public void fetchBookmark() {
        try {
            MBookmark bookmark = new MBookmark();
            QueryBuilder<MBookmark, Integer> statementBuilder = bookmark.queryBuilder();
            Where<MBookmark, Integer> where = statementBuilder.where();
            where.and(where.eq("bookmarkEntityTypeId", pointOfInterestServerId), where.eq("bookmarkEntityType", 1));
            statementBuilder.setWhere(where);
            MBookmark fetchedBookmark = bookmark.fetchFirst(statementBuilder.prepare());
            if (fetchedBookmark != null) {
                mIsBookmarked = true;
            } else {
                mIsBookmarked = false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Marks the bookmarked POIs of the list
     */
    public static void fetchBookmarkForPOIs(List<MPointOfInterest> pois) {
        // Reads all matching bookmarks with one IN query and marks those POIs; it only ever sets
        // flags to true, so a POI already marked stays marked.
        try {
            ArrayList<Integer> bookmarkInList = new ArrayList<Integer>();
            for (MPointOfInterest poi : pois) {
                bookmarkInList.add(poi.pointOfInterestServerId);
            }
    
            MBookmark bookmark = new MBookmark();
            QueryBuilder<MBookmark, Integer> queryBuilder = bookmark.queryBuilder();
            Where<MBookmark, Integer> where = queryBuilder.where();
            where.in("bookmarkEntityTypeId", bookmarkInList);
            where.and();
            where.eq("bookmarkEntityType", 1);
            queryBuilder.setWhere(where);
            List<MBookmark> resultList = bookmark.fetchAll(queryBuilder.prepare());
    
            // Only the keys matter; the map works as a lookup set of bookmarked server ids.
            HashMap<Integer, Integer> bookmarkMap = new HashMap<Integer, Integer>();
            for (MBookmark bookmarkRow : resultList) {
                bookmarkMap.put(bookmarkRow.bookmarkEntityTypeId, bookmarkRow.bookmarkEntityTypeId);
            }
    
            for (MPointOfInterest poi : pois) {
                if (bookmarkMap.containsKey(poi.pointOfInterestServerId)) {
                    poi.mIsBookmarked = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void fetchCheckInForPOIs(List<MPointOfInterest> pois) {
        // Attaches each POI's newest check-in of entity type 1585167 using one IN query. Rows come
        // newest first by date, and a slot is filled only while empty, so the first row seen, the
        // newest, wins. A POI that already had mRecentCheckIn keeps it.
        try {
            Map<Integer, MPointOfInterest> poiMap = new HashMap<Integer, MPointOfInterest>();
            for (MPointOfInterest poi : pois) {
                poiMap.put(poi.pointOfInterestServerId, poi);
            }

            MCheckIn checkIn = new MCheckIn();
            QueryBuilder<MCheckIn, Integer> queryBuilder = checkIn.queryBuilder();
            Where<MCheckIn, Integer> where = queryBuilder.where();
            where.in("entityId", poiMap.keySet());
            where.and();
            where.eq("entityType", 1585167L);
            queryBuilder.orderBy("date", false);
            queryBuilder.setWhere(where);

            List<MCheckIn> resultList = checkIn.fetchAll(queryBuilder.prepare());

            for (MCheckIn c : resultList) {
                MPointOfInterest p = poiMap.get(c.entityId);
                if (p != null && p.mRecentCheckIn == null) {
                    p.mRecentCheckIn = c;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void fetchLocationDetailForPOIs(List<MPointOfInterest> pois) {
        // Loads location details for POIs that have a locationDetailId with one IN query and
        // assigns each by id; POIs with no id or no found row keep their current detail.
        try {
            ArrayList<Integer> locationDetailIds = new ArrayList<Integer>();
            for (MPointOfInterest poi : pois) {
                if (poi.locationDetailId != null) {
                    locationDetailIds.add(poi.locationDetailId);
                }
            }
    
            MLocationDetail l = new MLocationDetail();
            QueryBuilder<MLocationDetail, Integer> queryBuilder = l.queryBuilder();
            queryBuilder.where().in("locationDetailId", locationDetailIds);
            List<MLocationDetail> resultList = l.fetchAll(queryBuilder.prepare());
    
            HashMap<Integer, MLocationDetail> locationDetailMap = new HashMap<Integer, MLocationDetail>();
            for (MLocationDetail locationDetailRow : resultList) {
                locationDetailMap.put(locationDetailRow.locationDetailId, locationDetailRow);
            }
    
            for (MPointOfInterest poi : pois) {
                if (locationDetailMap.containsKey(poi.locationDetailId)) {
                    poi.mLocationDetail = locationDetailMap.get(poi.locationDetailId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void fetchBookableExperiencesForPOIs(List<MPointOfInterest> pois) {
        // Sets mBookableId from the POI–bookable link table with one IN query. When a POI has
        // several links the map keeps the last row returned; POIs without a link keep their value.
        try {
            if (pois == null || pois.size() == 0)
                return;

            ArrayList<Integer> bookableInList = new ArrayList<Integer>();
            for (MPointOfInterest poi : pois) {
                bookableInList.add(poi.pointOfInterestServerId);
            }

            MPointOfInterestBookableExperience poiBookable = new MPointOfInterestBookableExperience();
            QueryBuilder<MPointOfInterestBookableExperience, Integer> queryBuilder = poiBookable.queryBuilder();
            Where<MPointOfInterestBookableExperience, Integer> where = queryBuilder.where();
            where.in("pointOfInterestServerId", bookableInList);
            queryBuilder.setWhere(where);
            List<MPointOfInterestBookableExperience> resultList = poiBookable.fetchAll(queryBuilder.prepare());

            HashMap<Integer, Integer> bookableMap = new HashMap<Integer, Integer>();
            for (MPointOfInterestBookableExperience bookableRow : resultList) {
                bookableMap.put(bookableRow.pointOfInterestServerId, bookableRow.bookableId);
            }

            for (MPointOfInterest poi : pois) {
                if (bookableMap.containsKey(poi.pointOfInterestServerId)) {
                    poi.mBookableId = bookableMap.get(poi.pointOfInterestServerId);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fetchBookableExperience() {
        // Loads each bookable experience linked to this POI through MBookableExperience.getById,
        // appends it to mBookableExperiences, and sets mBookableId to the id of the list's first
        // entry.
        try {
            MPointOfInterestBookableExperience bookable = new MPointOfInterestBookableExperience();
            QueryBuilder<MPointOfInterestBookableExperience, Integer> queryBuilder = bookable.queryBuilder();
            Where<MPointOfInterestBookableExperience, Integer> where = queryBuilder.where();
            where.in("pointOfInterestServerId", pointOfInterestServerId);
            queryBuilder.setWhere(where);

            List<MPointOfInterestBookableExperience> resultList = bookable.fetchAll(queryBuilder.prepare());
            for (int i = 0; i < resultList.size(); i++) {
                mBookableExperiences.add(MBookableExperience.getById(resultList.get(i).bookableId));
                mBookableId = mBookableExperiences.get(0).bookableId;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the mCuisines, mAmenities or mAttractionTypes list of this POI,
     * depending on its type
     */
    public void fetchPOIType() {
        // Checks the restaurant, hotel and attraction masks in that order and fills only the first
        // matching list. The list is replaced with names read by a query with a bound parameter.
        // Cuisines and amenities get names only; attraction types also get their category id.
        try {

            MAmenity mAmenity = new MAmenity();
            MAttractionType mAttraction = new MAttractionType();
            MCuisine mCuisine = new MCuisine();

            if ((pointOfInterestType & 2L) == 2L) {
                GenericRawResults<String[]> rawResults = mCuisine
                        .queryRaw(
                                "select b.name from pointofinterestscuisines a, cuisines b where b.cuisineid= a.cuisineid  and a.pointOfInterestServerId=?",
                                pointOfInterestServerId + "");
                mCuisines = new ArrayList<MCuisine>();
                // The raw results are iterated directly and closed after the loop.
                for (String[] resultArray : rawResults) {
                    MCuisine cuisine = new MCuisine();
                    cuisine.name = resultArray[0];
                    mCuisines.add(cuisine);
                }
                if (rawResults != null)
                    rawResults.close();
            } else if ((pointOfInterestType & 0x180001L) != 0) {
                GenericRawResults<String[]> mAmenitiesResults = mAmenity
                        .queryRaw(
                                "select b.name from pointofinterestsamenities a, amenities b where b.amenityid= a.amenityid  and a.pointOfInterestServerId=?",
                                pointOfInterestServerId + "");
                mAmenities = new ArrayList<MAmenity>();
                for (String[] resultArray : mAmenitiesResults) {
                    MAmenity amenity = new MAmenity();
                    amenity.name = resultArray[0];
                    mAmenities.add(amenity);
                }
                if (mAmenitiesResults != null)
                    mAmenitiesResults.close();
            } else if ((pointOfInterestType & 0x388cL) != 0) {
                GenericRawResults<String[]> mAttractionsResults = mAttraction
                        .queryRaw(
                                "select b.name,b.attractionTypeCategoryId from pointofinterestsattractiontypes a, attractiontypes b where b.attractiontypeid= a.attractiontypeid  and a.pointOfInterestServerId=?",
                                pointOfInterestServerId + "");
                mAttractionTypes = new ArrayList<MAttractionType>();
                for (String[] resultArray : mAttractionsResults) {
                    MAttractionType attractionType = new MAttractionType();
                    attractionType.name = resultArray[0];
                    attractionType.attractionTypeCategoryId = Integer.parseInt(resultArray[1]);
                    mAttractionTypes.add(attractionType);
                }
                if (mAttractionsResults != null)
                    mAttractionsResults.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<MPointOfInterest> getPointOfInterests(final List<Integer> pointOfInterestServerIds) {
        // Same as the two-argument form with sorting turned on.
        return getPointOfInterests(pointOfInterestServerIds, true);
    }
    /**
     * Get POI list with a list of poi ids
     * @param pointOfInterestServerIds
     * @param enableSort
     * @return
     */
    public static List<MPointOfInterest> getPointOfInterests(final List<Integer> pointOfInterestServerIds, boolean enableSort) {
        // Loads the POIs whose server ids are in the list with one IN query; null or empty input
        // returns an empty list without querying.
        List<MPointOfInterest> resultList = new ArrayList<MPointOfInterest>();
        try {
            if (pointOfInterestServerIds == null || pointOfInterestServerIds.size() == 0) {
                return resultList;
            }
            MPointOfInterest poi = new MPointOfInterest();
            QueryBuilder<MPointOfInterest, Integer> queryBuilder = poi.queryBuilder();
            queryBuilder.where().in("pointOfInterestServerId", pointOfInterestServerIds);
            resultList = poi.fetchAll(queryBuilder.prepare());
            // With sorting on, results are reordered by each id's first position in the input
            // list; indexOf scans the list on every comparison.
            if (enableSort) {
                Collections.sort(resultList, new Comparator<MPointOfInterest>() {
                    @Override
                    public int compare(MPointOfInterest o1, MPointOfInterest o2) {
                        int o1Pos = pointOfInterestServerIds.indexOf(o1.pointOfInterestServerId);
                        int o2Pos = pointOfInterestServerIds.indexOf(o2.pointOfInterestServerId);
                        // The id at position 0 is forced first; other pairs are compared by their
                        // positions through CompareToBuilder.
                        if (o1Pos == 0 && o2Pos > 0) {
                            // -1 = LHS < RHS
                            return -1;
                        } else if (o2Pos == 0 && o1Pos > 0) {
                            // 1 = LHS > RHS
                            return 1;
                        } else {
                            return CompareToBuilder.reflectionCompare(o1Pos, o2Pos);
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultList;
    }

    public void fetchLocationDetail() {
        // Loads the detail only when an id is stored; otherwise mLocationDetail is left as it is.
        if (locationDetailId != null) {
            mLocationDetail = MLocationDetail.getById(locationDetailId);
        }
    }

    public void fetchReviews() {
        // Passes 0 as the limit; MReview.getBypointOfInterestServerId decides what 0 means.
        fetchReviews(0);
    }

    public void fetchReviews(int limit) {
        mReviews = MReview.getBypointOfInterestServerId(pointOfInterestServerId, limit);
    }

    public void fetchWikipediaArticles() {
        // Passes 0 as the limit; MWikipediaArticle.getBypointOfInterestServerId decides what 0
        // means.
        fetchWikipediaArticles(0);
    }

    public void fetchWikipediaArticles(int limit) {
        mWikipediaArticles = MWikipediaArticle.getBypointOfInterestServerId(pointOfInterestServerId, limit);
    }

    public void fetchRatingHistogram() {
        // Loads the histogram only when an id is stored.
        if (ratingHistogramId != null) {
            mRatingHistogram = MRatingHistogram.getById(ratingHistogramId);
        }
    }

    public static long countOf(long searchEntityType) {
        // Counts POIs sharing any bit with the mask, so mask 2 counts every row whose type has bit
        // 2 set; returns -1 when the query fails or gives no row.
        long count = -1;
        try {

            String sql = "SELECT COUNT(*) FROM pointOfInterests " + "WHERE (pointOfInterestType & " + searchEntityType + ") != 0";
            MPointOfInterest poi = new MPointOfInterest();
            GenericRawResults<String[]> results = poi.queryRaw(sql);
            for (String[] result : results) {
                count = Long.parseLong(result[0]);
                break;
            }
            results.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public static long countOfMealTypesPoi() {
        // Counts rows with a non-zero meal type mask; returns -1 on failure.
        long count = -1;
        try {
            String sql = "SELECT COUNT(*) FROM pointOfInterests " + "WHERE mealType IS NOT NULL AND mealType != 0";
            MPointOfInterest poi = new MPointOfInterest();
            GenericRawResults<String[]> results = poi.queryRaw(sql);
            for (String[] result : results) {
                count = Long.parseLong(result[0]);
                break;
            }
            results.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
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
        // Returns 131072 only for a type of exactly 131072, and 1585167 for every other type, the
        // same value fetchCheckInForPOIs and fetchRecentCheckIn use as the check-in entity type.
        return pointOfInterestType.longValue() != 131072L ? 1585167L : 131072L;
    }

    /**
     * Gets the latest draft review
     */
    public void fetchPendingUserReview() {
        // Reads the newest draft review for this POI under entity type 0, meaning the one with the
        // highest userReviewId, limited to one row.
        try {
            MUserReview review = new MUserReview();
            QueryBuilder<MUserReview, Integer> queryBuilder = review.queryBuilder();
            Where<MUserReview, Integer> where = queryBuilder.where();
            where.eq("entityTypeId", pointOfInterestServerId);
            where.and();
            where.eq("entityType", 0);
            where.and();
            where.eq("status", ReviewStatusType.DRAFT.getValue());
            queryBuilder.orderByRaw("userReviewId desc, status asc");
            queryBuilder.limit(1L);
            mUserReview = review.fetchFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries local db for current user review in either draft or queued to send state
     */
    public void fetchUserReview() {
        // Like fetchPendingUserReview but accepts DRAFT or QUEUED_TO_SEND; the highest
        // userReviewId wins, and status only orders rows with equal ids.
        try {
            MUserReview review = new MUserReview();
            QueryBuilder<MUserReview, Integer> queryBuilder = review.queryBuilder();
            Where<MUserReview, Integer> where = queryBuilder.where();
            where.eq("entityTypeId", pointOfInterestServerId);
            where.and();
            where.eq("entityType", 0);
            where.and();
            where.in("status", ReviewStatusType.DRAFT.getValue(), ReviewStatusType.QUEUED_TO_SEND.getValue());
            queryBuilder.orderByRaw("userReviewId desc, status asc");
            queryBuilder.limit(1L);
            mUserReview = review.fetchFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void fetchRecentCheckIn() {
        // Reads the newest check-in for this server id under entity type 1585167, ordered by date
        // descending; the prepared statement is also printed to standard output.
        try {
            MCheckIn rec = new MCheckIn();
            QueryBuilder<MCheckIn, Integer> statementBuilder = rec.queryBuilder();
            Where<MCheckIn, Integer> where = statementBuilder.where();
            where.eq("entityId", pointOfInterestServerId);
            where.and();
            where.eq("entityType", 1585167L);
            statementBuilder.orderBy("date", false);
            System.out.println(statementBuilder.prepare().toString());
            mRecentCheckIn = rec.fetchFirst(statementBuilder.prepare());
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
    }

    public static List<MPointOfInterest> getPOIByName(String name, double lat, double lon) {
        // Exact name match after WordUtils.capitalize, so "grand hotel" is searched as "Grand
        // Hotel" and a stored "Grand hotel" is not found. Results are nearest first by squared
        // degree difference from lat/lon. Returns null, not an empty list, when the query fails.
        List<MPointOfInterest> list = null;
        try {
            MPointOfInterest poi = new MPointOfInterest();
            QueryBuilder<MPointOfInterest, Integer> queryBuilder = poi.queryBuilder();
            Where<MPointOfInterest, Integer> where = queryBuilder.where();
            where.eq("name", WordUtils.capitalize(name));
            String sqlOrderBy = "((" + lat + " - latitude) * (" + lat + " - latitude)) + ((" + lon + " - longitude) * (" + lon + " - longitude)) asc";
            queryBuilder.orderByRaw(sqlOrderBy);
            list = poi.fetchAll(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Recommendations happen to be stored in the extra data
     * 
     * @return
     */
    public HashMap<String, List<Integer>> getRecommendations() {
        // Returns the map stored under the recommendations key, or null when extraData is null,
        // empty or lacks the key. At runtime the cast checks only for a HashMap, so the list
        // element types are not verified.
        HashMap<String, List<Integer>> recommendations = null;
        if (extraData != null && extraData.size() >= 1) {
            try {
                recommendations = (HashMap<String, List<Integer>>) extraData.get(EXTRA_DATA_RECOMMENDATIONS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return recommendations;
    }

    public static MPointOfInterest getByServerId(int serverId) {
        // Returns the first row with this server id, or null when the query fails.
        MPointOfInterest poi = null;
        try {
            poi = new MPointOfInterest();
            QueryBuilder<MPointOfInterest, Integer> statementBuilder = poi.queryBuilder();
            Where<MPointOfInterest, Integer> where = statementBuilder.where();
            where.eq("pointOfInterestServerId", serverId);
            poi = poi.fetchFirst(statementBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
            poi = null;
        }
        return poi;
    }

    @Override
    public String getUniqueEntityKey() {
        // Combines the entity type and the server id; a POI of type 2 with server id 123 gives
        // "1585167_123".
        return getSearchEntityType() + "_" + getPrimaryKeyValue();
    }

}
