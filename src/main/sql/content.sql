-- Content database of the Valmora city guide (a fictional island city in the Atlantic).
--
-- The app ships this database gzip-compressed as src/main/assets/databases/city_guide.sqlite;
-- src/main/sql/make-db.sh builds that file from this script. user_version is the database
-- version the app expects (DB_VERSION in assets/config.properties).
--
-- Ids of places, tours, stops, lines and ATMs are the server's ids and stay stable.
-- Search entity type bits (PointOfInterests.pointOfInterestType, KeywordContexts.entityType):
--   1 hotel, 2 restaurant, 4 attraction, 8 sightseeing tour, 128 self-guided tour,
--   256 transit stop, 2048 bookable, 4096 shopping, 8192 nightlife, 524288 B&B,
--   1048576 specialty lodging, 131072 the user's own place, 2097152 ATM.
-- Medias.entityType: 2 tour, 3 tour stop, 4 point of interest, 6 trip idea, 7 check-in;
-- Medias.mediaType: 1 picture, 2 video, 3 audio. Picture URLs are served by the local server.
-- Hours: dayOfWeek bits Sunday 1, Monday 2 ... Saturday 64; open/closed as HHMM local time.
-- Prices are in US dollars. The user's tables (Bookmarks, Recents, RecentKeywordContexts,
-- UserReviews, Users of the app's user, Shares, CheckIns, UserPointOfInterests, check-in
-- Medias) start empty.

PRAGMA user_version = 9;

BEGIN TRANSACTION;

-- ---------------------------------------------------------------- schema: content

CREATE TABLE PointOfInterests (
    pointOfInterestId INTEGER PRIMARY KEY AUTOINCREMENT,
    pointOfInterestServerId INTEGER NOT NULL,
    name TEXT,
    description TEXT,
    ranking INTEGER,
    numReviews INTEGER,
    phoneNumber TEXT,
    rating REAL,
    mealType INTEGER,
    subcategory TEXT,
    pointOfInterestType INTEGER,
    locationDetailId INTEGER,
    ratingHistogramId INTEGER,
    latitude REAL,
    longitude REAL,
    hotelClass INTEGER,
    minPrice REAL,
    maxPrice REAL,
    website TEXT,
    extraData BLOB
);
CREATE INDEX PointOfInterests_server ON PointOfInterests (pointOfInterestServerId);

CREATE TABLE LocationDetails (
    locationDetailId INTEGER PRIMARY KEY AUTOINCREMENT,
    address TEXT
);

CREATE TABLE RatingHistograms (
    ratingHistogramId INTEGER PRIMARY KEY AUTOINCREMENT,
    numExcellent INTEGER,
    numVeryGood INTEGER,
    numAverage INTEGER,
    numPoor INTEGER,
    numTerrible INTEGER
);

CREATE TABLE Reviews (
    reviewId INTEGER PRIMARY KEY AUTOINCREMENT,
    userId TEXT,
    rating INTEGER,
    title TEXT,
    text TEXT,
    publishedDate TEXT,
    pointOfInterestServerId INTEGER
);
CREATE INDEX Reviews_poi ON Reviews (pointOfInterestServerId);

CREATE TABLE Users (
    userId TEXT PRIMARY KEY,
    username TEXT
);

CREATE TABLE Cuisines (
    cuisineId INTEGER PRIMARY KEY AUTOINCREMENT,
    name TEXT,
    count INTEGER,
    popIndex REAL
);

CREATE TABLE PointOfInterestsCuisines (
    pointOfInterestServerId INTEGER,
    cuisineId INTEGER
);

CREATE TABLE Amenities (
    amenityId INTEGER PRIMARY KEY,
    name TEXT
);

CREATE TABLE PointOfInterestsAmenities (
    pointOfInterestServerId INTEGER,
    amenityId INTEGER
);

CREATE TABLE AttractionTypeCategories (
    attractionTypeCategoryId INTEGER PRIMARY KEY,
    name TEXT
);

CREATE TABLE AttractionTypes (
    attractionTypeId INTEGER PRIMARY KEY AUTOINCREMENT,
    name TEXT,
    attractionTypeCategoryId INTEGER
);

CREATE TABLE PointOfInterestsAttractionTypes (
    pointOfInterestServerId INTEGER,
    attractionTypeId INTEGER
);

CREATE TABLE Neighbourhoods (
    neighbourhoodId INTEGER PRIMARY KEY,
    name TEXT,
    polygon TEXT -- "lat,lon;lat,lon;..."
);

CREATE TABLE PointOfInterestsNeighbourhoods (
    pointOfInterestServerId INTEGER,
    neighbourhoodId INTEGER
);

CREATE TABLE Hours (
    hoursId INTEGER PRIMARY KEY AUTOINCREMENT,
    pointOfInterestServerId INTEGER,
    dayOfWeek INTEGER,
    open INTEGER,
    closed INTEGER
);
CREATE INDEX Hours_poi ON Hours (pointOfInterestServerId);

CREATE TABLE BookableExperiences (
    bookableId INTEGER PRIMARY KEY AUTOINCREMENT,
    url TEXT,
    bookableEntityType INTEGER,
    partnerId INTEGER -- CommercePartner, NULL for the default partner
);

CREATE TABLE PointOfInterestsBookableExperiences (
    pointOfInterestServerId INTEGER,
    bookableId INTEGER
);

CREATE TABLE WikipediaArticles (
    wikipediaArticleId INTEGER PRIMARY KEY AUTOINCREMENT,
    pointOfInterestServerId INTEGER,
    title TEXT,
    url TEXT
);

CREATE TABLE RestaurantMenus (
    restaurantMenuId INTEGER PRIMARY KEY AUTOINCREMENT,
    pointOfInterestServerId INTEGER,
    menu TEXT
);

CREATE TABLE Coordinates (
    coordinateId INTEGER PRIMARY KEY AUTOINCREMENT,
    latitude REAL,
    longitude REAL
);

CREATE TABLE Medias (
    mediaId INTEGER PRIMARY KEY AUTOINCREMENT,
    mediaServerId INTEGER,
    mediaType INTEGER,
    entityType INTEGER,
    entityTypeId INTEGER,
    title TEXT,
    description TEXT,
    largePicture TEXT,
    mediumPicture TEXT,
    smallPicture TEXT,
    url TEXT,
    publishedDate TEXT,
    captureTime TEXT,
    coordinateId INTEGER
);
CREATE INDEX Medias_entity ON Medias (entityType, entityTypeId);

CREATE TABLE Tours (
    tourId INTEGER PRIMARY KEY,
    title TEXT,
    overview TEXT,
    rating REAL,
    ratingVotes INTEGER,
    ranking INTEGER,
    duration INTEGER, -- index of the tour duration texts
    length REAL,      -- metres
    latitude REAL,
    longitude REAL,
    mediaId INTEGER
);

CREATE TABLE TourStopTypes (
    tourStopTypeId INTEGER PRIMARY KEY,
    name TEXT
);

CREATE TABLE TourStops (
    tourStopId INTEGER PRIMARY KEY,
    stopLevel INTEGER, -- TourStopLevel: 1 main, 2 detail
    overview TEXT,
    title TEXT,
    latitude REAL,
    longitude REAL,
    pointOfInterestServerId INTEGER,
    tourId INTEGER,
    position INTEGER,
    tourStopTypeId INTEGER
);

CREATE TABLE TripIdeas (
    tripIdeaId INTEGER PRIMARY KEY,
    title TEXT,
    overview TEXT,
    position INTEGER,
    mediaId INTEGER
);

CREATE TABLE TripIdeaSections (
    tripIdeaSectionId INTEGER PRIMARY KEY,
    tripIdeaId INTEGER,
    title TEXT,
    overview TEXT,
    position INTEGER
);

CREATE TABLE TripIdeaSectionsPointOfInterests (
    tripIdeaSectionId INTEGER,
    pointOfInterestServerId INTEGER,
    position INTEGER
);

CREATE TABLE TransitLines (
    lineId INTEGER PRIMARY KEY,
    name TEXT,
    localName TEXT,
    color TEXT,
    icon BLOB -- PNG badge
);

CREATE TABLE TransitStops (
    stopId INTEGER PRIMARY KEY,
    name TEXT,
    latitude REAL,
    longitude REAL,
    localName TEXT
);

CREATE TABLE TransitStopsLines (
    lineId INTEGER,
    stopId INTEGER
);

CREATE TABLE Atms (
    atmId INTEGER PRIMARY KEY AUTOINCREMENT,
    atmServerId INTEGER,
    name TEXT,
    latitude REAL,
    longitude REAL,
    address TEXT,
    atmCount INTEGER,
    atmFacility INTEGER
);

CREATE TABLE KeywordContexts (
    keywordContextId INTEGER PRIMARY KEY AUTOINCREMENT,
    fulltext TEXT,
    entityType INTEGER, -- search entity type bits; 16 a cuisine, 64 an attraction type
    entityTypeId INTEGER,
    level INTEGER,      -- 0 a place, 1 a category
    address TEXT,
    latitude REAL,
    longitude REAL
);

CREATE TABLE Currencies (
    currencyCode TEXT PRIMARY KEY,
    name TEXT,
    symbol TEXT,
    exchangeRate REAL -- US dollars for one unit
);

CREATE TABLE InformationCategories (
    informationCategoryId INTEGER PRIMARY KEY,
    categoryType INTEGER, -- CategoryType: 1 overview, 2 getting around, 3 practical info
    position INTEGER
);

CREATE TABLE InformationSections (
    informationSectionId INTEGER PRIMARY KEY,
    informationCategoryId INTEGER,
    title TEXT,
    text TEXT,
    position INTEGER
);

-- ---------------------------------------------------------------- schema: the user's data

CREATE TABLE Bookmarks (
    bookmarkId INTEGER PRIMARY KEY AUTOINCREMENT,
    bookmarkEntityType INTEGER, -- 1 point of interest, 2 tour, 3 transit stop
    bookmarkEntityTypeId INTEGER
);

