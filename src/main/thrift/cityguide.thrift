// The city-guide server API: types and CityGuideService, as the app's callers use them (HTTP,
// TBinaryProtocol). Generated at build time. The four gen classes kept as source in
// services/thrift/gen are described in existing.thrift and named here through
// existing_names.thrift.

namespace java com.fendario.android.lib.cityguide.services.thrift.gen

include "existing_names.thrift"

typedef string DateTimeUTC

// ---- Enums ----

// Bit masks; a search filter or a stored entity type ORs them together.
enum SearchEntityType {
    HOTEL = 1
    RESTAURANT = 2
    ATTRACTION = 4
    SIGHTSEEING_TOUR = 8
    TOUR = 128
    TRANSIT = 256
    TICKET_TOUR = 2048
    SHOPPING = 4096
    NIGHTLIFE = 8192
    SAVE = 32768
    CHECK_IN = 65536
    CUSTOM_LOCATION = 131072
    BNB = 524288
    SPECIALTY_LODGING = 1048576
    ATM = 2097152
    // 1 | 2 | 4 | 8 | 4096 | 8192 | 524288 | 1048576
    POINT_OF_INTEREST = 1585167
    // every bit above
    ALL = 3914127
}

enum SortType {
    BEST_FIT = 1
    RANKING = 2
}

// Bits; Hours.dayOfWeek may combine several days.
enum DayOfWeek {
    SUNDAY = 1
    MONDAY = 2
    TUESDAY = 4
    WEDNESDAY = 8
    THURSDAY = 16
    FRIDAY = 32
    SATURDAY = 64
}

// Bits; TALocation.mealTypes may combine several.
enum MealType {
    BREAKFAST = 1
    LUNCH = 2
    DINNER = 4
    COFFEE_AND_TEA = 8
    DESSERT = 16
    SNACKS = 32
}

enum MediaType {
    PICTURE = 1
    VIDEO = 2
    AUDIO = 3
}

enum ShareType {
    TRIPADVISOR = 1
    FACEBOOK = 2
}

enum ShareStatusType {
    PENDING = 1
    SUCCESS = 2
}

enum ReviewStatusType {
    DRAFT = 1
    QUEUED_TO_SEND = 2
    SENT = 3
}

enum TypeOfVisit {
    BUSINESS = 1
    COUPLES = 2
    FAMILY = 3
    FRIENDS = 4
    SOLO = 5
}

enum Platform {
    ANDROID = 1
}

enum CommercePartner {
    GET_YOUR_GUIDE = 1
}

enum DestinationGeographyClass {
    City = 1
    Region = 2
    Country = 3
}

enum CategoryType {
    OVERVIEW = 1
    GETTING_AROUND = 2
    PRACTICAL_INFO = 3
}

enum TourStopLevel {
    MAIN = 1
    DETAIL = 2
}

enum LogType {
    SEARCH = 1
    TOUR = 2
    UPDATE = 3
}

enum UpdateType {
    CONTENT_DB = 1
    MAP_DB = 2
    PICTURES = 3
}

// Bits telling the app what to do about an error.
enum ErrorResolution {
    IGNORE = 1
    LOGIN = 2
    SHOW_MESSAGE = 4
}

enum TaApiExceptionErrorCode {
    UNKNOWN = 1
    INVALID_TOKEN = 2
    INVALID_PARAMETER = 3
}

enum TripJournalExceptionErrorCode {
    UNKNOWN = 1
    INVALID_CHECKIN_ID = 2
    INVALID_PICTURE_ID = 3
}

enum WriteReviewExceptionErrorCode {
    UNKNOWN = 1
    DUPLICATE_REVIEW = 2
    INVALID_REVIEW = 3
}

// ---- Common structs ----

struct Coordinate {
    1: double latitude
    2: double longitude
}

struct Options {
    1: optional i32 offset
    2: optional i32 limit
}

struct ConfigOption {
    1: string key
    2: string value
}

struct ConfigGroup {
    1: string name
    2: list<ConfigOption> options
}

struct AppConfig {
    1: i32 cityGuideId
    2: list<ConfigGroup> groups
}

