// Part of the replacement for the app's city-guide server (stubs/cityguideserver), for local runs
// and tests: CityGuideService itself. City content comes from the seed data (CityData); the users'
// check-ins, pictures, custom locations, saves, journals, photos and reviews are kept in memory
// while the server runs. The server calls it under its own lock, one call at a time.
package cityguideserver;

import com.fendario.android.lib.cityguide.services.thrift.gen.ATM;
import com.fendario.android.lib.cityguide.services.thrift.gen.AppConfig;
import com.fendario.android.lib.cityguide.services.thrift.gen.CheckIn;
import com.fendario.android.lib.cityguide.services.thrift.gen.CheckInPicture;
import com.fendario.android.lib.cityguide.services.thrift.gen.CityGuideService;
import com.fendario.android.lib.cityguide.services.thrift.gen.ConfigGroup;
import com.fendario.android.lib.cityguide.services.thrift.gen.ConfigOption;
import com.fendario.android.lib.cityguide.services.thrift.gen.Coordinate;
import com.fendario.android.lib.cityguide.services.thrift.gen.Currency;
import com.fendario.android.lib.cityguide.services.thrift.gen.CustomLocation;
import com.fendario.android.lib.cityguide.services.thrift.gen.ErrorResolution;
import com.fendario.android.lib.cityguide.services.thrift.gen.FacebookApiException;
import com.fendario.android.lib.cityguide.services.thrift.gen.InformationCategory;
import com.fendario.android.lib.cityguide.services.thrift.gen.LocationRecommendation;
import com.fendario.android.lib.cityguide.services.thrift.gen.Neighborhood;
import com.fendario.android.lib.cityguide.services.thrift.gen.Options;
import com.fendario.android.lib.cityguide.services.thrift.gen.PictureSize;
import com.fendario.android.lib.cityguide.services.thrift.gen.PictureUpload;
import com.fendario.android.lib.cityguide.services.thrift.gen.Platform;
import com.fendario.android.lib.cityguide.services.thrift.gen.Save;
import com.fendario.android.lib.cityguide.services.thrift.gen.ShareEvent;
import com.fendario.android.lib.cityguide.services.thrift.gen.ShareType;
import com.fendario.android.lib.cityguide.services.thrift.gen.TALocation;
import com.fendario.android.lib.cityguide.services.thrift.gen.TAPhoto;
import com.fendario.android.lib.cityguide.services.thrift.gen.TAPhotoList;
import com.fendario.android.lib.cityguide.services.thrift.gen.TARatingHistogram;
import com.fendario.android.lib.cityguide.services.thrift.gen.TAReview;
import com.fendario.android.lib.cityguide.services.thrift.gen.TATripIdea;
import com.fendario.android.lib.cityguide.services.thrift.gen.TaApiException;
import com.fendario.android.lib.cityguide.services.thrift.gen.TaApiExceptionErrorCode;
import com.fendario.android.lib.cityguide.services.thrift.gen.Tour;
import com.fendario.android.lib.cityguide.services.thrift.gen.TourSave;
import com.fendario.android.lib.cityguide.services.thrift.gen.TransitLine;
import com.fendario.android.lib.cityguide.services.thrift.gen.TripJournal;
import com.fendario.android.lib.cityguide.services.thrift.gen.TripJournalException;
import com.fendario.android.lib.cityguide.services.thrift.gen.TripJournalExceptionErrorCode;
import com.fendario.android.lib.cityguide.services.thrift.gen.TripJournalOptions;
import com.fendario.android.lib.cityguide.services.thrift.gen.TypeOfVisit;
import com.fendario.android.lib.cityguide.services.thrift.gen.WriteReviewException;
import com.fendario.android.lib.cityguide.services.thrift.gen.WriteReviewExceptionErrorCode;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import org.apache.thrift.TException;

class CityGuideHandler implements CityGuideService.Iface {

    private static final int DEFAULT_LIMIT = 50;
    private static final int NUM_RECOMMENDATIONS = 3;

    private final CityData mData;
    private final Accounts mAccounts;
    private final String mBase;
    private final File mContentDb;
    private final long mMapDbTime;

