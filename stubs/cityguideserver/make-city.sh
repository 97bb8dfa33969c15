#!/bin/sh
# Part of the replacement for the app's city-guide server (stubs/cityguideserver): rewrites the
# generated part of city.txt (the lines below its "generated" line) from src/main/sql/content.sql
# and catalogue.sql, so that the server's city and catalogue hold what the app's bundled databases
# hold, with the same ids, plus one city the bundled catalogue lacks. Run it after changing either.
# Needs the sqlite3 command.
set -e
root=$(cd "$(dirname "$0")/../.." && pwd)
seed="$root/stubs/cityguideserver/city.txt"
# this guide's catalogue name: the last part of the app's package
city=cityguide
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT
sqlite3 -bail "$tmp/content.sqlite" < "$root/src/main/sql/content.sql"
sqlite3 -bail "$tmp/content.sqlite" < "$root/src/main/sql/catalogue.sql"
sqlite3 -bail "$tmp/content.sqlite" "INSERT INTO Cities VALUES ('saltmere', 'Saltmere', 'Nordmarch', 'Europe',
    'http://127.0.0.1:8765/media/hero_saltmere.png', -56.0, -55.9, -22.0, -21.8);"
sed '/^# ---- generated/q' "$seed" > "$tmp/city.txt"
sqlite3 -bail -separator "$(printf '\t')" "$tmp/content.sqlite" >> "$tmp/city.txt" <<EOF
-- The catalogue: the city of this guide is 1001, the others follow.
CREATE TEMP TABLE ids AS SELECT 1000 + row_number() OVER (ORDER BY normalizedName <> '$city', rowid) AS id, c.*
    FROM Cities c;
SELECT 'config', id, 'catalogue', k, v FROM (
    SELECT id, 1 AS o, 'CITY_NAME' AS k, name AS v FROM ids
    UNION ALL SELECT id, 2, 'CITY_NAME_NORMALIZED', normalizedName FROM ids
    UNION ALL SELECT id, 3, 'PARENT_LOCATION', country FROM ids
    UNION ALL SELECT id, 4, 'CONTINENT_GROUP', continent FROM ids
    UNION ALL SELECT id, 5, 'HERO_IMAGE', heroImageUrl FROM ids
    UNION ALL SELECT id, 6, 'HERO_IMAGE_HIGH_RES_TITLED', replace(heroImageUrl, '.png', '_titled.png') FROM ids
    UNION ALL SELECT id, 7, 'APP_ICON_HIGH_RES', replace(heroImageUrl, '/hero_', '/icon_') FROM ids
    UNION ALL SELECT id, 8, 'CITY_BOUNDS_MIN_LAT', minLat FROM ids
    UNION ALL SELECT id, 9, 'CITY_BOUNDS_MAX_LAT', maxLat FROM ids
    UNION ALL SELECT id, 10, 'CITY_BOUNDS_MIN_LON', minLon FROM ids
    UNION ALL SELECT id, 11, 'CITY_BOUNDS_MAX_LON', maxLon FROM ids)
ORDER BY id, o;

SELECT 'place', p.pointOfInterestServerId,
    CASE WHEN p.pointOfInterestType & 1 THEN 'hotel' WHEN p.pointOfInterestType & 524288 THEN 'bnb'
        WHEN p.pointOfInterestType & 1048576 THEN 'specialty' WHEN p.pointOfInterestType & 2 THEN 'restaurant'
        WHEN p.pointOfInterestType & 4096 THEN 'shopping' WHEN p.pointOfInterestType & 8192 THEN 'nightlife'
        ELSE 'attraction' END,
    p.subcategory, p.name, p.latitude, p.longitude, p.ranking,
    h.numExcellent || ';' || h.numVeryGood || ';' || h.numAverage || ';' || h.numPoor || ';' || h.numTerrible,
    p.minPrice, p.maxPrice,
    (SELECT group_concat(c.name, ';') FROM PointOfInterestsCuisines pc JOIN Cuisines c USING (cuisineId)
        WHERE pc.pointOfInterestServerId = p.pointOfInterestServerId),
    p.mealType,
    (SELECT min(n.neighbourhoodId) FROM PointOfInterestsNeighbourhoods n
        WHERE n.pointOfInterestServerId = p.pointOfInterestServerId),
    d.address, p.phoneNumber, p.website, p.description