struct InformationSection {
    1: string title
    2: string text
}

struct SortDescriptor {
    1: SortType type
    2: bool orderASC
}

// ---- Locations ----

struct Address {
    1: string address
    2: string city
    3: string postalCode
    4: string country
    5: Coordinate coordinate
}

struct PictureSize {
    1: string url
    2: i32 width
    3: i32 height
}

struct TAPhoto {
    1: i32 objId
    2: string title
    3: DateTimeUTC publishedDate
    4: string username
    5: PictureSize small
    6: PictureSize medium
    7: PictureSize large
}

struct TAPhotoList {
    1: list<TAPhoto> photos
    2: i32 offset
    3: i32 limit
    4: i32 total
}

struct User {
    1: string objId
    2: string username
}

struct TAReview {
    1: i32 objId
    2: string title
    3: string text
    4: i16 rating
    5: DateTimeUTC publishedDate
    6: string username
    7: string memberId
}

struct TARatingHistogram {
    1: i32 numExcellent
    2: i32 numVeryGood
    3: i32 numAverage
    4: i32 numPoor
    5: i32 numTerrible
}

// open and closed are local times as HHMM (9:05 is 905).
struct Hours {
    1: i32 dayOfWeek
    2: i32 open
    3: i32 closed
}

struct WikipediaArticle {
    1: string title
    2: string url
}

struct TABookableExperience {
    1: i32 objId
    2: string title
    3: string url
    4: CommercePartner partner
}

struct TACuisine {
    1: i32 objId
    2: string cuisine
}

struct TAAttractionType {
    1: i32 objId
    2: string name
}

struct TAAttractionCategory {
    1: i32 objId
    2: string name
    3: list<TAAttractionType> attractionTypes
}

struct TALocation {
    1: i32 locationId
    2: string name
    3: string desc
    4: Address location
    5: string phone
    6: string website
    7: double rating
    8: i32 numReviews
    9: i32 ranking
    10: optional double minPrice
    11: optional double maxPrice
    12: string subcategory
    13: list<string> cuisines
    14: i32 mealTypes
    15: list<Hours> openHours
    16: string reserveUrl
    17: string menu
    18: TARatingHistogram histogram
    19: list<TAReview> reviews
    20: list<TAPhoto> photos
    21: optional i32 neighborhoodId
    22: list<WikipediaArticle> wikipediaArticles
    23: list<TABookableExperience> bookableExperiences
}

struct LocationRecommendation {
    1: i32 locationId
    2: list<i32> recommendedLocationIds
}

struct Neighborhood {
    1: i32 objId
    2: string name
    3: optional list<Coordinate> polygon
}

struct ATM {
    1: i32 objId
    2: string name
    3: string provider
    4: Address location
    5: i32 num_machines
    6: i32 features
}

struct Currency {
    1: string currencyCode
    2: string symbol
    3: string name
    4: double exchangeRate
}

struct SearchFilter {
    1: i64 searchEntityType
    2: optional string text
    3: optional SortDescriptor sortDescriptor
    4: double lat
    5: double lon
    6: optional double minLat
    7: optional double minLon
    8: optional double maxLat
    9: optional double maxLon
    10: i32 limit
    11: i32 limitStart
    12: i32 batchSize
    13: optional TALocation locationFilter
    14: i32 minHotelClassLevel
    15: i32 maxHotelClassLevel
    16: optional string objectURI
    17: bool mergePreviousSearch
}

// ---- Tours, trip ideas, transit ----

struct Picture {
    1: i32 objId
    2: string title
    3: string desc
    4: DateTimeUTC captureTime
    5: string fullsize
    6: string thumbnail
    7: optional Coordinate coordinate
}

struct Video {
    1: i32 objId
    2: string title
    3: string url
}

struct Audio {
    1: i32 objId
    2: string title
    3: string url
}

struct Media {
    1: MediaType type
    2: optional Picture picture
    3: optional Video video
    4: optional Audio audio
}

struct TourStopType {
    1: i32 objId
    2: string name
}