CREATE TABLE Recents (
    recentId INTEGER PRIMARY KEY AUTOINCREMENT,
    recentEntityType INTEGER, -- 1 point of interest
    recentEntityId INTEGER,
    actionType INTEGER,
    score INTEGER,
    actionIndicator INTEGER,
    date TEXT
);

CREATE TABLE RecentKeywordContexts (
    recentKeywordContextId INTEGER PRIMARY KEY AUTOINCREMENT,
    fulltext TEXT,
    entityType INTEGER,
    entityTypeId INTEGER,
    level INTEGER,
    address TEXT,
    latitude REAL,
    longitude REAL,
    date TEXT
);

CREATE TABLE UserReviews (
    userReviewId INTEGER PRIMARY KEY AUTOINCREMENT,
    entityType INTEGER, -- 0 point of interest
    entityTypeId INTEGER,
    status INTEGER,     -- ReviewStatusType: 1 draft, 2 queued to send, 3 sent
    title TEXT,
    text TEXT,
    rating INTEGER,
    dateOfVisit TEXT,
    visitType TEXT,
    date TEXT
);

CREATE TABLE Shares (
    shareId INTEGER PRIMARY KEY AUTOINCREMENT,
    shareType INTEGER,       -- ShareType: 1 the guide's server, 2 Facebook
    shareEntityType INTEGER, -- 1 check-in, 2/3 (un)save place, 4 delete photo, 5 new place,
                             -- 6/7 (un)save tour, 8 place photo, 9 check-in edit,
                             -- 10 check-in photo, 11 delete check-in, 12 delete place
    shareEntityId INTEGER,
    publishDate TEXT,
    serverResponseId TEXT,
    status INTEGER           -- ShareStatusType: 1 pending, 2 success
);

CREATE TABLE CheckIns (
    checkInId INTEGER PRIMARY KEY AUTOINCREMENT,
    checkInServerId INTEGER,
    tripJournalServerId INTEGER,
    entityType INTEGER, -- 1585167 point of interest, 131072 the user's own place
    entityId INTEGER,
    date TEXT,
    comment TEXT,
    latitude REAL,
    longitude REAL
);

CREATE TABLE UserPointOfInterests (
    userPointOfInterestId INTEGER PRIMARY KEY NOT NULL,
    pointOfInterestServerId INTEGER,
    name TEXT,
    address TEXT,
    latitude DOUBLE,
    longitude DOUBLE
);

-- ---------------------------------------------------------------- neighbourhoods
INSERT INTO Neighbourhoods (neighbourhoodId, name, polygon) VALUES
    (301, 'Old Harbour', '41.8300,-31.2800;41.8450,-31.2800;41.8450,-31.2550;41.8300,-31.2550'),
    (302, 'Lantern Hill', '41.8450,-31.2800;41.8650,-31.2800;41.8650,-31.2500;41.8450,-31.2500'),
    (303, 'Saltmarsh', '41.8150,-31.2900;41.8300,-31.2900;41.8300,-31.2450;41.8150,-31.2450'),
    (304, 'Northgate', '41.8450,-31.2500;41.8700,-31.2500;41.8700,-31.2150;41.8450,-31.2150');

-- ---------------------------------------------------------------- places
INSERT INTO LocationDetails (locationDetailId, address) VALUES
    (10001, '4 Quay Street, Valmora'),
    (10002, '17 Rope Lane, Valmora'),
    (10003, '8 Lantern Steps, Valmora'),
    (10004, '31 Beacon Road, Valmora'),
    (10005, '2 Reed Walk, Valmora'),
    (10006, '44 Marsh Road, Valmora'),
    (10007, '12 Quay Street, Valmora'),
    (10008, '5 Station Square, Valmora'),
    (20001, '1 Admiralty Parade, Valmora'),
    (20002, '23 Quay Street, Valmora'),
    (20003, '60 Lantern Steps, Valmora'),
    (20004, '9 Reed Walk, Valmora'),
    (20005, '2 Station Square, Valmora'),
    (21001, '3 Rosewater Lane, Valmora'),
    (21002, '1 Lighthouse Point, Valmora'),
    (22001, 'Saltmarsh Moorings, Valmora'),
    (22002, 'North Cliff Road, Valmora'),
    (30001, '10 Admiralty Parade, Valmora'),
    (30002, 'Lighthouse Point, Valmora'),
    (30003, '15 Gallery Row, Valmora'),
    (30004, 'Marsh Road, Valmora'),
    (30005, 'Coral Cove, Valmora'),
    (30006, 'Garden Avenue, Valmora'),
    (30007, '1 Aquarium Way, Valmora'),
    (31001, 'Pier 2, Valmora'),
    (31002, 'Harbour Square, Valmora'),
    (31003, 'Northgate Station, Valmora'),
    (32001, 'Fishmarket Lane, Valmora'),
    (32002, '40 Beacon Road, Valmora'),
    (32003, '7 Ropewalk, Valmora'),
    (33001, '19 Quay Street, Valmora'),
    (33002, '52 Beacon Road, Valmora'),
    (33003, '6 Cooper''s Yard, Valmora');

INSERT INTO RatingHistograms (ratingHistogramId, numExcellent, numVeryGood, numAverage, numPoor, numTerrible) VALUES
    (10001, 129, 59, 16, 6, 2),
    (10002, 62, 27, 7, 2, 0),
    (10003, 96, 43, 12, 4, 1),
    (10004, 32, 25, 11, 4, 2),
    (10005, 22, 17, 7, 3, 2),
    (10006, 27, 22, 9, 3, 2),
    (10007, 11, 12, 10, 4, 3),
    (10008, 8, 8, 6, 3, 2),
    (20001, 194, 89, 25, 9, 3),
    (20002, 114, 51, 14, 5, 1),
    (20003, 59, 49, 21, 8, 5),
    (20004, 23, 26, 22, 10, 7),
    (20005, 42, 33, 14, 5, 3),
    (21001, 54, 9, 1, 0, 0),
    (21002, 26, 11, 3, 1, 0),
    (22001, 22, 9, 2, 0, 0),
    (22002, 10, 6, 2, 1, 0),
    (30001, 248, 114, 32, 12, 4),
    (30002, 235, 108, 31, 11, 3),
    (30003, 49, 42, 18, 7, 4),
    (30004, 130, 59, 17, 6, 2),
    (30005, 107, 49, 14, 5, 1),
    (30006, 40, 33, 14, 5, 3),
    (30007, 61, 52, 22, 9, 6),
    (31001, 74, 13, 2, 0, 0),
    (31002, 37, 15, 4, 1, 0),
    (31003, 11, 7, 3, 1, 0),
    (32001, 80, 36, 10, 3, 1),
    (32002, 14, 14, 12, 5, 3),
    (32003, 10, 7, 3, 1, 0),
    (33001, 48, 21, 6, 2, 0),
    (33002, 13, 13, 11, 5, 3),
    (33003, 62, 28, 8, 3, 1);

