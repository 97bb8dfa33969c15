// Part of the replacement for the app's city-guide server (stubs/cityguideserver), for local runs
// and tests: the city content it serves, read from its seed file (city.txt beside this file, one
// tab-separated record a line; its head describes the records).
// One fictional city with places, photos, reviews, tours and the rest, the same ids as the app's
// bundled content database, and the configurations of that city and of the catalogue's cities.
package cityguideserver;

import com.fendario.android.lib.cityguide.services.thrift.gen.ATM;
import com.fendario.android.lib.cityguide.services.thrift.gen.Address;
import com.fendario.android.lib.cityguide.services.thrift.gen.CategoryType;
import com.fendario.android.lib.cityguide.services.thrift.gen.ConfigGroup;
import com.fendario.android.lib.cityguide.services.thrift.gen.ConfigOption;
import com.fendario.android.lib.cityguide.services.thrift.gen.Coordinate;
import com.fendario.android.lib.cityguide.services.thrift.gen.Currency;
import com.fendario.android.lib.cityguide.services.thrift.gen.Hours;
import com.fendario.android.lib.cityguide.services.thrift.gen.InformationCategory;
import com.fendario.android.lib.cityguide.services.thrift.gen.InformationSection;
import com.fendario.android.lib.cityguide.services.thrift.gen.Media;
import com.fendario.android.lib.cityguide.services.thrift.gen.MediaType;
import com.fendario.android.lib.cityguide.services.thrift.gen.Neighborhood;
import com.fendario.android.lib.cityguide.services.thrift.gen.Picture;
import com.fendario.android.lib.cityguide.services.thrift.gen.PictureSize;
import com.fendario.android.lib.cityguide.services.thrift.gen.TALocation;
import com.fendario.android.lib.cityguide.services.thrift.gen.TAPhoto;
import com.fendario.android.lib.cityguide.services.thrift.gen.TARatingHistogram;
import com.fendario.android.lib.cityguide.services.thrift.gen.TAReview;
import com.fendario.android.lib.cityguide.services.thrift.gen.TATripIdea;
import com.fendario.android.lib.cityguide.services.thrift.gen.TATripIdeaSection;
import com.fendario.android.lib.cityguide.services.thrift.gen.Tour;
import com.fendario.android.lib.cityguide.services.thrift.gen.TourStop;
import com.fendario.android.lib.cityguide.services.thrift.gen.TourStopLevel;
import com.fendario.android.lib.cityguide.services.thrift.gen.TransitLine;
import com.fendario.android.lib.cityguide.services.thrift.gen.TransitStop;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CityData {

    /** The city guide id whose content this is. */
    int cityId;
    final Map<Integer, List<ConfigGroup>> configs = new LinkedHashMap<Integer, List<ConfigGroup>>();
    /** Places by id, with their kind (hotel, bnb, specialty, restaurant, attraction, shopping, nightlife). */
    final Map<Integer, TALocation> places = new LinkedHashMap<Integer, TALocation>();
    final Map<Integer, String> kinds = new HashMap<Integer, String>();
    /** Photos and reviews by place id, newest first. */
    final Map<Integer, List<TAPhoto>> photos = new HashMap<Integer, List<TAPhoto>>();
    final Map<Integer, List<TAReview>> reviews = new HashMap<Integer, List<TAReview>>();
    final List<Neighborhood> neighborhoods = new ArrayList<Neighborhood>();
    final Map<Integer, TransitLine> lines = new LinkedHashMap<Integer, TransitLine>();
    final Map<Integer, Tour> tours = new LinkedHashMap<Integer, Tour>();
    final Map<Integer, TATripIdea> tripIdeas = new LinkedHashMap<Integer, TATripIdea>();
    final List<Currency> currencies = new ArrayList<Currency>();
    final List<ATM> atms = new ArrayList<ATM>();
    final Map<CategoryType, InformationCategory> information = new LinkedHashMap<CategoryType, InformationCategory>();
    /** Seeded accounts: id, username, password, first name, last name, linked to Facebook (1/0). */
    final List<String[]> users = new ArrayList<String[]>();
    final List<String> clientIds = new ArrayList<String>();

    /** Reads the seed file; "${base}" in it stands for the server's own address. */
    static CityData load(File file, String base) throws IOException {
        CityData d = new CityData();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().length() > 0 && !line.startsWith("#")) {
                d.add(line.replace("${base}", base).split("\t", -1));
            }
        }
        return d;
    }

    private void add(String[] f) {
        String kind = f[0];
        if ("config".equals(kind)) {
            config(i(f[1]), f[2]).options.add(new ConfigOption(f[3], f[4]));
        } else if ("content".equals(kind)) {
            cityId = i(f[1]);
        } else if ("place".equals(kind)) {
            // id kind subcategory name lat lon ranking histogram minPrice maxPrice cuisines mealTypes
            // neighborhoodId address phone website description
            TALocation p = new TALocation();
            p.locationId = i(f[1]);
            kinds.put(p.locationId, f[2]);
            p.subcategory = f[3];
            p.name = f[4];
            p.location = new Address(f[14], configValue(cityId, "CITY_NAME"), "", configValue(cityId, "PARENT_LOCATION"),
                    new Coordinate(d(f[5]), d(f[6])));
            p.ranking = i(f[7]);
            String[] counts = (f[8] + ";;;;").split(";", -1);
            p.histogram = new TARatingHistogram(i(counts[0]), i(counts[1]), i(counts[2]), i(counts[3]), i(counts[4]));
            if (f[9].length() > 0) {
                p.setMinPrice(d(f[9]));
                p.setMaxPrice(d(f[10]));
            }
            p.cuisines = new ArrayList<String>();
            for (String cuisine : f[11].split(";")) {
                if (cuisine.length() > 0) {
                    p.cuisines.add(cuisine);
                }
            }
            p.mealTypes = i(f[12]);
            if (f[13].length() > 0) {
                p.setNeighborhoodId(i(f[13]));
            }
            p.phone = f[15];
            p.website = f[16];
            p.desc = f[17];
            p.openHours = new ArrayList<Hours>();
            places.put(p.locationId, p);
        } else if ("hours".equals(kind)) {
            places.get(i(f[1])).openHours.add(new Hours(i(f[2]), i(f[3]), i(f[4])));
        } else if ("photo".equals(kind)) {
            // placeId photoId title username published smallUrl mediumUrl largeUrl
            list(photos, i(f[1])).add(new TAPhoto(i(f[2]), f[3], f[5], f[4], new PictureSize(f[6], 150, 150),
                    new PictureSize(f[7], 300, 225), new PictureSize(f[8], 640, 480)));
        } else if ("review".equals(kind)) {
            // placeId reviewId rating title text username published
            list(reviews, i(f[1])).add(new TAReview(i(f[2]), f[4], f[5], (short) i(f[3]), f[7], f[6], ""));
        } else if ("neighborhood".equals(kind)) {
            // id name polygon as "lat,lon;lat,lon;..."
            List<Coordinate> polygon = new ArrayList<Coordinate>();
            for (String point : f[3].split(";")) {
                String[] latLon = point.split(",");
                polygon.add(new Coordinate(d(latLon[0]), d(latLon[1])));
            }
            neighborhoods.add(new Neighborhood(i(f[1]), f[2]).setPolygon(polygon));
        } else if ("line".equals(kind)) {
            // id name localName color; the icon is a badge of the line's colour
            TransitLine line = new TransitLine(i(f[1]), f[2], f[3], f[4], null, new ArrayList<TransitStop>());
            line.setIcon(CityGuideServer.png(24, 24, Integer.parseInt(f[4].replace("#", ""), 16)));
            lines.put(line.objId, line);
        } else if ("tstop".equals(kind)) {
            // lineId stopId name localName lat lon
            lines.get(i(f[1])).stops.add(new TransitStop(i(f[2]), f[3], f[4], new Coordinate(d(f[5]), d(f[6]))));
        } else if ("tour".equals(kind)) {
            tours.put(i(f[1]), new Tour(i(f[1]), f[2], f[3], new ArrayList<TourStop>(), null));
        } else if ("stop".equals(kind)) {
            // tourId stopId title lat lon placeId overview level largeUrl smallUrl
            List<Media> media = new ArrayList<Media>();
            if (f[9].length() > 0) {
                Picture picture = new Picture();
                picture.objId = i(f[2]);
                picture.title = f[3];
                picture.fullsize = f[9];
                picture.thumbnail = f[10];
                media.add(new Media().setType(MediaType.PICTURE).setPicture(picture));
            }
            TourStop stop = new TourStop(i(f[2]), TourStopLevel.findByValue(i(f[8])), f[3], f[7],
                    new Coordinate(d(f[4]), d(f[5])), media);
            if (places.containsKey(i(f[6]))) {
                stop.setTaLocation(places.get(i(f[6])));
            }
            tours.get(i(f[1])).stops.add(stop);
        } else if ("idea".equals(kind)) {
            // id title overview photoUrl thumbnailUrl
            tripIdeas.put(i(f[1]), new TATripIdea(i(f[1]), f[2], f[3], f[4], f[5], new ArrayList<TATripIdeaSection>()));
        } else if ("section".equals(kind)) {
            // ideaId sectionId title overview placeIds as "id;id;..."
            List<Integer> ids = new ArrayList<Integer>();
            for (String id : f[5].split(";")) {
                ids.add(i(id));
            }
            tripIdeas.get(i(f[1])).sections.add(new TATripIdeaSection(i(f[2]), f[3], f[4], ids));
        } else if ("currency".equals(kind)) {
            // code symbol name rate
            currencies.add(new Currency(f[1], f[2], f[3], d(f[4])));
        } else if ("atm".equals(kind)) {
            // id name provider lat lon machines address features
            atms.add(new ATM(i(f[1]), f[2], f[3], new Address(f[7], configValue(cityId, "CITY_NAME"), "",
                    configValue(cityId, "PARENT_LOCATION"), new Coordinate(d(f[4]), d(f[5]))), i(f[6]), i(f[8])));
        } else if ("info".equals(kind)) {
            // categoryType title text
            CategoryType type = CategoryType.findByValue(i(f[1]));
            if (!information.containsKey(type)) {
                information.put(type, new InformationCategory(type).setSections(new ArrayList<InformationSection>()));
            }
            information.get(type).sections.add(new InformationSection(f[2], f[3]));
        } else if ("user".equals(kind)) {
            users.add(new String[] {f[1], f[2], f[3], f[4], f[5], f[6]});
        } else if ("client".equals(kind)) {
            clientIds.add(f[1]);
        }
    }

    private ConfigGroup config(int city, String group) {
        if (!configs.containsKey(city)) {
            configs.put(city, new ArrayList<ConfigGroup>());
        }
        for (ConfigGroup g : configs.get(city)) {
            if (g.name.equals(group)) {
                return g;
            }
        }
        ConfigGroup g = new ConfigGroup(group, new ArrayList<ConfigOption>());
        configs.get(city).add(g);
        return g;
    }

    String configValue(int city, String key) {
        if (configs.containsKey(city)) {
            for (ConfigGroup g : configs.get(city)) {
                for (ConfigOption o : g.options) {
                    if (o.key.equals(key)) {
                        return o.value;
                    }
                }
            }
        }
        return null;
    }

    static <T> List<T> list(Map<Integer, List<T>> map, int key) {
        if (!map.containsKey(key)) {
            map.put(key, new ArrayList<T>());
        }
        return map.get(key);
    }

    private static int i(String s) {
        return s.length() == 0 ? 0 : Integer.parseInt(s.trim());
    }

    private static double d(String s) {
        return Double.parseDouble(s.trim());
    }
}