struct TourStop {
    1: i32 objId
    2: TourStopLevel level
    3: string title
    4: string overview
    5: Coordinate coordinate
    6: optional TALocation taLocation
    7: list<Media> media
    8: optional TourStopType type
}

struct Tour {
    1: i32 objId
    2: string title
    3: string overview
    4: list<TourStop> stops
    5: existing_names.EncodedTrack track
}

struct TATripIdeaSection {
    1: i32 objId
    2: string title
    3: string overview
    4: list<i32> locationIds
}

struct TATripIdea {
    1: i32 objId
    2: string title
    3: string overview
    4: string photoUrl
    5: string thumbnailUrl
    6: list<TATripIdeaSection> sections
}

struct TransitStop {
    1: i32 objId
    2: string name
    3: string localName
    4: Coordinate coordinate
}

struct TransitLine {
    1: i32 objId
    2: string name
    3: string localName
    4: string color
    5: binary icon
    6: list<TransitStop> stops
}

// ---- The user's data ----

struct PictureUpload {
    1: binary data
    2: optional string caption
}

struct TripJournalOptions {
    1: bool isRetry
    2: Platform platform
}

struct CheckInPicture {
    1: i32 objId
    2: string caption
    3: DateTimeUTC captureTime
    4: string fullsizeUrl
    5: string thumbnailUrl
}

struct CheckIn {
    1: i32 objId
    2: i32 tripJournalId
    3: i32 locationId
    4: i32 customLocationId
    5: DateTimeUTC actionTime
    6: optional string comment
    7: Coordinate coordinate
    8: list<CheckInPicture> pictures
    9: list<existing_names.ShareEvent> shareEvents
}

struct CustomLocation {
    1: i32 objId
    2: string name
    3: string address
    4: Coordinate coordinate
}

struct Save {
    1: i32 locationId
}

struct TourSave {
    1: i32 tourId
}

struct TripJournal {
    1: i32 objId
    2: string title
}

// ---- Errors ----

// resolution holds ErrorResolution bits.
exception TaApiException {
    1: TaApiExceptionErrorCode errorCode
    2: string message
    3: string friendlyMessage
    4: i32 resolution
}

exception TripJournalException {
    1: TripJournalExceptionErrorCode errorCode
    2: string message
    3: string friendlyMessage
    4: i32 resolution
}

exception FacebookApiException {
    1: string message
    2: string friendlyMessage
    3: i32 resolution
}

exception WriteReviewException {
    1: WriteReviewExceptionErrorCode errorCode
    2: string message
}

// ---- Service ----