-- One row per place: server id, name, description, rank within its kind, reviews, phone, rating,
-- meal types (MealType bits), subcategory, type bits, detail and histogram rows, position,
-- hotel class, price range (US dollars) and web site.
INSERT INTO PointOfInterests (pointOfInterestServerId, name, description, ranking, numReviews, phoneNumber, rating, mealType, subcategory, pointOfInterestType, locationDetailId, ratingHistogramId, latitude, longitude, hotelClass, minPrice, maxPrice, website) VALUES
    (10001, 'The Gull & Anchor', 'Grilled catch of the day and harbour views from the old net loft.', 1, 212, '+000 21 555 0101', 4.5, 6, 'Seafood', 2, 10001, 10001, 41.8362, -31.2671, NULL, 25.0, 45.0, 'http://valmora.example/places/10001'),
    (10002, 'Cafe Brisa', 'Espresso, sweet rolls and cakes baked at dawn.', 3, 98, '+000 21 555 0102', 4.5, 25, 'Coffee Shop|Bakery', 2, 10002, 10002, 41.8391, -31.2702, NULL, 5.0, 12.0, 'http://valmora.example/places/10002'),
    (10003, 'Trattoria Valle', 'Hand-made pasta and wood-fired pizza on a terrace.', 2, 156, '+000 21 555 0103', 4.5, 6, 'Italian|Pizza', 2, 10003, 10003, 41.8493, -31.2655, NULL, 15.0, 30.0, 'http://valmora.example/places/10003'),
    (10004, 'Lantern Grill', 'Steaks and late suppers until one in the morning.', 4, 74, '+000 21 555 0104', 4.0, 4, 'Steakhouse', 2, 10004, 10004, 41.8551, -31.2602, NULL, 50.0, 90.0, 'http://valmora.example/places/10004'),
    (10005, 'Saltmarsh Noodle House', 'Hand-pulled noodles and dumplings.', 6, 51, '+000 21 555 0105', 4.0, 6, 'Asian|Chinese', 2, 10005, 10005, 41.8223, -31.2704, NULL, 8.0, 16.0, 'http://valmora.example/places/10005'),
    (10006, 'The Green Fig', 'Vegetable plates and mezze from the island''s gardens.', 5, 63, '+000 21 555 0106', 4.0, 6, 'Vegetarian|Mediterranean', 2, 10006, 10006, 41.8251, -31.2588, NULL, 12.0, 25.0, 'http://valmora.example/places/10006'),
    (10007, 'Harbour Tapas Bar', 'Small plates and sherry by the fish market.', 7, 40, '+000 21 555 0107', 3.5, 4, 'Tapas|Spanish|Seafood', 2, 10007, 10007, 41.8338, -31.2611, NULL, 20.0, 40.0, 'http://valmora.example/places/10007'),
    (10008, 'Northgate Diner', 'Pancakes, burgers and bottomless coffee.', 8, 27, '+000 21 555 0108', 3.5, 3, 'American|Hamburgers', 2, 10008, 10008, 41.8562, -31.2318, NULL, 10.0, 20.0, 'http://valmora.example/places/10008'),
    (20001, 'Grand Valmora Hotel', 'The island''s grand hotel, with a spa and a rooftop pool.', 1, 320, '+000 21 555 0201', 4.5, NULL, 'hotel', 1, 20001, 20001, 41.8405, -31.2588, 5, 250.0, 480.0, 'http://valmora.example/places/20001'),
    (20002, 'Harbourview Inn', 'Family-run inn with rooms over the harbour.', 2, 185, '+000 21 555 0202', 4.5, NULL, 'hotel', 1, 20002, 20002, 41.8348, -31.2735, 3, 110.0, 180.0, 'http://valmora.example/places/20002'),
    (20003, 'Lantern Hill Suites', 'Suites with kitchenettes near the galleries.', 3, 142, '+000 21 555 0203', 4.0, NULL, 'hotel', 1, 20003, 20003, 41.8512, -31.2712, 4, 160.0, 260.0, 'http://valmora.example/places/20003'),
    (20004, 'Seafarer Hostel', 'Bunks and private rooms a short walk from the beach.', 5, 88, '+000 21 555 0204', 3.5, NULL, 'hotel', 1, 20004, 20004, 41.8199, -31.2651, 2, 45.0, 70.0, 'http://valmora.example/places/20004'),
    (20005, 'Northgate Business Hotel', 'Next to Northgate Station, with meeting rooms.', 4, 97, '+000 21 555 0205', 4.0, NULL, 'hotel', 1, 20005, 20005, 41.8603, -31.2401, 3, 95.0, 150.0, 'http://valmora.example/places/20005'),
    (21001, 'Rosewater B&B', 'Four rooms in a garden house on the hill.', 1, 64, '+000 21 555 0211', 5.0, NULL, 'bnb', 524288, 21001, 21001, 41.8589, -31.2688, NULL, 85.0, 120.0, 'http://valmora.example/places/21001'),
    (21002, 'Lighthouse Keeper''s Cottage', 'Bed and breakfast in the old keeper''s cottage.', 2, 41, '+000 21 555 0212', 4.5, NULL, 'bnb', 524288, 21002, 21002, 41.8318, -31.2762, NULL, 70.0, 110.0, 'http://valmora.example/places/21002'),
    (22001, 'Saltmarsh Houseboats', 'Sleep on a moored houseboat among the reeds.', 1, 33, '+000 21 555 0221', 4.5, NULL, 'specialty', 1048576, 22001, 22001, 41.8171, -31.2802, NULL, 130.0, 210.0, 'http://valmora.example/places/22001'),
    (22002, 'Cliffside Glamping', 'Furnished tents above the north cliffs.', 2, 19, '+000 21 555 0222', 4.0, NULL, 'specialty', 1048576, 22002, 22002, 41.8672, -31.2233, NULL, 90.0, 140.0, 'http://valmora.example/places/22002'),
    (30001, 'Valmora Maritime Museum', 'Ships, charts and the story of the island''s whalers.', 1, 410, '+000 21 555 0301', 4.5, NULL, 'Museums|Historic Sites', 2052, 30001, 30001, 41.8372, -31.2641, NULL, NULL, NULL, 'http://valmora.example/places/30001'),
    (30002, 'Old Harbour Lighthouse', 'Climb 212 steps for the view over the bay.', 2, 388, '+000 21 555 0302', 4.5, NULL, 'Lighthouses|Historic Sites', 4, 30002, 30002, 41.8331, -31.279, NULL, NULL, NULL, 'http://valmora.example/places/30002'),
    (30003, 'Lantern Hill Gallery', 'Paintings and prints by island artists.', 5, 120, '+000 21 555 0303', 4.0, NULL, 'Art Galleries', 4, 30003, 30003, 41.8528, -31.2633, NULL, NULL, NULL, 'http://valmora.example/places/30003'),
    (30004, 'Saltmarsh Nature Park', 'Boardwalks through the reed beds; bring binoculars.', 3, 214, '+000 21 555 0304', 4.5, NULL, 'Parks', 4, 30004, 30004, 41.8205, -31.255, NULL, NULL, NULL, 'http://valmora.example/places/30004'),
    (30005, 'Coral Cove Beach', 'A sheltered sandy cove with clear water.', 4, 176, '+000 21 555 0305', 4.5, NULL, 'Beaches', 4, 30005, 30005, 41.8168, -31.2495, NULL, NULL, NULL, 'http://valmora.example/places/30005'),
    (30006, 'Botanical Garden of Valmora', 'Palms, ferns and a glasshouse of island orchids.', 6, 95, '+000 21 555 0306', 4.0, NULL, 'Gardens', 4, 30006, 30006, 41.8581, -31.2455, NULL, NULL, NULL, 'http://valmora.example/places/30006'),
    (30007, 'Valmora Aquarium', 'Rays, reef fish and a tunnel under the shark tank.', 7, 150, '+000 21 555 0307', 4.0, NULL, 'Aquariums', 2052, 30007, 30007, 41.8497, -31.2377, NULL, NULL, NULL, 'http://valmora.example/places/30007'),
    (31001, 'Harbour Sunset Cruise', 'Two hours around the bay as the sun goes down.', 1, 89, '+000 21 555 0311', 5.0, NULL, 'Boat Tours', 2056, 31001, 31001, 41.8352, -31.262, NULL, NULL, NULL, 'http://valmora.example/places/31001'),
    (31002, 'Old Town Walking Tour', 'A guide leads you through the lanes of the old town.', 2, 57, '+000 21 555 0312', 4.5, NULL, 'Walking Tours', 2056, 31002, 31002, 41.838, -31.268, NULL, NULL, NULL, 'http://valmora.example/places/31002'),
    (31003, 'Island Coast Bus Tour', 'An open-top bus around the coast road.', 3, 22, '+000 21 555 0313', 4.0, NULL, 'Bus Tours', 2056, 31003, 31003, 41.853, -31.242, NULL, NULL, NULL, 'http://valmora.example/places/31003'),
    (32001, 'Fishmarket Street Market', 'Fish, fruit and crafts every morning but Monday.', 1, 130, '+000 21 555 0321', 4.5, NULL, 'Flea/Street Markets', 4096, 32001, 32001, 41.8343, -31.2655, NULL, NULL, NULL, 'http://valmora.example/places/32001'),
    (32002, 'Lantern Arcade', 'A glass-roofed arcade of shops and cafes.', 2, 48, '+000 21 555 0322', 3.5, NULL, 'Malls', 4096, 32002, 32002, 41.854, -31.259, NULL, NULL, NULL, 'http://valmora.example/places/32002'),
    (32003, 'Ropewalk Antiques', 'Ship''s instruments, maps and curios.', 3, 21, '+000 21 555 0323', 4.0, NULL, 'Antique Shops|Specialty Shops', 4096, 32003, 32003, 41.824, -31.263, NULL, NULL, NULL, 'http://valmora.example/places/32003'),
    (33001, 'Blue Tide Jazz Club', 'Live jazz in a vaulted cellar, nightly.', 1, 77, '+000 21 555 0331', 4.5, NULL, 'Jazz Bars', 8192, 33001, 33001, 41.8359, -31.2598, NULL, NULL, NULL, 'http://valmora.example/places/33001'),
    (33002, 'Club Foghorn', 'Dancing until dawn on weekends.', 3, 45, '+000 21 555 0332', 3.5, NULL, 'Dance Club/Discos', 8192, 33002, 33002, 41.8505, -31.2578, NULL, NULL, NULL, 'http://valmora.example/places/33002'),
    (33003, 'Harbour Brewing Co.', 'Island ales brewed on site, with a beer garden.', 2, 102, '+000 21 555 0333', 4.5, NULL, 'Breweries', 8192, 33003, 33003, 41.8387, -31.2617, NULL, NULL, NULL, 'http://valmora.example/places/33003');

INSERT INTO PointOfInterestsNeighbourhoods (pointOfInterestServerId, neighbourhoodId) VALUES
    (10001, 301),
    (10002, 301),
    (10003, 302),
    (10004, 302),
    (10005, 303),
    (10006, 303),
    (10007, 301),
    (10008, 304),
    (20001, 301),
    (20002, 301),
    (20003, 302),
    (20004, 303),
    (20005, 304),
    (21001, 302),
    (21002, 301),
    (22001, 303),
    (22002, 304),
    (30001, 301),
    (30002, 301),
    (30003, 302),
    (30004, 303),
    (30005, 303),
    (30006, 304),
    (30007, 304),
    (31001, 301),
    (31002, 301),
    (31003, 304),
    (32001, 301),
    (32002, 302),
    (32003, 303),
    (33001, 301),
    (33002, 302),
    (33003, 301);

-- ---------------------------------------------------------------- restaurants
INSERT INTO Cuisines (cuisineId, name, count, popIndex) VALUES
    (1, 'Seafood', 2, 2.0),
    (2, 'Coffee Shop', 1, 1.0),
    (3, 'Bakery', 1, 1.0),
    (4, 'Italian', 1, 1.0),
    (5, 'Pizza', 1, 1.0),
    (6, 'Steakhouse', 1, 1.0),
    (7, 'Asian', 1, 1.0),
    (8, 'Chinese', 1, 1.0),
    (9, 'Vegetarian', 1, 1.0),
    (10, 'Mediterranean', 1, 1.0),
    (11, 'Tapas', 1, 1.0),
    (12, 'Spanish', 1, 1.0),
    (13, 'American', 1, 1.0),
    (14, 'Hamburgers', 1, 1.0);

INSERT INTO PointOfInterestsCuisines (pointOfInterestServerId, cuisineId) VALUES
    (10001, 1),
    (10002, 2),
    (10002, 3),
    (10003, 4),
    (10003, 5),
    (10004, 6),
    (10005, 7),
    (10005, 8),
    (10006, 9),
    (10006, 10),
    (10007, 11),
    (10007, 12),
    (10007, 1),
    (10008, 13),
    (10008, 14);

