-- The bundled catalogue of the city guides (MCity, table Cities): the app copies it from assets
-- on its first start (DatabaseHelper.importCatalogDbFromAssets) and adds the cities the server's
-- getAllConfigurations returns. make-catalogue-db.sh builds
-- src/main/assets/databases/catalogue.sqlite from this script.
--
-- A guide's app package is this app's package prefix plus its normalizedName, so 'cityguide' is
-- this guide (Valmora). continent holds the five groups OtherCityGuidesActivity counts. Hero
-- images are served by the local server. All cities are fictional.

BEGIN TRANSACTION;

CREATE TABLE Cities (
    normalizedName TEXT PRIMARY KEY,
    name TEXT,
    country TEXT,
    continent TEXT,
    heroImageUrl TEXT,
    minLat REAL,
    maxLat REAL,
    minLon REAL,
    maxLon REAL
);

INSERT INTO Cities (normalizedName, name, country, continent, heroImageUrl, minLat, maxLat, minLon, maxLon) VALUES
    ('cityguide', 'Valmora', 'Valmora Islands', 'Europe', 'http://127.0.0.1:8765/media/hero_valmora.png', 41.8, 41.88, -31.32, -31.2),
    ('korvasund', 'Korvasund', 'Nordmarch', 'Europe', 'http://127.0.0.1:8765/media/hero_korvasund.png', -55.4, -55.3, -20.2, -20.0),
    ('liraport', 'Liraport', 'Estrelia', 'Europe', 'http://127.0.0.1:8765/media/hero_liraport.png', 44.1, 44.18, -35.4, -35.28),
    ('brightwater', 'Brightwater', 'Lakeland', 'North America', 'http://127.0.0.1:8765/media/hero_brightwater.png', 12.1, 12.2, -150.3, -150.1),
    ('cedarholm', 'Cedarholm', 'Lakeland', 'North America', 'http://127.0.0.1:8765/media/hero_cedarholm.png', 15.4, 15.5, -145.2, -145.05),
    ('tamsin_bay', 'Tamsin Bay', 'Coral Reach', 'Asia & Australia', 'http://127.0.0.1:8765/media/hero_tamsin_bay.png', -10.3, -10.2, 95.1, 95.3),
    ('puerto_alma', 'Puerto Alma', 'Costa Serena', 'Central & South America', 'http://127.0.0.1:8765/media/hero_puerto_alma.png', -25.4, -25.3, -110.2, -110.05),
    ('amberdune', 'Amberdune', 'Sahrana', 'Middle East & Africa', 'http://127.0.0.1:8765/media/hero_amberdune.png', -5.3, -5.2, -5.4, -5.25);

COMMIT;