    /** Pictures users uploaded, by the path they are served at. */
    final Map<String, byte[]> mUploads = new HashMap<String, byte[]>();
    /** The user id owning each check-in, picture, custom location, journal and review by its id. */
    private final Map<Integer, Integer> mOwners = new HashMap<Integer, Integer>();
    private final Map<Integer, CheckIn> mCheckIns = new LinkedHashMap<Integer, CheckIn>();
    /** The check-in of each check-in picture. */
    private final Map<Integer, Integer> mPictureCheckIns = new HashMap<Integer, Integer>();
    private final Map<Integer, CustomLocation> mCustomLocations = new LinkedHashMap<Integer, CustomLocation>();
    /** The city guide of each custom location and journal. */
    private final Map<Integer, Integer> mCities = new HashMap<Integer, Integer>();
    /** Each user's journal per city guide, keyed "userId/cityGuideId". */
    private final Map<String, TripJournal> mJournals = new HashMap<String, TripJournal>();
    private final Map<Integer, Set<Integer>> mSaves = new HashMap<Integer, Set<Integer>>();
    private final Map<Integer, Set<Integer>> mTourSaves = new HashMap<Integer, Set<Integer>>();
    private int mLastId = 1000000;

    CityGuideHandler(CityData data, Accounts accounts, String base, File contentDb, long mapDbTime) {
        mData = data;
        mAccounts = accounts;
        mBase = base;
        mContentDb = contentDb;
        mMapDbTime = mapDbTime;
    }

    // ---- Configurations ----

    public AppConfig getConfiguration(int cityGuideId, List<String> returnKeys, String version) throws TException {
        List<ConfigGroup> groups = new ArrayList<ConfigGroup>();
        if (mData.configs.containsKey(cityGuideId)) {
            groups.addAll(mData.configs.get(cityGuideId));
        }
        if (cityGuideId == mData.cityId) {
            groups.add(downloads());
        }
        List<ConfigGroup> answer = new ArrayList<ConfigGroup>();
        for (ConfigGroup group : groups) {
            List<ConfigOption> options = new ArrayList<ConfigOption>();
            for (ConfigOption option : group.options) {
                if (returnKeys == null || returnKeys.contains(option.key)) {
                    options.add(option);
                }
            }
            if (!options.isEmpty()) {
                answer.add(new ConfigGroup(group.name, options));
            }
        }
        return new AppConfig(cityGuideId, answer);
    }

    public List<AppConfig> getAllConfigurations(List<Integer> cityGuideIds, List<String> returnKeys, String version)
            throws TException {
        List<AppConfig> configs = new ArrayList<AppConfig>();
        for (Integer id : cityGuideIds != null ? cityGuideIds : mData.configs.keySet()) {
            if (mData.configs.containsKey(id)) {
                configs.add(getConfiguration(id, returnKeys, version));
            }
        }
        return configs;
    }

    /** The download options of the content city, read off the files the server serves. */
    private ConfigGroup downloads() throws TException {
        ConfigGroup group = new ConfigGroup("downloads", new ArrayList<ConfigOption>());
        if (mContentDb.isFile()) {
            group.options.add(new ConfigOption("ANDROID_CONTENT_DB_FULL", mBase + CityGuideServer.CONTENT_DB_PATH));
            group.options.add(new ConfigOption("ANDROID_CONTENT_DB_FULL_UPDATED",
                    sqlDate(mContentDb.lastModified(), TimeZone.getTimeZone("GMT"))));
            group.options.add(new ConfigOption("ANDROID_CONTENT_DB_VERSION", String.valueOf(userVersion(mContentDb))));
        }
        group.options.add(new ConfigOption("ANDROID_MAP_DB_FULL", mBase + CityGuideServer.MAP_DB_PATH));
        group.options.add(new ConfigOption("ANDROID_MAP_DB_FULL_UPDATED", sqlDate(mMapDbTime, TimeZone.getDefault())));
        return group;
    }