-- dayOfWeek 127 every day, 126 Monday to Saturday, 124 Tuesday to Saturday, 62 Monday to Friday,
-- 96 Friday and Saturday, 125 every day but Monday; closed <= open runs past midnight.
INSERT INTO Hours (pointOfInterestServerId, dayOfWeek, open, closed) VALUES
    (10001, 127, 1200, 2300),
    (10002, 126, 700, 1800),
    (10002, 1, 800, 1400),
    (10003, 127, 1130, 1500),
    (10003, 127, 1830, 2300),
    (10004, 124, 1800, 100),
    (10005, 62, 1100, 2200),
    (10005, 64, 1200, 2300),
    (10006, 126, 1100, 2130),
    (10007, 124, 1700, 2400),
    (10008, 127, 630, 1500),
    (33001, 127, 2000, 200),
    (33002, 96, 2200, 500),
    (33003, 127, 1200, 2400),
    (32001, 125, 600, 1300);

INSERT INTO RestaurantMenus (pointOfInterestServerId, menu) VALUES
    (10001, 'http://valmora.example/menus/10001'),
    (10003, 'http://valmora.example/menus/10003'),
    (10004, 'http://valmora.example/menus/10004');

-- ---------------------------------------------------------------- lodging
INSERT INTO Amenities (amenityId, name) VALUES
    (1, 'free_breakfast'),
    (2, 'bar_lounge'),
    (3, 'suites'),
    (4, 'shuttle'),
    (5, 'pets_allowed'),
    (6, 'wheelchair_access'),
    (7, 'business_services'),
    (8, 'fitness_center'),
    (9, 'free_internet'),
    (10, 'free_parking'),
    (11, 'kitchenette'),
    (12, 'swimming_pool'),
    (13, 'room_service'),
    (14, 'restaurant'),
    (15, 'spa'),
    (16, 'airport_transportation');

INSERT INTO PointOfInterestsAmenities (pointOfInterestServerId, amenityId) VALUES
    (20001, 2),
    (20001, 6),
    (20001, 8),
    (20001, 9),
    (20001, 12),
    (20001, 13),
    (20001, 14),
    (20001, 15),
    (20002, 1),
    (20002, 2),
    (20002, 9),
    (20003, 3),
    (20003, 8),
    (20003, 9),
    (20003, 10),
    (20003, 11),
    (20004, 9),
    (20004, 5),
    (20005, 4),
    (20005, 7),
    (20005, 8),
    (20005, 9),
    (20005, 10),
    (20005, 16),
    (21001, 1),
    (21001, 9),
    (21001, 10),
    (21002, 1),
    (21002, 9),
    (21002, 5),
    (22001, 9),
    (22001, 11),
    (22002, 1),
    (22002, 10),
    (22002, 5);

-- ---------------------------------------------------------------- things to do
INSERT INTO AttractionTypeCategories (attractionTypeCategoryId, name) VALUES
    (20, 'Nightlife'),
    (21, 'Sights & Landmarks'),
    (22, 'Outdoor Activities'),
    (23, 'Fun & Games'),
    (25, 'Tours'),
    (26, 'Shopping');

INSERT INTO AttractionTypes (attractionTypeId, name, attractionTypeCategoryId) VALUES
    (401, 'Museums', 21),
    (402, 'Art Galleries', 21),
    (403, 'Historic Sites', 21),
    (404, 'Lighthouses', 21),
    (405, 'Parks', 22),
    (406, 'Beaches', 22),
    (407, 'Gardens', 22),
    (408, 'Aquariums', 23),
    (409, 'Boat Tours', 25),
    (410, 'Walking Tours', 25),
    (411, 'Bus Tours', 25),
    (412, 'Jazz Bars', 20),
    (413, 'Dance Club/Discos', 20),
    (414, 'Breweries', 20),
    (415, 'Flea/Street Markets', 26),
    (416, 'Malls', 26),
    (417, 'Specialty Shops', 26),
    (418, 'Antique Shops', 26);

INSERT INTO PointOfInterestsAttractionTypes (pointOfInterestServerId, attractionTypeId) VALUES
    (30001, 401),
    (30001, 403),
    (30002, 404),
    (30002, 403),
    (30003, 402),
    (30004, 405),
    (30005, 406),
    (30006, 407),
    (30007, 408),
    (31001, 409),
    (31002, 410),
    (31003, 411),
    (32001, 415),
    (32002, 416),
    (32003, 418),
    (32003, 417),
    (33001, 412),
    (33002, 413),
    (33003, 414);

-- partnerId 1 is GET_YOUR_GUIDE; bookableEntityType is the place's type bits.
INSERT INTO BookableExperiences (bookableId, url, bookableEntityType, partnerId) VALUES
    (1, 'http://valmora.example/book/30001', 2052, NULL),
    (2, 'http://valmora.example/book/30007', 2052, 1),
    (3, 'http://valmora.example/book/31001', 2056, 1),
    (4, 'http://valmora.example/book/31002', 2056, NULL),
    (5, 'http://valmora.example/book/31003', 2056, 1),
    (6, 'http://valmora.example/reserve/10004', 2, NULL);

INSERT INTO PointOfInterestsBookableExperiences (pointOfInterestServerId, bookableId) VALUES
    (30001, 1),
    (30007, 2),
    (31001, 3),
    (31002, 4),
    (31003, 5),
    (10004, 6);

INSERT INTO WikipediaArticles (pointOfInterestServerId, title, url) VALUES
    (30002, 'Old Harbour Lighthouse', 'http://wiki.example/Old_Harbour_Lighthouse'),
    (30001, 'Valmora Maritime Museum', 'http://wiki.example/Valmora_Maritime_Museum'),
    (30004, 'Saltmarsh (Valmora)', 'http://wiki.example/Saltmarsh_Valmora');

-- ---------------------------------------------------------------- reviews
INSERT INTO Users (userId, username) VALUES
    ('m1001', 'harbourhopper'),
    ('m1002', 'saltysam'),
    ('m1003', 'lanternlena'),
    ('m1004', 'trailmarta'),
    ('m1005', 'gullwatcher');

INSERT INTO Reviews (userId, rating, title, text, publishedDate, pointOfInterestServerId) VALUES
    ('m1001', 5, 'Best fish on the island', 'The catch of the day was grilled perfectly and the view is lovely.', '2013-06-02', 10001),
    ('m1003', 4, 'Busy but worth it', 'Book ahead on weekends. Friendly staff.', '2013-05-18', 10001),
    ('m1002', 5, 'Real pasta', 'Fresh pasta and a great pizza from the oven.', '2013-06-10', 10003),
    ('m1005', 4, 'Nice terrace', 'Good food, slow service when full.', '2013-04-22', 10003),
    ('m1004', 5, 'Worth every penny', 'Spa and pool were wonderful, rooms spotless.', '2013-05-30', 20001),
    ('m1001', 4, 'Classic grand hotel', 'Beautiful lobby; breakfast is a feast.', '2013-03-14', 20001),
    ('m1002', 5, 'Wake up to the harbour', 'Ask for a room at the front.', '2013-06-05', 20002),
    ('m1003', 4, 'Cosy inn', 'Small rooms but great hosts.', '2013-02-11', 20002),
    ('m1005', 5, 'Hours of fun', 'The whaling gallery is fascinating.', '2013-06-12', 30001),
    ('m1004', 4, 'Great for a rainy day', 'Lots to see, cafe is small.', '2013-01-27', 30001),
    ('m1001', 5, 'Amazing view', 'The climb is steep but the view is worth it.', '2013-06-15', 30002),
    ('m1002', 5, 'Unforgettable sunset', 'Dolphins followed the boat!', '2013-06-01', 31001),
    ('m1003', 5, 'Like staying with friends', 'Home-made jams and a quiet garden.', '2013-05-09', 21001);