FROM PointOfInterests p LEFT JOIN RatingHistograms h ON h.ratingHistogramId = p.ratingHistogramId
    LEFT JOIN LocationDetails d ON d.locationDetailId = p.locationDetailId
ORDER BY p.pointOfInterestServerId;

SELECT 'hours', pointOfInterestServerId, dayOfWeek, open, closed FROM Hours ORDER BY hoursId;

CREATE TEMP TABLE photoUsers AS SELECT row_number() OVER (ORDER BY userId) - 1 AS n, username FROM Users;
SELECT 'photo', m.entityTypeId, m.mediaServerId, m.title,
    (SELECT username FROM photoUsers WHERE n = m.mediaId % (SELECT count(*) FROM photoUsers)),
    m.publishedDate, m.smallPicture, m.mediumPicture, m.largePicture
FROM Medias m WHERE m.entityType = 4 AND m.mediaType = 1 ORDER BY m.entityTypeId, m.mediaId;

SELECT 'review', r.pointOfInterestServerId, r.reviewId, r.rating, r.title, r.text, u.username, r.publishedDate
FROM Reviews r LEFT JOIN Users u USING (userId) ORDER BY r.pointOfInterestServerId, r.publishedDate DESC;

SELECT 'neighborhood', neighbourhoodId, name, polygon FROM Neighbourhoods ORDER BY neighbourhoodId;

SELECT 'line', lineId, name, localName, color FROM TransitLines ORDER BY lineId;
SELECT 'tstop', sl.lineId, s.stopId, s.name, s.localName, s.latitude, s.longitude
FROM TransitStopsLines sl JOIN TransitStops s USING (stopId) ORDER BY sl.lineId, sl.rowid;

SELECT 'tour', tourId, title, overview FROM Tours ORDER BY ranking;
SELECT 'stop', t.tourId, t.tourStopId, t.title, t.latitude, t.longitude, t.pointOfInterestServerId, t.overview,
    t.stopLevel,
    (SELECT largePicture FROM Medias WHERE entityType = 3 AND entityTypeId = t.tourStopId ORDER BY mediaId LIMIT 1),
    (SELECT smallPicture FROM Medias WHERE entityType = 3 AND entityTypeId = t.tourStopId ORDER BY mediaId LIMIT 1)
FROM TourStops t ORDER BY t.tourId, t.position;

SELECT 'idea', i.tripIdeaId, i.title, i.overview, m.largePicture, m.smallPicture
FROM TripIdeas i LEFT JOIN Medias m ON m.mediaId = i.mediaId ORDER BY i.position;
CREATE TEMP TABLE sectionPlaces AS SELECT * FROM TripIdeaSectionsPointOfInterests
    ORDER BY tripIdeaSectionId, position;
SELECT 'section', s.tripIdeaId, s.tripIdeaSectionId, s.title, s.overview,
    (SELECT group_concat(pointOfInterestServerId, ';') FROM sectionPlaces x
        WHERE x.tripIdeaSectionId = s.tripIdeaSectionId)
FROM TripIdeaSections s ORDER BY s.tripIdeaId, s.position;

SELECT 'currency', currencyCode, symbol, name, exchangeRate FROM Currencies ORDER BY rowid;
SELECT 'atm', atmServerId, name, '', latitude, longitude, atmCount, address, atmFacility FROM Atms ORDER BY atmServerId;
SELECT 'info', c.categoryType, s.title, s.text
FROM InformationSections s JOIN InformationCategories c USING (informationCategoryId) ORDER BY c.position, s.position;
EOF
sed -i 's#http://127\.0\.0\.1:8765#${base}#g' "$tmp/city.txt"
cp "$tmp/city.txt" "$seed"
echo "wrote $seed"