service CityGuideService {
    // City content
    AppConfig getConfiguration(1: i32 cityGuideId, 2: list<string> returnKeys, 3: string version)
    list<AppConfig> getAllConfigurations(1: list<i32> cityGuideIds, 2: list<string> returnKeys,
            3: string version)
    list<Tour> getTours(1: i32 cityGuideId, 2: Options options)
    list<existing_names.InformationCategory> getInformation(1: i32 cityGuideId, 2: Options options)
    list<Neighborhood> getNeighborhoods(1: i32 cityGuideId, 2: bool returnPolygons)
    list<TALocation> getHotels(1: i32 cityGuideId, 2: Options options)
    list<TALocation> getRestaurants(1: i32 cityGuideId, 2: Options options)
    list<TALocation> getAttractions(1: i32 cityGuideId, 2: Options options)
    list<TransitLine> getTransitLines(1: i32 cityGuideId)
    list<TATripIdea> getTripIdeas(1: i32 cityGuideId)
    list<Currency> getCurrencies()
    list<ATM> getATMs(1: i32 cityGuideId, 2: Options options)
    list<LocationRecommendation> getCityGuideRecommendations(1: i32 cityGuideId)
    TAPhotoList getPhotos(1: i32 locationId, 2: Options options)
            throws (1: TaApiException taApiException)

    // Check-ins and custom locations (token is the user's token)
    CheckIn checkIn(1: string token, 2: i32 locationId, 3: DateTimeUTC actionTime, 4: bool isPublic,
            5: string comment, 6: Coordinate coordinate, 7: TripJournalOptions options)
            throws (1: TaApiException taApiException, 2: TripJournalException tripJournalException)
    CheckIn customCheckIn(1: string token, 2: i32 customLocationId, 3: DateTimeUTC actionTime,
            4: bool isPublic, 5: string comment, 6: Coordinate coordinate,
            7: TripJournalOptions options)
            throws (1: TaApiException taApiException, 2: TripJournalException tripJournalException)
    CheckIn updateCheckIn(1: string token, 2: CheckIn checkIn)
            throws (1: TaApiException taApiException, 2: TripJournalException tripJournalException)
    bool removeCheckIn(1: string token, 2: i32 checkInId)
            throws (1: TaApiException taApiException, 2: TripJournalException tripJournalException)
    list<CheckIn> getCheckIns(1: string token, 2: i32 cityGuideId)
            throws (1: TaApiException taApiException, 2: TripJournalException tripJournalException)
    CheckInPicture addPictureToCheckIn(1: string token, 2: i32 checkInId, 3: PictureUpload picture,
            4: bool isPublic, 5: TripJournalOptions options)
            throws (1: TaApiException taApiException, 2: TripJournalException tripJournalException)
    bool removeCheckInPicture(1: string token, 2: i32 pictureId)
            throws (1: TaApiException taApiException, 2: TripJournalException tripJournalException)
    CustomLocation createCustomLocation(1: string token, 2: string name, 3: string address,
            4: Coordinate coordinate, 5: i32 cityGuideId, 6: TripJournalOptions options)
            throws (1: TaApiException taApiException, 2: TripJournalException tripJournalException)
    bool removeCustomLocation(1: string token, 2: i32 customLocationId)
            throws (1: TaApiException taApiException, 2: TripJournalException tripJournalException)
    list<CustomLocation> getCustomLocations(1: string token, 2: i32 cityGuideId)
            throws (1: TaApiException taApiException, 2: TripJournalException tripJournalException)
    list<TripJournal> getTripJournals(1: string token, 2: i32 cityGuideId)
            throws (1: TaApiException taApiException, 2: TripJournalException tripJournalException)

    // Saves
    bool saveLocation(1: string token, 2: i32 locationId)
            throws (1: TaApiException taApiException, 2: TripJournalException tripJournalException)
    bool unsaveLocation(1: string token, 2: i32 locationId)
            throws (1: TaApiException taApiException, 2: TripJournalException tripJournalException)
    list<Save> getSaves(1: string token, 2: i32 cityGuideId)
            throws (1: TaApiException taApiException, 2: TripJournalException tripJournalException)
    bool saveTour(1: string token, 2: i32 tourId)
            throws (1: TaApiException taApiException, 2: TripJournalException tripJournalException)
    bool unsaveTour(1: string token, 2: i32 tourId)
            throws (1: TaApiException taApiException, 2: TripJournalException tripJournalException)
    list<TourSave> getTourSaves(1: string token, 2: i32 cityGuideId)
            throws (1: TaApiException taApiException, 2: TripJournalException tripJournalException)

    // Photos and reviews
    TAPhoto addPhoto(1: string token, 2: i32 locationId, 3: PictureUpload picture)
            throws (1: TaApiException taApiException)
    TAReview writeReview(1: string clientId, 2: string token, 3: i32 locationId, 4: string title,
            5: string text, 6: i32 rating, 7: string visitDate, 8: TypeOfVisit typeOfVisit,
            9: string locale, 10: Platform platform)
            throws (1: TaApiException taApiException, 2: WriteReviewException writeReviewException)

    // Facebook sharing (fbToken is the user's Facebook token)
    existing_names.ShareEvent shareCheckInToFacebook(1: string fbToken, 2: i32 checkInId)
            throws (1: FacebookApiException facebookApiException)
    bool shareSaveToFacebook(1: string fbToken, 2: i32 locationId)
            throws (1: FacebookApiException facebookApiException)
    bool shareTourSaveToFacebook(1: string fbToken, 2: i32 tourId)
            throws (1: FacebookApiException facebookApiException)
    bool shareReviewToFacebook(1: string fbToken, 2: i32 reviewId)
            throws (1: FacebookApiException facebookApiException)
}