-- ---------------------------------------------------------------- pictures
INSERT INTO Medias (mediaId, mediaServerId, mediaType, entityType, entityTypeId, title, description, largePicture, mediumPicture, smallPicture, publishedDate) VALUES
    (1, 600001, 1, 4, 10001, 'The Gull & Anchor 1', NULL, 'http://127.0.0.1:8765/media/poi_10001_1_large.png', 'http://127.0.0.1:8765/media/poi_10001_1_medium.png', 'http://127.0.0.1:8765/media/poi_10001_1_small.png', '2013-05-01 10:00:00'),
    (2, 600002, 1, 4, 10001, 'The Gull & Anchor 2', NULL, 'http://127.0.0.1:8765/media/poi_10001_2_large.png', 'http://127.0.0.1:8765/media/poi_10001_2_medium.png', 'http://127.0.0.1:8765/media/poi_10001_2_small.png', '2013-05-01 10:00:00'),
    (3, 600003, 1, 4, 10002, 'Cafe Brisa 1', NULL, 'http://127.0.0.1:8765/media/poi_10002_1_large.png', 'http://127.0.0.1:8765/media/poi_10002_1_medium.png', 'http://127.0.0.1:8765/media/poi_10002_1_small.png', '2013-05-01 10:00:00'),
    (4, 600004, 1, 4, 10002, 'Cafe Brisa 2', NULL, 'http://127.0.0.1:8765/media/poi_10002_2_large.png', 'http://127.0.0.1:8765/media/poi_10002_2_medium.png', 'http://127.0.0.1:8765/media/poi_10002_2_small.png', '2013-05-01 10:00:00'),
    (5, 600005, 1, 4, 10003, 'Trattoria Valle 1', NULL, 'http://127.0.0.1:8765/media/poi_10003_1_large.png', 'http://127.0.0.1:8765/media/poi_10003_1_medium.png', 'http://127.0.0.1:8765/media/poi_10003_1_small.png', '2013-05-01 10:00:00'),
    (6, 600006, 1, 4, 10003, 'Trattoria Valle 2', NULL, 'http://127.0.0.1:8765/media/poi_10003_2_large.png', 'http://127.0.0.1:8765/media/poi_10003_2_medium.png', 'http://127.0.0.1:8765/media/poi_10003_2_small.png', '2013-05-01 10:00:00'),
    (7, 600007, 1, 4, 10004, 'Lantern Grill 1', NULL, 'http://127.0.0.1:8765/media/poi_10004_1_large.png', 'http://127.0.0.1:8765/media/poi_10004_1_medium.png', 'http://127.0.0.1:8765/media/poi_10004_1_small.png', '2013-05-01 10:00:00'),
    (8, 600008, 1, 4, 10004, 'Lantern Grill 2', NULL, 'http://127.0.0.1:8765/media/poi_10004_2_large.png', 'http://127.0.0.1:8765/media/poi_10004_2_medium.png', 'http://127.0.0.1:8765/media/poi_10004_2_small.png', '2013-05-01 10:00:00'),
    (9, 600009, 1, 4, 10005, 'Saltmarsh Noodle House 1', NULL, 'http://127.0.0.1:8765/media/poi_10005_1_large.png', 'http://127.0.0.1:8765/media/poi_10005_1_medium.png', 'http://127.0.0.1:8765/media/poi_10005_1_small.png', '2013-05-01 10:00:00'),
    (10, 600010, 1, 4, 10005, 'Saltmarsh Noodle House 2', NULL, 'http://127.0.0.1:8765/media/poi_10005_2_large.png', 'http://127.0.0.1:8765/media/poi_10005_2_medium.png', 'http://127.0.0.1:8765/media/poi_10005_2_small.png', '2013-05-01 10:00:00'),
    (11, 600011, 1, 4, 10006, 'The Green Fig 1', NULL, 'http://127.0.0.1:8765/media/poi_10006_1_large.png', 'http://127.0.0.1:8765/media/poi_10006_1_medium.png', 'http://127.0.0.1:8765/media/poi_10006_1_small.png', '2013-05-01 10:00:00'),
    (12, 600012, 1, 4, 10006, 'The Green Fig 2', NULL, 'http://127.0.0.1:8765/media/poi_10006_2_large.png', 'http://127.0.0.1:8765/media/poi_10006_2_medium.png', 'http://127.0.0.1:8765/media/poi_10006_2_small.png', '2013-05-01 10:00:00'),
    (13, 600013, 1, 4, 10007, 'Harbour Tapas Bar 1', NULL, 'http://127.0.0.1:8765/media/poi_10007_1_large.png', 'http://127.0.0.1:8765/media/poi_10007_1_medium.png', 'http://127.0.0.1:8765/media/poi_10007_1_small.png', '2013-05-01 10:00:00'),
    (14, 600014, 1, 4, 10007, 'Harbour Tapas Bar 2', NULL, 'http://127.0.0.1:8765/media/poi_10007_2_large.png', 'http://127.0.0.1:8765/media/poi_10007_2_medium.png', 'http://127.0.0.1:8765/media/poi_10007_2_small.png', '2013-05-01 10:00:00'),
    (15, 600015, 1, 4, 10008, 'Northgate Diner 1', NULL, 'http://127.0.0.1:8765/media/poi_10008_1_large.png', 'http://127.0.0.1:8765/media/poi_10008_1_medium.png', 'http://127.0.0.1:8765/media/poi_10008_1_small.png', '2013-05-01 10:00:00'),
    (16, 600016, 1, 4, 10008, 'Northgate Diner 2', NULL, 'http://127.0.0.1:8765/media/poi_10008_2_large.png', 'http://127.0.0.1:8765/media/poi_10008_2_medium.png', 'http://127.0.0.1:8765/media/poi_10008_2_small.png', '2013-05-01 10:00:00'),
    (17, 600017, 1, 4, 20001, 'Grand Valmora Hotel 1', NULL, 'http://127.0.0.1:8765/media/poi_20001_1_large.png', 'http://127.0.0.1:8765/media/poi_20001_1_medium.png', 'http://127.0.0.1:8765/media/poi_20001_1_small.png', '2013-05-01 10:00:00'),
    (18, 600018, 1, 4, 20001, 'Grand Valmora Hotel 2', NULL, 'http://127.0.0.1:8765/media/poi_20001_2_large.png', 'http://127.0.0.1:8765/media/poi_20001_2_medium.png', 'http://127.0.0.1:8765/media/poi_20001_2_small.png', '2013-05-01 10:00:00'),
    (19, 600019, 1, 4, 20002, 'Harbourview Inn 1', NULL, 'http://127.0.0.1:8765/media/poi_20002_1_large.png', 'http://127.0.0.1:8765/media/poi_20002_1_medium.png', 'http://127.0.0.1:8765/media/poi_20002_1_small.png', '2013-05-01 10:00:00'),
    (20, 600020, 1, 4, 20002, 'Harbourview Inn 2', NULL, 'http://127.0.0.1:8765/media/poi_20002_2_large.png', 'http://127.0.0.1:8765/media/poi_20002_2_medium.png', 'http://127.0.0.1:8765/media/poi_20002_2_small.png', '2013-05-01 10:00:00'),
    (21, 600021, 1, 4, 20003, 'Lantern Hill Suites 1', NULL, 'http://127.0.0.1:8765/media/poi_20003_1_large.png', 'http://127.0.0.1:8765/media/poi_20003_1_medium.png', 'http://127.0.0.1:8765/media/poi_20003_1_small.png', '2013-05-01 10:00:00'),
    (22, 600022, 1, 4, 20003, 'Lantern Hill Suites 2', NULL, 'http://127.0.0.1:8765/media/poi_20003_2_large.png', 'http://127.0.0.1:8765/media/poi_20003_2_medium.png', 'http://127.0.0.1:8765/media/poi_20003_2_small.png', '2013-05-01 10:00:00'),
    (23, 600023, 1, 4, 20004, 'Seafarer Hostel 1', NULL, 'http://127.0.0.1:8765/media/poi_20004_1_large.png', 'http://127.0.0.1:8765/media/poi_20004_1_medium.png', 'http://127.0.0.1:8765/media/poi_20004_1_small.png', '2013-05-01 10:00:00'),
    (24, 600024, 1, 4, 20004, 'Seafarer Hostel 2', NULL, 'http://127.0.0.1:8765/media/poi_20004_2_large.png', 'http://127.0.0.1:8765/media/poi_20004_2_medium.png', 'http://127.0.0.1:8765/media/poi_20004_2_small.png', '2013-05-01 10:00:00'),
    (25, 600025, 1, 4, 20005, 'Northgate Business Hotel 1', NULL, 'http://127.0.0.1:8765/media/poi_20005_1_large.png', 'http://127.0.0.1:8765/media/poi_20005_1_medium.png', 'http://127.0.0.1:8765/media/poi_20005_1_small.png', '2013-05-01 10:00:00'),
    (26, 600026, 1, 4, 20005, 'Northgate Business Hotel 2', NULL, 'http://127.0.0.1:8765/media/poi_20005_2_large.png', 'http://127.0.0.1:8765/media/poi_20005_2_medium.png', 'http://127.0.0.1:8765/media/poi_20005_2_small.png', '2013-05-01 10:00:00'),
    (27, 600027, 1, 4, 21001, 'Rosewater B&B 1', NULL, 'http://127.0.0.1:8765/media/poi_21001_1_large.png', 'http://127.0.0.1:8765/media/poi_21001_1_medium.png', 'http://127.0.0.1:8765/media/poi_21001_1_small.png', '2013-05-01 10:00:00'),
    (28, 600028, 1, 4, 21001, 'Rosewater B&B 2', NULL, 'http://127.0.0.1:8765/media/poi_21001_2_large.png', 'http://127.0.0.1:8765/media/poi_21001_2_medium.png', 'http://127.0.0.1:8765/media/poi_21001_2_small.png', '2013-05-01 10:00:00'),
    (29, 600029, 1, 4, 21002, 'Lighthouse Keeper''s Cottage 1', NULL, 'http://127.0.0.1:8765/media/poi_21002_1_large.png', 'http://127.0.0.1:8765/media/poi_21002_1_medium.png', 'http://127.0.0.1:8765/media/poi_21002_1_small.png', '2013-05-01 10:00:00'),
    (30, 600030, 1, 4, 21002, 'Lighthouse Keeper''s Cottage 2', NULL, 'http://127.0.0.1:8765/media/poi_21002_2_large.png', 'http://127.0.0.1:8765/media/poi_21002_2_medium.png', 'http://127.0.0.1:8765/media/poi_21002_2_small.png', '2013-05-01 10:00:00'),
    (31, 600031, 1, 4, 22001, 'Saltmarsh Houseboats 1', NULL, 'http://127.0.0.1:8765/media/poi_22001_1_large.png', 'http://127.0.0.1:8765/media/poi_22001_1_medium.png', 'http://127.0.0.1:8765/media/poi_22001_1_small.png', '2013-05-01 10:00:00'),
    (32, 600032, 1, 4, 22001, 'Saltmarsh Houseboats 2', NULL, 'http://127.0.0.1:8765/media/poi_22001_2_large.png', 'http://127.0.0.1:8765/media/poi_22001_2_medium.png', 'http://127.0.0.1:8765/media/poi_22001_2_small.png', '2013-05-01 10:00:00'),
    (33, 600033, 1, 4, 22002, 'Cliffside Glamping 1', NULL, 'http://127.0.0.1:8765/media/poi_22002_1_large.png', 'http://127.0.0.1:8765/media/poi_22002_1_medium.png', 'http://127.0.0.1:8765/media/poi_22002_1_small.png', '2013-05-01 10:00:00'),
    (34, 600034, 1, 4, 22002, 'Cliffside Glamping 2', NULL, 'http://127.0.0.1:8765/media/poi_22002_2_large.png', 'http://127.0.0.1:8765/media/poi_22002_2_medium.png', 'http://127.0.0.1:8765/media/poi_22002_2_small.png', '2013-05-01 10:00:00'),
    (35, 600035, 1, 4, 30001, 'Valmora Maritime Museum 1', NULL, 'http://127.0.0.1:8765/media/poi_30001_1_large.png', 'http://127.0.0.1:8765/media/poi_30001_1_medium.png', 'http://127.0.0.1:8765/media/poi_30001_1_small.png', '2013-05-01 10:00:00'),
    (36, 600036, 1, 4, 30001, 'Valmora Maritime Museum 2', NULL, 'http://127.0.0.1:8765/media/poi_30001_2_large.png', 'http://127.0.0.1:8765/media/poi_30001_2_medium.png', 'http://127.0.0.1:8765/media/poi_30001_2_small.png', '2013-05-01 10:00:00'),
    (37, 600037, 1, 4, 30002, 'Old Harbour Lighthouse 1', NULL, 'http://127.0.0.1:8765/media/poi_30002_1_large.png', 'http://127.0.0.1:8765/media/poi_30002_1_medium.png', 'http://127.0.0.1:8765/media/poi_30002_1_small.png', '2013-05-01 10:00:00'),
    (38, 600038, 1, 4, 30002, 'Old Harbour Lighthouse 2', NULL, 'http://127.0.0.1:8765/media/poi_30002_2_large.png', 'http://127.0.0.1:8765/media/poi_30002_2_medium.png', 'http://127.0.0.1:8765/media/poi_30002_2_small.png', '2013-05-01 10:00:00'),
    (39, 600039, 1, 4, 30003, 'Lantern Hill Gallery 1', NULL, 'http://127.0.0.1:8765/media/poi_30003_1_large.png', 'http://127.0.0.1:8765/media/poi_30003_1_medium.png', 'http://127.0.0.1:8765/media/poi_30003_1_small.png', '2013-05-01 10:00:00'),
    (40, 600040, 1, 4, 30003, 'Lantern Hill Gallery 2', NULL, 'http://127.0.0.1:8765/media/poi_30003_2_large.png', 'http://127.0.0.1:8765/media/poi_30003_2_medium.png', 'http://127.0.0.1:8765/media/poi_30003_2_small.png', '2013-05-01 10:00:00'),
    (41, 600041, 1, 4, 30004, 'Saltmarsh Nature Park 1', NULL, 'http://127.0.0.1:8765/media/poi_30004_1_large.png', 'http://127.0.0.1:8765/media/poi_30004_1_medium.png', 'http://127.0.0.1:8765/media/poi_30004_1_small.png', '2013-05-01 10:00:00'),
    (42, 600042, 1, 4, 30004, 'Saltmarsh Nature Park 2', NULL, 'http://127.0.0.1:8765/media/poi_30004_2_large.png', 'http://127.0.0.1:8765/media/poi_30004_2_medium.png', 'http://127.0.0.1:8765/media/poi_30004_2_small.png', '2013-05-01 10:00:00'),
    (43, 600043, 1, 4, 30005, 'Coral Cove Beach 1', NULL, 'http://127.0.0.1:8765/media/poi_30005_1_large.png', 'http://127.0.0.1:8765/media/poi_30005_1_medium.png', 'http://127.0.0.1:8765/media/poi_30005_1_small.png', '2013-05-01 10:00:00'),
    (44, 600044, 1, 4, 30005, 'Coral Cove Beach 2', NULL, 'http://127.0.0.1:8765/media/poi_30005_2_large.png', 'http://127.0.0.1:8765/media/poi_30005_2_medium.png', 'http://127.0.0.1:8765/media/poi_30005_2_small.png', '2013-05-01 10:00:00'),
    (45, 600045, 1, 4, 30006, 'Botanical Garden of Valmora 1', NULL, 'http://127.0.0.1:8765/media/poi_30006_1_large.png', 'http://127.0.0.1:8765/media/poi_30006_1_medium.png', 'http://127.0.0.1:8765/media/poi_30006_1_small.png', '2013-05-01 10:00:00'),
    (46, 600046, 1, 4, 30006, 'Botanical Garden of Valmora 2', NULL, 'http://127.0.0.1:8765/media/poi_30006_2_large.png', 'http://127.0.0.1:8765/media/poi_30006_2_medium.png', 'http://127.0.0.1:8765/media/poi_30006_2_small.png', '2013-05-01 10:00:00'),
    (47, 600047, 1, 4, 30007, 'Valmora Aquarium 1', NULL, 'http://127.0.0.1:8765/media/poi_30007_1_large.png', 'http://127.0.0.1:8765/media/poi_30007_1_medium.png', 'http://127.0.0.1:8765/media/poi_30007_1_small.png', '2013-05-01 10:00:00'),
    (48, 600048, 1, 4, 30007, 'Valmora Aquarium 2', NULL, 'http://127.0.0.1:8765/media/poi_30007_2_large.png', 'http://127.0.0.1:8765/media/poi_30007_2_medium.png', 'http://127.0.0.1:8765/media/poi_30007_2_small.png', '2013-05-01 10:00:00'),
    (49, 600049, 1, 4, 31001, 'Harbour Sunset Cruise 1', NULL, 'http://127.0.0.1:8765/media/poi_31001_1_large.png', 'http://127.0.0.1:8765/media/poi_31001_1_medium.png', 'http://127.0.0.1:8765/media/poi_31001_1_small.png', '2013-05-01 10:00:00'),
    (50, 600050, 1, 4, 31001, 'Harbour Sunset Cruise 2', NULL, 'http://127.0.0.1:8765/media/poi_31001_2_large.png', 'http://127.0.0.1:8765/media/poi_31001_2_medium.png', 'http://127.0.0.1:8765/media/poi_31001_2_small.png', '2013-05-01 10:00:00'),
    (51, 600051, 1, 4, 31002, 'Old Town Walking Tour 1', NULL, 'http://127.0.0.1:8765/media/poi_31002_1_large.png', 'http://127.0.0.1:8765/media/poi_31002_1_medium.png', 'http://127.0.0.1:8765/media/poi_31002_1_small.png', '2013-05-01 10:00:00'),
    (52, 600052, 1, 4, 31002, 'Old Town Walking Tour 2', NULL, 'http://127.0.0.1:8765/media/poi_31002_2_large.png', 'http://127.0.0.1:8765/media/poi_31002_2_medium.png', 'http://127.0.0.1:8765/media/poi_31002_2_small.png', '2013-05-01 10:00:00'),
    (53, 600053, 1, 4, 31003, 'Island Coast Bus Tour 1', NULL, 'http://127.0.0.1:8765/media/poi_31003_1_large.png', 'http://127.0.0.1:8765/media/poi_31003_1_medium.png', 'http://127.0.0.1:8765/media/poi_31003_1_small.png', '2013-05-01 10:00:00'),
    (54, 600054, 1, 4, 31003, 'Island Coast Bus Tour 2', NULL, 'http://127.0.0.1:8765/media/poi_31003_2_large.png', 'http://127.0.0.1:8765/media/poi_31003_2_medium.png', 'http://127.0.0.1:8765/media/poi_31003_2_small.png', '2013-05-01 10:00:00'),
    (55, 600055, 1, 4, 32001, 'Fishmarket Street Market 1', NULL, 'http://127.0.0.1:8765/media/poi_32001_1_large.png', 'http://127.0.0.1:8765/media/poi_32001_1_medium.png', 'http://127.0.0.1:8765/media/poi_32001_1_small.png', '2013-05-01 10:00:00'),
    (56, 600056, 1, 4, 32001, 'Fishmarket Street Market 2', NULL, 'http://127.0.0.1:8765/media/poi_32001_2_large.png', 'http://127.0.0.1:8765/media/poi_32001_2_medium.png', 'http://127.0.0.1:8765/media/poi_32001_2_small.png', '2013-05-01 10:00:00'),
    (57, 600057, 1, 4, 32002, 'Lantern Arcade 1', NULL, 'http://127.0.0.1:8765/media/poi_32002_1_large.png', 'http://127.0.0.1:8765/media/poi_32002_1_medium.png', 'http://127.0.0.1:8765/media/poi_32002_1_small.png', '2013-05-01 10:00:00'),
    (58, 600058, 1, 4, 32002, 'Lantern Arcade 2', NULL, 'http://127.0.0.1:8765/media/poi_32002_2_large.png', 'http://127.0.0.1:8765/media/poi_32002_2_medium.png', 'http://127.0.0.1:8765/media/poi_32002_2_small.png', '2013-05-01 10:00:00'),
    (59, 600059, 1, 4, 32003, 'Ropewalk Antiques 1', NULL, 'http://127.0.0.1:8765/media/poi_32003_1_large.png', 'http://127.0.0.1:8765/media/poi_32003_1_medium.png', 'http://127.0.0.1:8765/media/poi_32003_1_small.png', '2013-05-01 10:00:00'),
    (60, 600060, 1, 4, 32003, 'Ropewalk Antiques 2', NULL, 'http://127.0.0.1:8765/media/poi_32003_2_large.png', 'http://127.0.0.1:8765/media/poi_32003_2_medium.png', 'http://127.0.0.1:8765/media/poi_32003_2_small.png', '2013-05-01 10:00:00'),
    (61, 600061, 1, 4, 33001, 'Blue Tide Jazz Club 1', NULL, 'http://127.0.0.1:8765/media/poi_33001_1_large.png', 'http://127.0.0.1:8765/media/poi_33001_1_medium.png', 'http://127.0.0.1:8765/media/poi_33001_1_small.png', '2013-05-01 10:00:00'),
    (62, 600062, 1, 4, 33001, 'Blue Tide Jazz Club 2', NULL, 'http://127.0.0.1:8765/media/poi_33001_2_large.png', 'http://127.0.0.1:8765/media/poi_33001_2_medium.png', 'http://127.0.0.1:8765/media/poi_33001_2_small.png', '2013-05-01 10:00:00'),
    (63, 600063, 1, 4, 33002, 'Club Foghorn 1', NULL, 'http://127.0.0.1:8765/media/poi_33002_1_large.png', 'http://127.0.0.1:8765/media/poi_33002_1_medium.png', 'http://127.0.0.1:8765/media/poi_33002_1_small.png', '2013-05-01 10:00:00'),
    (64, 600064, 1, 4, 33002, 'Club Foghorn 2', NULL, 'http://127.0.0.1:8765/media/poi_33002_2_large.png', 'http://127.0.0.1:8765/media/poi_33002_2_medium.png', 'http://127.0.0.1:8765/media/poi_33002_2_small.png', '2013-05-01 10:00:00'),
    (65, 600065, 1, 4, 33003, 'Harbour Brewing Co. 1', NULL, 'http://127.0.0.1:8765/media/poi_33003_1_large.png', 'http://127.0.0.1:8765/media/poi_33003_1_medium.png', 'http://127.0.0.1:8765/media/poi_33003_1_small.png', '2013-05-01 10:00:00'),
    (66, 600066, 1, 4, 33003, 'Harbour Brewing Co. 2', NULL, 'http://127.0.0.1:8765/media/poi_33003_2_large.png', 'http://127.0.0.1:8765/media/poi_33003_2_medium.png', 'http://127.0.0.1:8765/media/poi_33003_2_small.png', '2013-05-01 10:00:00'),
    (101, 610101, 1, 2, 501, 'Old Harbour Heritage Walk', NULL, 'http://127.0.0.1:8765/media/tour_501_large.png', NULL, 'http://127.0.0.1:8765/media/tour_501_small.png', '2013-05-01 10:00:00'),
    (102, 610102, 1, 2, 502, 'Lantern Hill Art Trail', NULL, 'http://127.0.0.1:8765/media/tour_502_large.png', NULL, 'http://127.0.0.1:8765/media/tour_502_small.png', '2013-05-01 10:00:00'),
    (201, 620201, 1, 3, 5101, 'Old Harbour Lighthouse', NULL, 'http://127.0.0.1:8765/media/stop_5101_large.png', NULL, 'http://127.0.0.1:8765/media/stop_5101_small.png', '2013-05-01 10:00:00'),
    (202, 620202, 1, 3, 5102, 'Fishmarket', NULL, 'http://127.0.0.1:8765/media/stop_5102_large.png', NULL, 'http://127.0.0.1:8765/media/stop_5102_small.png', '2013-05-01 10:00:00'),
    (203, 620203, 1, 3, 5103, 'Anchor Quay', NULL, 'http://127.0.0.1:8765/media/stop_5103_large.png', NULL, 'http://127.0.0.1:8765/media/stop_5103_small.png', '2013-05-01 10:00:00'),
    (204, 620204, 1, 3, 5104, 'Valmora Maritime Museum', NULL, 'http://127.0.0.1:8765/media/stop_5104_large.png', NULL, 'http://127.0.0.1:8765/media/stop_5104_small.png', '2013-05-01 10:00:00'),
    (205, 620205, 1, 3, 5105, 'The Gull & Anchor', NULL, 'http://127.0.0.1:8765/media/stop_5105_large.png', NULL, 'http://127.0.0.1:8765/media/stop_5105_small.png', '2013-05-01 10:00:00'),
    (206, 620206, 1, 3, 5201, 'Trattoria Valle', NULL, 'http://127.0.0.1:8765/media/stop_5201_large.png', NULL, 'http://127.0.0.1:8765/media/stop_5201_small.png', '2013-05-01 10:00:00'),
    (207, 620207, 1, 3, 5202, 'Lantern Hill Gallery', NULL, 'http://127.0.0.1:8765/media/stop_5202_large.png', NULL, 'http://127.0.0.1:8765/media/stop_5202_small.png', '2013-05-01 10:00:00'),
    (208, 620208, 1, 3, 5203, 'Lantern Steps Viewpoint', NULL, 'http://127.0.0.1:8765/media/stop_5203_large.png', NULL, 'http://127.0.0.1:8765/media/stop_5203_small.png', '2013-05-01 10:00:00'),
    (209, 620209, 1, 3, 5204, 'Lantern Arcade', NULL, 'http://127.0.0.1:8765/media/stop_5204_large.png', NULL, 'http://127.0.0.1:8765/media/stop_5204_small.png', '2013-05-01 10:00:00'),
    (301, 630301, 1, 6, 701, 'A Day by the Harbour', NULL, 'http://127.0.0.1:8765/media/idea_701_large.png', NULL, 'http://127.0.0.1:8765/media/idea_701_small.png', '2013-05-01 10:00:00'),
    (302, 630302, 1, 6, 702, 'Rainy Day in Valmora', NULL, 'http://127.0.0.1:8765/media/idea_702_large.png', NULL, 'http://127.0.0.1:8765/media/idea_702_small.png', '2013-05-01 10:00:00');