    /** The SQLite user_version of a gzip-compressed database: the header's 4 bytes at offset 60. */
    private static int userVersion(File gzipDb) throws TException {
        try {
            DataInputStream in = new DataInputStream(new GZIPInputStream(new FileInputStream(gzipDb)));
            try {
                byte[] header = new byte[64];
                in.readFully(header);
                return java.nio.ByteBuffer.wrap(header).getInt(60);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new TException(e);
        }
    }

    // ---- City content ----

    public List<Tour> getTours(int cityGuideId, Options options) {
        return page(content(cityGuideId, new ArrayList<Tour>(mData.tours.values())), options);
    }

    public List<InformationCategory> getInformation(int cityGuideId, Options options) {
        return page(content(cityGuideId, new ArrayList<InformationCategory>(mData.information.values())), options);
    }

    public List<Neighborhood> getNeighborhoods(int cityGuideId, boolean returnPolygons) {
        List<Neighborhood> answer = new ArrayList<Neighborhood>();
        for (Neighborhood n : content(cityGuideId, mData.neighborhoods)) {
            answer.add(returnPolygons ? n : new Neighborhood(n.objId, n.name));
        }
        return answer;
    }

    public List<TALocation> getHotels(int cityGuideId, Options options) {
        return page(locations(cityGuideId, "hotel"), options);
    }

    public List<TALocation> getRestaurants(int cityGuideId, Options options) {
        return page(locations(cityGuideId, "restaurant"), options);
    }

    public List<TALocation> getAttractions(int cityGuideId, Options options) {
        return page(locations(cityGuideId, "attraction"), options);
    }

    public List<TransitLine> getTransitLines(int cityGuideId) {
        return content(cityGuideId, new ArrayList<TransitLine>(mData.lines.values()));
    }

    public List<TATripIdea> getTripIdeas(int cityGuideId) {
        return content(cityGuideId, new ArrayList<TATripIdea>(mData.tripIdeas.values()));
    }

    public List<Currency> getCurrencies() {
        return mData.currencies;
    }

    public List<ATM> getATMs(int cityGuideId, Options options) {
        return page(content(cityGuideId, mData.atms), options);
    }

    /** For each place, the nearest places of the same group (lodging, restaurants, the rest). */
    public List<LocationRecommendation> getCityGuideRecommendations(int cityGuideId) {
        List<LocationRecommendation> answer = new ArrayList<LocationRecommendation>();
        for (final TALocation place : content(cityGuideId, new ArrayList<TALocation>(mData.places.values()))) {
            List<TALocation> others = new ArrayList<TALocation>();
            for (TALocation other : mData.places.values()) {
                if (other != place && group(other.locationId).equals(group(place.locationId))) {
                    others.add(other);
                }
            }
            Collections.sort(others, new Comparator<TALocation>() {
                public int compare(TALocation a, TALocation b) {
                    return Double.compare(distance(place, a), distance(place, b));
                }
            });
            List<Integer> ids = new ArrayList<Integer>();
            for (TALocation other : others.subList(0, Math.min(NUM_RECOMMENDATIONS, others.size()))) {
                ids.add(other.locationId);
            }
            answer.add(new LocationRecommendation(place.locationId, ids));
        }
        return answer;
    }

    private <T> List<T> content(int cityGuideId, List<T> all) {
        return cityGuideId == mData.cityId ? all : new ArrayList<T>();
    }

    private static <T> List<T> page(List<T> all, Options options) {
        int offset = options != null && options.isSetOffset() ? Math.max(0, options.offset) : 0;
        int from = Math.min(offset, all.size());
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + limit(options))));
    }

    private static int limit(Options options) {
        return options != null && options.isSetLimit() && options.limit > 0 ? options.limit : DEFAULT_LIMIT;
    }

    private String group(int placeId) {
        String kind = mData.kinds.get(placeId);
        if ("hotel".equals(kind) || "bnb".equals(kind) || "specialty".equals(kind)) {
            return "hotel";
        }
        return "restaurant".equals(kind) ? kind : "attraction";
    }

    private static double distance(TALocation a, TALocation b) {
        return Math.hypot(a.location.coordinate.latitude - b.location.coordinate.latitude,
                a.location.coordinate.longitude - b.location.coordinate.longitude);
    }

    /** The places of a group by ranking, with their reviews, rating (from the histogram) and photos. */
    private List<TALocation> locations(int cityGuideId, String group) {
        List<TALocation> answer = new ArrayList<TALocation>();
        for (TALocation seed : content(cityGuideId, new ArrayList<TALocation>(mData.places.values()))) {
            if (group(seed.locationId).equals(group)) {
                TALocation place = seed.deepCopy();
                TARatingHistogram h = place.histogram;
                place.numReviews = h.numExcellent + h.numVeryGood + h.numAverage + h.numPoor + h.numTerrible;
                double sum = 5 * h.numExcellent + 4 * h.numVeryGood + 3 * h.numAverage + 2 * h.numPoor + h.numTerrible;
                place.rating = place.numReviews == 0 ? 0 : Math.round(sum * 2 / place.numReviews) / 2.0;
                place.reviews = new ArrayList<TAReview>(CityData.list(mData.reviews, place.locationId));
                place.photos = page(CityData.list(mData.photos, place.locationId), null);
                answer.add(place);
            }
        }
        Collections.sort(answer, new Comparator<TALocation>() {
            public int compare(TALocation a, TALocation b) {
                return a.ranking - b.ranking;
            }
        });
        return answer;
    }

    // ---- Photos and reviews ----

    public TAPhotoList getPhotos(int locationId, Options options) {
        List<TAPhoto> photos = CityData.list(mData.photos, locationId);
        int offset = options != null && options.isSetOffset() ? Math.max(0, options.offset) : 0;
        return new TAPhotoList(page(photos, options), Math.min(offset, photos.size()), limit(options), photos.size());
    }

    public TAPhoto addPhoto(String token, int locationId, PictureUpload picture) throws TException {
        Accounts.User user = user(token);
        checkData(picture);
        int id = newId(user);
        String url = mBase + "/media/photo_" + id + "_";
        TAPhoto photo = new TAPhoto(id, picture.caption, now(), user.username, new PictureSize(url + "small.png", 150, 150),
                new PictureSize(url + "medium.png", 300, 225), new PictureSize(url + "large.png", 640, 480));
        for (PictureSize size : Arrays.asList(photo.small, photo.medium, photo.large)) {
            mUploads.put(path(size.url), picture.getData());
        }
        CityData.list(mData.photos, locationId).add(0, photo);
        return photo;
    }

    public TAReview writeReview(String clientId, String token, int locationId, String title, String text, int rating,
            String visitDate, TypeOfVisit typeOfVisit, String locale, Platform platform) throws TException {
        if (!mData.clientIds.contains(clientId)) {
            throw new TaApiException(TaApiExceptionErrorCode.INVALID_PARAMETER, "Unknown client id " + clientId,
                    "This app may not write reviews.", ErrorResolution.SHOW_MESSAGE.getValue());
        }
        Accounts.User user = user(token);
        if (title == null || title.trim().length() == 0 || text == null || text.trim().length() == 0
                || rating < 1 || rating > 5) {
            throw new WriteReviewException(WriteReviewExceptionErrorCode.INVALID_REVIEW,
                    "A review needs a title, a text and a rating from 1 to 5.");
        }
        List<TAReview> reviews = CityData.list(mData.reviews, locationId);
        for (TAReview review : reviews) {
            if (owns(user, review.objId)) {
                throw new WriteReviewException(WriteReviewExceptionErrorCode.DUPLICATE_REVIEW,
                        "You have already reviewed this place.");
            }
        }
        TAReview review = new TAReview(newId(user), title, text, (short) rating, now(), user.username,
                String.valueOf(user.id));
        reviews.add(0, review);
        TALocation place = mData.places.get(locationId);
        if (place != null) {
            TARatingHistogram h = place.histogram;
            h.numTerrible += rating == 1 ? 1 : 0;
            h.numPoor += rating == 2 ? 1 : 0;
            h.numAverage += rating == 3 ? 1 : 0;
            h.numVeryGood += rating == 4 ? 1 : 0;
            h.numExcellent += rating == 5 ? 1 : 0;
        }
        return review;
    }

    // ---- Check-ins ----

    public CheckIn checkIn(String token, int locationId, String actionTime, boolean isPublic, String comment,
            Coordinate coordinate, TripJournalOptions options) throws TException {
        Accounts.User user = user(token);
        if (!mData.places.containsKey(locationId)) {
            throw invalid("Unknown location " + locationId);
        }
        return newCheckIn(user, locationId, 0, mData.cityId, actionTime, comment, coordinate, options);
    }

    public CheckIn customCheckIn(String token, int customLocationId, String actionTime, boolean isPublic,
            String comment, Coordinate coordinate, TripJournalOptions options) throws TException {
        Accounts.User user = user(token);
        if (!mCustomLocations.containsKey(customLocationId) || !owns(user, customLocationId)) {
            throw invalid("Unknown custom location " + customLocationId);
        }
        return newCheckIn(user, 0, customLocationId, mCities.get(customLocationId), actionTime, comment, coordinate,
                options);
    }

    /** A retried call gets the check-in an earlier try made, when there is one. */
    private CheckIn newCheckIn(Accounts.User user, int locationId, int customLocationId, int cityGuideId,
            String actionTime, String comment, Coordinate coordinate, TripJournalOptions options) {
        if (options != null && options.isRetry) {
            for (CheckIn old : mCheckIns.values()) {
                if (owns(user, old.objId) && old.locationId == locationId && old.customLocationId == customLocationId
                        && actionTime != null && actionTime.equals(old.actionTime)) {
                    return old;
                }
            }
        }
        CheckIn checkIn = new CheckIn(newId(user), journal(user, cityGuideId).objId, locationId, customLocationId,
                actionTime, coordinate, new ArrayList<CheckInPicture>(), new ArrayList<ShareEvent>());
        checkIn.setComment(comment);
        mCheckIns.put(checkIn.objId, checkIn);
        return checkIn;
    }

    public CheckIn updateCheckIn(String token, CheckIn checkIn) throws TException {
        CheckIn stored = ownCheckIn(user(token), checkIn.objId);
        if (checkIn.actionTime != null) {
            stored.actionTime = checkIn.actionTime;
        }
        stored.comment = checkIn.comment;
        return stored;
    }

    public boolean removeCheckIn(String token, int checkInId) throws TException {
        CheckIn checkIn = ownCheckIn(user(token), checkInId);
        for (CheckInPicture picture : checkIn.pictures) {
            forgetPicture(picture);
        }
        mCheckIns.remove(checkInId);
        return true;
    }

    public List<CheckIn> getCheckIns(String token, int cityGuideId) throws TException {
        Accounts.User user = user(token);
        List<CheckIn> answer = new ArrayList<CheckIn>();
        for (CheckIn checkIn : mCheckIns.values()) {
            if (owns(user, checkIn.objId) && mCities.get(checkIn.tripJournalId) == cityGuideId) {
                answer.add(checkIn);
            }
        }
        return answer;
    }

    public CheckInPicture addPictureToCheckIn(String token, int checkInId, PictureUpload picture, boolean isPublic,
            TripJournalOptions options) throws TException {
        Accounts.User user = user(token);
        CheckIn checkIn = ownCheckIn(user, checkInId);
        checkData(picture);
        if (options != null && options.isRetry) {
            for (CheckInPicture old : checkIn.pictures) {
                if (Arrays.equals(mUploads.get(path(old.fullsizeUrl)), picture.getData())) {
                    return old;
                }
            }
        }
        int id = newId(user);
        String type = picture.getData()[0] == (byte) 0x89 ? ".png" : ".jpg";
        CheckInPicture added = new CheckInPicture(id, picture.caption, now(), mBase + "/media/checkin_" + id + "_large" + type,
                mBase + "/media/checkin_" + id + "_small" + type);
        mUploads.put(path(added.fullsizeUrl), picture.getData());
        mUploads.put(path(added.thumbnailUrl), picture.getData());
        checkIn.pictures.add(added);
        mPictureCheckIns.put(id, checkInId);
        return added;
    }

    public boolean removeCheckInPicture(String token, int pictureId) throws TException {
        Accounts.User user = user(token);
        if (!owns(user, pictureId) || !mPictureCheckIns.containsKey(pictureId)) {
            throw new TripJournalException(TripJournalExceptionErrorCode.INVALID_PICTURE_ID,
                    "Unknown picture " + pictureId, "This photo no longer exists.", ErrorResolution.IGNORE.getValue());
        }
        CheckIn checkIn = mCheckIns.get(mPictureCheckIns.get(pictureId));
        for (Iterator<CheckInPicture> it = checkIn.pictures.iterator(); it.hasNext();) {
            CheckInPicture picture = it.next();
            if (picture.objId == pictureId) {
                forgetPicture(picture);
                it.remove();
            }
        }
        return true;
    }

    private void forgetPicture(CheckInPicture picture) {
        mUploads.remove(path(picture.fullsizeUrl));
        mUploads.remove(path(picture.thumbnailUrl));
        mPictureCheckIns.remove(picture.objId);
    }

    private String path(String url) {
        return url.substring(mBase.length());
    }

    private CheckIn ownCheckIn(Accounts.User user, int checkInId) throws TripJournalException {
        if (!mCheckIns.containsKey(checkInId) || !owns(user, checkInId)) {
            throw new TripJournalException(TripJournalExceptionErrorCode.INVALID_CHECKIN_ID,
                    "Unknown check-in " + checkInId, "This check-in no longer exists.", ErrorResolution.IGNORE.getValue());
        }
        return mCheckIns.get(checkInId);
    }

    // ---- Custom locations and journals ----

    public CustomLocation createCustomLocation(String token, String name, String address, Coordinate coordinate,
            int cityGuideId, TripJournalOptions options) throws TException {
        Accounts.User user = user(token);
        if (name == null || name.trim().length() == 0 || coordinate == null) {
            throw invalid("A custom location needs a name and a coordinate.");
        }
        if (options != null && options.isRetry) {
            for (CustomLocation old : mCustomLocations.values()) {
                if (owns(user, old.objId) && old.name.equals(name) && coordinate.equals(old.coordinate)) {
                    return old;
                }
            }
        }
        CustomLocation location = new CustomLocation(newId(user), name, address, coordinate);
        mCustomLocations.put(location.objId, location);
        mCities.put(location.objId, cityGuideId);
        return location;
    }

    public boolean removeCustomLocation(String token, int customLocationId) throws TException {
        return owns(user(token), customLocationId) && mCustomLocations.remove(customLocationId) != null;
    }

    public List<CustomLocation> getCustomLocations(String token, int cityGuideId) throws TException {
        Accounts.User user = user(token);
        List<CustomLocation> answer = new ArrayList<CustomLocation>();
        for (CustomLocation location : mCustomLocations.values()) {
            if (owns(user, location.objId) && mCities.get(location.objId) == cityGuideId) {
                answer.add(location);
            }
        }
        return answer;
    }

    /** A user has one journal per city guide, holding that city's check-ins. */
    public List<TripJournal> getTripJournals(String token, int cityGuideId) throws TException {
        return new ArrayList<TripJournal>(Collections.singletonList(journal(user(token), cityGuideId)));
    }

    private TripJournal journal(Accounts.User user, int cityGuideId) {
        String key = user.id + "/" + cityGuideId;
        if (!mJournals.containsKey(key)) {
            String city = mData.configValue(cityGuideId, "CITY_NAME");
            TripJournal journal = new TripJournal(newId(user), user.firstName + "'s trip to "
                    + (city != null ? city : "city " + cityGuideId));
            mCities.put(journal.objId, cityGuideId);
            mJournals.put(key, journal);
        }
        return mJournals.get(key);
    }

    // ---- Saves ----

    public boolean saveLocation(String token, int locationId) throws TException {
        Set<Integer> saves = set(mSaves, user(token).id);
        if (!mData.places.containsKey(locationId)) {
            return false;
        }
        saves.add(locationId);
        return true;
    }

    public boolean unsaveLocation(String token, int locationId) throws TException {
        set(mSaves, user(token).id).remove(locationId);
        return true;
    }

    public List<Save> getSaves(String token, int cityGuideId) throws TException {
        List<Save> answer = new ArrayList<Save>();
        for (int id : content(cityGuideId, new ArrayList<Integer>(set(mSaves, user(token).id)))) {
            answer.add(new Save(id));
        }
        return answer;
    }

    public boolean saveTour(String token, int tourId) throws TException {
        Set<Integer> saves = set(mTourSaves, user(token).id);
        if (!mData.tours.containsKey(tourId)) {
            return false;
        }
        saves.add(tourId);
        return true;
    }

    public boolean unsaveTour(String token, int tourId) throws TException {
        set(mTourSaves, user(token).id).remove(tourId);
        return true;
    }

    public List<TourSave> getTourSaves(String token, int cityGuideId) throws TException {
        List<TourSave> answer = new ArrayList<TourSave>();
        for (int id : content(cityGuideId, new ArrayList<Integer>(set(mTourSaves, user(token).id)))) {
            answer.add(new TourSave(id));
        }
        return answer;
    }

    private static <T> Set<T> set(Map<Integer, Set<T>> map, int userId) {
        if (!map.containsKey(userId)) {
            map.put(userId, new LinkedHashSet<T>());
        }
        return map.get(userId);
    }

    // ---- Facebook sharing ----

    public ShareEvent shareCheckInToFacebook(String fbToken, int checkInId) throws TException {
        Accounts.User user = facebookUser(fbToken);
        if (!mCheckIns.containsKey(checkInId) || !owns(user, checkInId)) {
            throw new FacebookApiException("Unknown check-in " + checkInId, "This check-in no longer exists.",
                    ErrorResolution.IGNORE.getValue());
        }
        ShareEvent event = new ShareEvent(ShareType.FACEBOOK);
        event.objId = "fb_" + newId(user);
        event.shareTime = now();
        event.refId = String.valueOf(checkInId);
        mCheckIns.get(checkInId).shareEvents.add(event);
        return event;
    }

    public boolean shareSaveToFacebook(String fbToken, int locationId) throws TException {
        facebookUser(fbToken);
        return mData.places.containsKey(locationId);
    }

    public boolean shareTourSaveToFacebook(String fbToken, int tourId) throws TException {
        facebookUser(fbToken);
        return mData.tours.containsKey(tourId);
    }

    public boolean shareReviewToFacebook(String fbToken, int reviewId) throws TException {
        return owns(facebookUser(fbToken), reviewId);
    }

    // ---- Users and errors ----

    private Accounts.User user(String token) throws TaApiException {
        Accounts.User user = mAccounts.byToken(token);
        if (user == null) {
            throw new TaApiException(TaApiExceptionErrorCode.INVALID_TOKEN, "Missing, unknown or expired user token",
                    "Please sign in again.", ErrorResolution.LOGIN.getValue());
        }
        return user;
    }

    private Accounts.User facebookUser(String fbToken) throws FacebookApiException {
        Accounts.User user = mAccounts.byFacebookToken(fbToken);
        if (user == null) {
            throw new FacebookApiException("Missing or unknown Facebook token", "Please sign in with Facebook again.",
                    ErrorResolution.LOGIN.getValue());
        }
        return user;
    }

    private static TaApiException invalid(String message) {
        return new TaApiException(TaApiExceptionErrorCode.INVALID_PARAMETER, message, message,
                ErrorResolution.SHOW_MESSAGE.getValue());
    }

    private static void checkData(PictureUpload picture) throws TaApiException {
        if (picture == null || picture.getData() == null || picture.getData().length == 0) {
            throw invalid("The picture has no data.");
        }
    }

    private int newId(Accounts.User user) {
        mOwners.put(++mLastId, user.id);
        return mLastId;
    }

    private boolean owns(Accounts.User user, int id) {
        Integer owner = mOwners.get(id);
        return owner != null && owner == user.id;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    private static String sqlDate(long millis, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(zone);
        return format.format(new Date(millis));
    }
}