-- ---------------------------------------------------------------- tours
INSERT INTO Tours (tourId, title, overview, rating, ratingVotes, ranking, duration, length, latitude, longitude, mediaId) VALUES
    (501, 'Old Harbour Heritage Walk', 'From the lighthouse to the maritime museum along the old quays.', 4.5, 38, 1, 2, 2400.0, 41.8331, -31.279, 101),
    (502, 'Lantern Hill Art Trail', 'Galleries, studios and viewpoints on the hill.', 4.0, 12, 2, 1, 1600.0, 41.8493, -31.2655, 102);

INSERT INTO TourStopTypes (tourStopTypeId, name) VALUES
    (1, 'Sight'),
    (2, 'Viewpoint'),
    (3, 'Food & Drink');

INSERT INTO TourStops (tourStopId, stopLevel, overview, title, latitude, longitude, pointOfInterestServerId, tourId, position, tourStopTypeId) VALUES
    (5101, 1, 'The lighthouse has guided ships since 1851.', 'Old Harbour Lighthouse', 41.8331, -31.279, 30002, 501, 1, 2),
    (5102, 1, 'Fishermen still land their catch here each morning.', 'Fishmarket', 41.8343, -31.2655, 32001, 501, 2, 1),
    (5103, 2, 'Look for the anchors set in the quay wall.', 'Anchor Quay', 41.8355, -31.264, NULL, 501, 3, 1),
    (5104, 1, 'Finish among the ships and charts.', 'Valmora Maritime Museum', 41.8372, -31.2641, 30001, 501, 4, 1),
    (5105, 1, 'A fish lunch to end the walk.', 'The Gull & Anchor', 41.8362, -31.2671, 10001, 501, 5, 3),
    (5201, 1, 'Start with a coffee at the foot of the hill.', 'Trattoria Valle', 41.8493, -31.2655, 10003, 502, 1, 3),
    (5202, 1, 'Island painters, old and new.', 'Lantern Hill Gallery', 41.8528, -31.2633, 30003, 502, 2, 1),
    (5203, 2, 'The whole bay opens up from the top step.', 'Lantern Steps Viewpoint', 41.856, -31.266, NULL, 502, 3, 2),
    (5204, 1, 'Prints and crafts under the glass roof.', 'Lantern Arcade', 41.854, -31.259, 32002, 502, 4, 1);

-- ---------------------------------------------------------------- trip ideas
INSERT INTO TripIdeas (tripIdeaId, title, overview, position, mediaId) VALUES
    (701, 'A Day by the Harbour', 'Coffee, ships, a lighthouse and a sunset cruise.', 1, 301),
    (702, 'Rainy Day in Valmora', 'Museums, galleries and warm kitchens.', 2, 302);

INSERT INTO TripIdeaSections (tripIdeaSectionId, tripIdeaId, title, overview, position) VALUES
    (7011, 701, 'Morning', 'Breakfast by the water, then the maritime museum.', 0),
    (7012, 701, 'Afternoon', 'Climb the lighthouse and sail around the bay.', 1),
    (7013, 701, 'Evening', 'Dinner on the quay and jazz in a cellar.', 2),
    (7021, 702, 'Museums & Galleries', 'Stay dry among ships, paintings and fish.', 0),
    (7022, 702, 'Warm Kitchens', 'Pasta and mezze while the rain passes.', 1);

INSERT INTO TripIdeaSectionsPointOfInterests (tripIdeaSectionId, pointOfInterestServerId, position) VALUES
    (7011, 10002, 0),
    (7011, 30001, 1),
    (7012, 30002, 0),
    (7012, 31001, 1),
    (7013, 10001, 0),
    (7013, 33001, 1),
    (7021, 30001, 0),
    (7021, 30003, 1),
    (7021, 30007, 2),
    (7022, 10003, 0),
    (7022, 10006, 1);

-- ---------------------------------------------------------------- transit
INSERT INTO TransitLines (lineId, name, localName, color, icon) VALUES
    (1, 'Harbour Line', 'L1', '#C62828', X'89504E470D0A1A0A0000000D494844520000001C0000001C0802000000FD6F48C3000000244944415478DA6338A6A14175C4306AE8A8A1A3868E1A3A6AE8A8A1A3868E1A3A320C05006574538EB6D5C91B0000000049454E44AE426082'),
    (2, 'Hill Line', 'L2', '#1565C0', X'89504E470D0A1A0A0000000D494844520000001C0000001C0802000000FD6F48C3000000244944415478DA63104D3D4075C4306AE8A8A1A3868E1A3A6AE8A8A1A3868E1A3A320C05001137C1CE1E6433380000000049454E44AE426082'),
    (3, 'Coast Tram', 'T', '#2E7D32', X'89504E470D0A1A0A0000000D494844520000001C0000001C0802000000FD6F48C3000000244944415478DA63D0AB35A23A62183574D4D05143470D1D3574D4D05143470D1D19860200D442A4EFDF59A2D60000000049454E44AE426082');

INSERT INTO TransitStops (stopId, name, latitude, longitude, localName) VALUES
    (801, 'Harbour Square', 41.8365, -31.265, 'Harbour Sq.'),
    (802, 'Lighthouse Point', 41.8325, -31.2785, 'Lighthouse'),
    (803, 'Fishmarket', 41.8345, -31.2662, 'Fishmarket'),
    (804, 'Lantern Hill', 41.852, -31.264, 'Lantern Hill'),
    (805, 'Gallery Row', 41.8535, -31.261, 'Gallery Row'),
    (806, 'Northgate Station', 41.859, -31.2405, 'Northgate'),
    (807, 'Saltmarsh Quay', 41.8215, -31.269, 'Saltmarsh'),
    (808, 'Coral Cove', 41.8175, -31.25, 'Coral Cove');

INSERT INTO TransitStopsLines (lineId, stopId) VALUES
    (1, 801),
    (3, 801),
    (1, 802),
    (1, 803),
    (1, 804),
    (2, 804),
    (2, 805),
    (2, 806),
    (3, 806),
    (3, 807),
    (3, 808);

-- ---------------------------------------------------------------- ATMs
INSERT INTO Atms (atmId, atmServerId, name, latitude, longitude, address, atmCount, atmFacility) VALUES
    (1, 901, 'Valmora Savings Bank', 41.837, -31.266, '1 Quay Street', 3, 1),
    (2, 902, 'Harbour Credit Union', 41.834, -31.27, '20 Rope Lane', 1, 0),
    (3, 903, 'Lantern Hill Bank', 41.8515, -31.2625, '11 Gallery Row', 2, 1),
    (4, 904, 'Northgate Station ATM', 41.8592, -31.241, 'Station Square', 2, 0),
    (5, 905, 'Saltmarsh Co-op Bank', 41.823, -31.268, '5 Reed Walk', 1, 1);

-- ---------------------------------------------------------------- instant search
INSERT INTO KeywordContexts (fulltext, entityType, entityTypeId, level, address, latitude, longitude) VALUES
    ('The Gull & Anchor', 2, 10001, 0, '4 Quay Street', 41.8362, -31.2671),
    ('Cafe Brisa', 2, 10002, 0, '17 Rope Lane', 41.8391, -31.2702),
    ('Trattoria Valle', 2, 10003, 0, '8 Lantern Steps', 41.8493, -31.2655),
    ('Lantern Grill', 2, 10004, 0, '31 Beacon Road', 41.8551, -31.2602),
    ('Saltmarsh Noodle House', 2, 10005, 0, '2 Reed Walk', 41.8223, -31.2704),
    ('The Green Fig', 2, 10006, 0, '44 Marsh Road', 41.8251, -31.2588),
    ('Harbour Tapas Bar', 2, 10007, 0, '12 Quay Street', 41.8338, -31.2611),
    ('Northgate Diner', 2, 10008, 0, '5 Station Square', 41.8562, -31.2318),
    ('Grand Valmora Hotel', 1, 20001, 0, '1 Admiralty Parade', 41.8405, -31.2588),
    ('Harbourview Inn', 1, 20002, 0, '23 Quay Street', 41.8348, -31.2735),
    ('Lantern Hill Suites', 1, 20003, 0, '60 Lantern Steps', 41.8512, -31.2712),
    ('Seafarer Hostel', 1, 20004, 0, '9 Reed Walk', 41.8199, -31.2651),
    ('Northgate Business Hotel', 1, 20005, 0, '2 Station Square', 41.8603, -31.2401),
    ('Rosewater B&B', 524288, 21001, 0, '3 Rosewater Lane', 41.8589, -31.2688),
    ('Lighthouse Keeper''s Cottage', 524288, 21002, 0, '1 Lighthouse Point', 41.8318, -31.2762),
    ('Saltmarsh Houseboats', 1048576, 22001, 0, 'Saltmarsh Moorings', 41.8171, -31.2802),
    ('Cliffside Glamping', 1048576, 22002, 0, 'North Cliff Road', 41.8672, -31.2233),
    ('Valmora Maritime Museum', 2052, 30001, 0, '10 Admiralty Parade', 41.8372, -31.2641),
    ('Old Harbour Lighthouse', 4, 30002, 0, 'Lighthouse Point', 41.8331, -31.279),
    ('Lantern Hill Gallery', 4, 30003, 0, '15 Gallery Row', 41.8528, -31.2633),
    ('Saltmarsh Nature Park', 4, 30004, 0, 'Marsh Road', 41.8205, -31.255),
    ('Coral Cove Beach', 4, 30005, 0, 'Coral Cove', 41.8168, -31.2495),
    ('Botanical Garden of Valmora', 4, 30006, 0, 'Garden Avenue', 41.8581, -31.2455),
    ('Valmora Aquarium', 2052, 30007, 0, '1 Aquarium Way', 41.8497, -31.2377),
    ('Harbour Sunset Cruise', 2056, 31001, 0, 'Pier 2', 41.8352, -31.262),
    ('Old Town Walking Tour', 2056, 31002, 0, 'Harbour Square', 41.838, -31.268),
    ('Island Coast Bus Tour', 2056, 31003, 0, 'Northgate Station', 41.853, -31.242),
    ('Fishmarket Street Market', 4096, 32001, 0, 'Fishmarket Lane', 41.8343, -31.2655),
    ('Lantern Arcade', 4096, 32002, 0, '40 Beacon Road', 41.854, -31.259),
    ('Ropewalk Antiques', 4096, 32003, 0, '7 Ropewalk', 41.824, -31.263),
    ('Blue Tide Jazz Club', 8192, 33001, 0, '19 Quay Street', 41.8359, -31.2598),
    ('Club Foghorn', 8192, 33002, 0, '52 Beacon Road', 41.8505, -31.2578),
    ('Harbour Brewing Co.', 8192, 33003, 0, '6 Cooper''s Yard', 41.8387, -31.2617),
    ('Seafood', 16, 1, 1, NULL, NULL, NULL),
    ('Coffee Shop', 16, 2, 1, NULL, NULL, NULL),
    ('Bakery', 16, 3, 1, NULL, NULL, NULL),
    ('Italian', 16, 4, 1, NULL, NULL, NULL),
    ('Pizza', 16, 5, 1, NULL, NULL, NULL),
    ('Steakhouse', 16, 6, 1, NULL, NULL, NULL),
    ('Asian', 16, 7, 1, NULL, NULL, NULL),
    ('Chinese', 16, 8, 1, NULL, NULL, NULL),
    ('Vegetarian', 16, 9, 1, NULL, NULL, NULL),
    ('Mediterranean', 16, 10, 1, NULL, NULL, NULL),
    ('Tapas', 16, 11, 1, NULL, NULL, NULL),
    ('Spanish', 16, 12, 1, NULL, NULL, NULL),
    ('American', 16, 13, 1, NULL, NULL, NULL),
    ('Hamburgers', 16, 14, 1, NULL, NULL, NULL),
    ('Museums', 64, 401, 1, NULL, NULL, NULL),
    ('Art Galleries', 64, 402, 1, NULL, NULL, NULL),
    ('Historic Sites', 64, 403, 1, NULL, NULL, NULL),
    ('Lighthouses', 64, 404, 1, NULL, NULL, NULL),
    ('Parks', 64, 405, 1, NULL, NULL, NULL),
    ('Beaches', 64, 406, 1, NULL, NULL, NULL),
    ('Gardens', 64, 407, 1, NULL, NULL, NULL),
    ('Aquariums', 64, 408, 1, NULL, NULL, NULL),
    ('Boat Tours', 64, 409, 1, NULL, NULL, NULL),
    ('Walking Tours', 64, 410, 1, NULL, NULL, NULL),
    ('Bus Tours', 64, 411, 1, NULL, NULL, NULL),
    ('Jazz Bars', 64, 412, 1, NULL, NULL, NULL),
    ('Dance Club/Discos', 64, 413, 1, NULL, NULL, NULL),
    ('Breweries', 64, 414, 1, NULL, NULL, NULL),
    ('Flea/Street Markets', 64, 415, 1, NULL, NULL, NULL),
    ('Malls', 64, 416, 1, NULL, NULL, NULL),
    ('Specialty Shops', 64, 417, 1, NULL, NULL, NULL),
    ('Antique Shops', 64, 418, 1, NULL, NULL, NULL),
    ('Old Harbour Heritage Walk', 128, 501, 0, NULL, 41.8331, -31.279),
    ('Lantern Hill Art Trail', 128, 502, 0, NULL, 41.8493, -31.2655),
    ('Harbour Square', 256, 801, 0, NULL, 41.8365, -31.265),
    ('Lighthouse Point', 256, 802, 0, NULL, 41.8325, -31.2785),
    ('Fishmarket', 256, 803, 0, NULL, 41.8345, -31.2662),
    ('Lantern Hill', 256, 804, 0, NULL, 41.852, -31.264),
    ('Gallery Row', 256, 805, 0, NULL, 41.8535, -31.261),
    ('Northgate Station', 256, 806, 0, NULL, 41.859, -31.2405),
    ('Saltmarsh Quay', 256, 807, 0, NULL, 41.8215, -31.269),
    ('Coral Cove', 256, 808, 0, NULL, 41.8175, -31.25);

-- ---------------------------------------------------------------- currencies, catalogue, information
INSERT INTO Currencies (currencyCode, name, symbol, exchangeRate) VALUES
    ('USD', 'US Dollar', '$', 1.0),
    ('EUR', 'Euro', '€', 1.08),
    ('GBP', 'British Pound', '£', 1.27),
    ('CAD', 'Canadian Dollar', 'C$', 0.74),
    ('AUD', 'Australian Dollar', 'A$', 0.66),
    ('JPY', 'Japanese Yen', '¥', 0.0068);

INSERT INTO InformationCategories (informationCategoryId, categoryType, position) VALUES
    (1, 1, 0),
    (2, 2, 1),
    (3, 3, 2);

INSERT INTO InformationSections (informationSectionId, informationCategoryId, title, text, position) VALUES
    (1, 1, 'Welcome to Valmora', 'A small island city of harbours, hills and marshes, two hours by ferry from the mainland.', 0),
    (2, 1, 'History', 'Founded by whalers, Valmora grew rich on the sea trade; the old quays and lighthouse still tell the story.', 1),
    (3, 2, 'Metro and tram', 'Two metro lines and the Coast Tram run from 6am to midnight; one ticket covers an hour of travel.', 0),
    (4, 2, 'On foot', 'The old town is best walked; the Lantern Steps climb the hill in ten minutes.', 1),
    (5, 3, 'Money', 'Cards are taken almost everywhere; ATMs are found near every metro station.', 0),
    (6, 3, 'Emergencies', 'Call 112 for police, fire or an ambulance.', 1);

COMMIT;
