/*
 * Turns attraction type and category names into display strings in the device language. If no
 * translation is registered, it falls back to the name as given. A static map, filled once when
 * the class is initialized, links normalized keys to string resource ids. Callers pass a raw name
 * with either a Context or a Resources; the Context overload only fetches its Resources and
 * delegates. The Resources overload normalizes the name into a key and looks it up in the shared
 * map. It then either resolves the id through Resources.getString, or passes the miss to TALog.e
 * and returns the input unchanged.
 */
package com.fendario.android.lib.cityguide.util;

import android.content.Context;
import android.content.res.Resources;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.common.utils.TALog;

import java.util.HashMap;
import java.util.Locale;

/**
 * Maps normalized attraction type and category keys to string resource ids, so the displayed name
 * follows the device language. Keys must already be in the form produced by
 * getLocalizedAttraction: lower case, with one underscore in place of each run of spaces, slashes
 * and ampersands.
 */
public class AttractionTypeStringsMap {
    /**
     * Both overloads and every caller share this one map. Keys are lower-case with single
     * underscores, and values are int ids from the generated R class, boxed as Integer. The map is
     * public and mutable, so a put from other code changes the result of every later lookup. A key
     * added in any other form, for example with capitals or a space, can never match, because
     * lookups always use the normalized key.
     */
    public static final HashMap<String, Integer> ATTRACTION_TYPE_STRINGS_MAP = new HashMap<String, Integer>();
    static {
        // Each key must be exactly what the normalization in getLocalizedAttraction produces for
        // the raw name it should match, spelling included. A key that differs by one letter from
        // the normalized incoming text is never found, and the raw name is shown instead. For
        // example, the raw name "Art Galleries" normalizes to "art_galleries" and hits this entry.
        ATTRACTION_TYPE_STRINGS_MAP.put("art_galleries", R.string.attractionType2_name_1);
        ATTRACTION_TYPE_STRINGS_MAP.put("ancient_ruins", R.string.attractionType2_name_2);
        ATTRACTION_TYPE_STRINGS_MAP.put("architectural_buildings", R.string.attractionType2_name_3);
        ATTRACTION_TYPE_STRINGS_MAP.put("battlefields", R.string.attractionType2_name_4);
        ATTRACTION_TYPE_STRINGS_MAP.put("bridges", R.string.attractionType2_name_5);
        ATTRACTION_TYPE_STRINGS_MAP.put("castles", R.string.attractionType2_name_6);
        ATTRACTION_TYPE_STRINGS_MAP.put("cemeteries", R.string.attractionType2_name_7);
        ATTRACTION_TYPE_STRINGS_MAP.put("civic_centers", R.string.attractionType2_name_8);
        ATTRACTION_TYPE_STRINGS_MAP.put("convention_centers", R.string.attractionType2_name_9);
        ATTRACTION_TYPE_STRINGS_MAP.put("religious_sites", R.string.attractionType2_name_10);
        ATTRACTION_TYPE_STRINGS_MAP.put("dams", R.string.attractionType2_name_11);
        ATTRACTION_TYPE_STRINGS_MAP.put("educational_sites", R.string.attractionType2_name_12);
        ATTRACTION_TYPE_STRINGS_MAP.put("fountains", R.string.attractionType2_name_13);
        ATTRACTION_TYPE_STRINGS_MAP.put("ghost_towns", R.string.attractionType2_name_14);
        ATTRACTION_TYPE_STRINGS_MAP.put("government_buildings", R.string.attractionType2_name_15);
        ATTRACTION_TYPE_STRINGS_MAP.put("historic_sites", R.string.attractionType2_name_17);
        ATTRACTION_TYPE_STRINGS_MAP.put("historic_walking_areas", R.string.attractionType2_name_19);
        ATTRACTION_TYPE_STRINGS_MAP.put("islands", R.string.attractionType2_name_20);
        ATTRACTION_TYPE_STRINGS_MAP.put("libraries", R.string.attractionType2_name_21);
        ATTRACTION_TYPE_STRINGS_MAP.put("lighthouses", R.string.attractionType2_name_22);
        // Where the source name has an ampersand or slash between words, the key has a single
        // underscore. Traced: "Military Bases & Facilities" is lower-cased to "military bases &
        // facilities". The space step gives "military_bases_&_facilities", the ampersand step
        // gives "military_bases___facilities", and collapsing the run gives this key.
        ATTRACTION_TYPE_STRINGS_MAP.put("military_bases_facilities", R.string.attractionType2_name_23);
        ATTRACTION_TYPE_STRINGS_MAP.put("mysterious_sites", R.string.attractionType2_name_24);
        ATTRACTION_TYPE_STRINGS_MAP.put("missions", R.string.attractionType2_name_25);
        ATTRACTION_TYPE_STRINGS_MAP.put("monuments_statues", R.string.attractionType2_name_26);
        ATTRACTION_TYPE_STRINGS_MAP.put("museums", R.string.attractionType2_name_27);
        ATTRACTION_TYPE_STRINGS_MAP.put("art_museums", R.string.attractionType2_name_28);
        ATTRACTION_TYPE_STRINGS_MAP.put("childerns_museums", R.string.attractionType2_name_29);
        ATTRACTION_TYPE_STRINGS_MAP.put("history_museums", R.string.attractionType2_name_30);
        ATTRACTION_TYPE_STRINGS_MAP.put("military_museums", R.string.attractionType2_name_32);
        ATTRACTION_TYPE_STRINGS_MAP.put("natural_history_museums", R.string.attractionType2_name_33);
        ATTRACTION_TYPE_STRINGS_MAP.put("neighborhoods", R.string.attractionType2_name_34);
        ATTRACTION_TYPE_STRINGS_MAP.put("science_museums", R.string.attractionType2_name_35);
        ATTRACTION_TYPE_STRINGS_MAP.put("observation_decks_towers", R.string.attractionType2_name_39);
        ATTRACTION_TYPE_STRINGS_MAP.put("observarories_planetariums", R.string.attractionType2_name_40);
        ATTRACTION_TYPE_STRINGS_MAP.put("playgrounds", R.string.attractionType2_name_45);
        ATTRACTION_TYPE_STRINGS_MAP.put("reservations", R.string.attractionType2_name_46);
        ATTRACTION_TYPE_STRINGS_MAP.put("resort_communities", R.string.attractionType2_name_47);
        ATTRACTION_TYPE_STRINGS_MAP.put("tourist_visitor_centers", R.string.attractionType2_name_48);
        ATTRACTION_TYPE_STRINGS_MAP.put("trams", R.string.attractionType2_name_49);
        ATTRACTION_TYPE_STRINGS_MAP.put("wharfs_piers_boardwalks", R.string.attractionType2_name_51);
        ATTRACTION_TYPE_STRINGS_MAP.put("beaches", R.string.attractionType2_name_52);
        ATTRACTION_TYPE_STRINGS_MAP.put("canyons", R.string.attractionType2_name_53);
        ATTRACTION_TYPE_STRINGS_MAP.put("caverns_caves", R.string.attractionType2_name_54);
        ATTRACTION_TYPE_STRINGS_MAP.put("deserts", R.string.attractionType2_name_55);
        ATTRACTION_TYPE_STRINGS_MAP.put("ferries_boats", R.string.attractionType2_name_56);
        ATTRACTION_TYPE_STRINGS_MAP.put("forests", R.string.attractionType2_name_57);
        ATTRACTION_TYPE_STRINGS_MAP.put("gardens", R.string.attractionType2_name_58);
        ATTRACTION_TYPE_STRINGS_MAP.put("geologic_formations", R.string.attractionType2_name_59);
        ATTRACTION_TYPE_STRINGS_MAP.put("golf_courses", R.string.attractionType2_name_60);
        ATTRACTION_TYPE_STRINGS_MAP.put("hot_springs_geysers", R.string.attractionType2_name_61);
        ATTRACTION_TYPE_STRINGS_MAP.put("horseback_riding_stables", R.string.attractionType2_name_62);
        ATTRACTION_TYPE_STRINGS_MAP.put("jogging_paths_tracks", R.string.attractionType2_name_63);
        ATTRACTION_TYPE_STRINGS_MAP.put("marinas", R.string.attractionType2_name_64);
        ATTRACTION_TYPE_STRINGS_MAP.put("mountains", R.string.attractionType2_name_66);
        ATTRACTION_TYPE_STRINGS_MAP.put("national_parks", R.string.attractionType2_name_67);
        ATTRACTION_TYPE_STRINGS_MAP.put("nature_wildlife_areas", R.string.attractionType2_name_68);
        ATTRACTION_TYPE_STRINGS_MAP.put("parks", R.string.attractionType2_name_70);
        ATTRACTION_TYPE_STRINGS_MAP.put("scenic_drives", R.string.attractionType2_name_74);
        ATTRACTION_TYPE_STRINGS_MAP.put("scenic_railroads", R.string.attractionType2_name_75);
        ATTRACTION_TYPE_STRINGS_MAP.put("scenic_historic_walking_areas", R.string.attractionType2_name_76);
        ATTRACTION_TYPE_STRINGS_MAP.put("ski_snowboard_areas", R.string.attractionType2_name_77);
        ATTRACTION_TYPE_STRINGS_MAP.put("cross_country_ski_areas", R.string.attractionType2_name_78);
        ATTRACTION_TYPE_STRINGS_MAP.put("state_parks", R.string.attractionType2_name_81);
        ATTRACTION_TYPE_STRINGS_MAP.put("biking_trails", R.string.attractionType2_name_83);
        ATTRACTION_TYPE_STRINGS_MAP.put("equestrian_trails", R.string.attractionType2_name_86);
        ATTRACTION_TYPE_STRINGS_MAP.put("hiking_trails", R.string.attractionType2_name_87);
        ATTRACTION_TYPE_STRINGS_MAP.put("motorcycle_trails", R.string.attractionType2_name_88);
        // The normalization does not replace hyphens. A raw name spelled "Off-Road" keeps its
        // hyphen, normalizes to a key starting "off-road_" and misses this entry. Only a raw name
        // whose words are separated by spaces, slashes or ampersands reaches it.
        ATTRACTION_TYPE_STRINGS_MAP.put("off_road_all_terrain_vehicle_trails", R.string.attractionType2_name_90);
        ATTRACTION_TYPE_STRINGS_MAP.put("ships", R.string.attractionType2_name_91);
        ATTRACTION_TYPE_STRINGS_MAP.put("trails", R.string.attractionType2_name_92);
        ATTRACTION_TYPE_STRINGS_MAP.put("valleys", R.string.attractionType2_name_93);
        ATTRACTION_TYPE_STRINGS_MAP.put("volcanos", R.string.attractionType2_name_94);
        ATTRACTION_TYPE_STRINGS_MAP.put("waterfalls", R.string.attractionType2_name_95);
        ATTRACTION_TYPE_STRINGS_MAP.put("movie_theaters", R.string.attractionType2_name_97);
        ATTRACTION_TYPE_STRINGS_MAP.put("amusements", R.string.attractionType2_name_98);
        ATTRACTION_TYPE_STRINGS_MAP.put("bar_clubs", R.string.attractionType2_name_99);
        ATTRACTION_TYPE_STRINGS_MAP.put("blues_bars", R.string.attractionType2_name_100);
        ATTRACTION_TYPE_STRINGS_MAP.put("cigar_bars", R.string.attractionType2_name_101);
        ATTRACTION_TYPE_STRINGS_MAP.put("country_western_bars", R.string.attractionType2_name_102);
        ATTRACTION_TYPE_STRINGS_MAP.put("gay_bars", R.string.attractionType2_name_103);
        ATTRACTION_TYPE_STRINGS_MAP.put("jazz_bars", R.string.attractionType2_name_104);
        ATTRACTION_TYPE_STRINGS_MAP.put("karaoke_bars", R.string.attractionType2_name_105);
        ATTRACTION_TYPE_STRINGS_MAP.put("piano_bar", R.string.attractionType2_name_106);
        ATTRACTION_TYPE_STRINGS_MAP.put("casinos", R.string.attractionType2_name_107);
        ATTRACTION_TYPE_STRINGS_MAP.put("comedy_clubs", R.string.attractionType2_name_108);
        ATTRACTION_TYPE_STRINGS_MAP.put("dance_club_discos", R.string.attractionType2_name_109);
        ATTRACTION_TYPE_STRINGS_MAP.put("game_entertainment_centers", R.string.attractionType2_name_110);
        // This key is put again in the category block below. HashMap.put replaces the value of a
        // key that is already present, so once the static block finishes, "performances" resolves
        // to the category id stored later rather than this one.
        ATTRACTION_TYPE_STRINGS_MAP.put("performances", R.string.attractionType2_name_111);
        ATTRACTION_TYPE_STRINGS_MAP.put("ballets", R.string.attractionType2_name_112);
        ATTRACTION_TYPE_STRINGS_MAP.put("concerts", R.string.attractionType2_name_113);
        ATTRACTION_TYPE_STRINGS_MAP.put("operas", R.string.attractionType2_name_114);
        ATTRACTION_TYPE_STRINGS_MAP.put("symphonies", R.string.attractionType2_name_115);
        ATTRACTION_TYPE_STRINGS_MAP.put("theaters", R.string.attractionType2_name_116);
        ATTRACTION_TYPE_STRINGS_MAP.put("dinner_theatres", R.string.attractionType2_name_117);
        ATTRACTION_TYPE_STRINGS_MAP.put("water_parks", R.string.attractionType2_name_118);
        ATTRACTION_TYPE_STRINGS_MAP.put("aquariums", R.string.attractionType2_name_119);
        ATTRACTION_TYPE_STRINGS_MAP.put("arenas_stadiums_fields", R.string.attractionType2_name_120);
        ATTRACTION_TYPE_STRINGS_MAP.put("dog_tracks", R.string.attractionType2_name_121);
        ATTRACTION_TYPE_STRINGS_MAP.put("farms", R.string.attractionType2_name_122);
        ATTRACTION_TYPE_STRINGS_MAP.put("horse_tracks", R.string.attractionType2_name_123);
        ATTRACTION_TYPE_STRINGS_MAP.put("mines", R.string.attractionType2_name_124);
        ATTRACTION_TYPE_STRINGS_MAP.put("race_car_tracks", R.string.attractionType2_name_125);
        ATTRACTION_TYPE_STRINGS_MAP.put("ranches", R.string.attractionType2_name_126);
        ATTRACTION_TYPE_STRINGS_MAP.put("spas", R.string.attractionType2_name_127);
        ATTRACTION_TYPE_STRINGS_MAP.put("bowling_alleys", R.string.attractionType2_name_128);
        ATTRACTION_TYPE_STRINGS_MAP.put("health_clubs", R.string.attractionType2_name_129);
        ATTRACTION_TYPE_STRINGS_MAP.put("sports_camps_clinics", R.string.attractionType2_name_130);
        ATTRACTION_TYPE_STRINGS_MAP.put("sports_complexes", R.string.attractionType2_name_131);
        ATTRACTION_TYPE_STRINGS_MAP.put("wineries", R.string.attractionType2_name_132);
        ATTRACTION_TYPE_STRINGS_MAP.put("breweries", R.string.attractionType2_name_133);
        ATTRACTION_TYPE_STRINGS_MAP.put("zoos", R.string.attractionType2_name_134);
        ATTRACTION_TYPE_STRINGS_MAP.put("disney", R.string.attractionType2_name_135);
        ATTRACTION_TYPE_STRINGS_MAP.put("shops", R.string.attractionType2_name_136);
        ATTRACTION_TYPE_STRINGS_MAP.put("antique_shops", R.string.attractionType2_name_137);
        ATTRACTION_TYPE_STRINGS_MAP.put("departments_stores", R.string.attractionType2_name_138);
        ATTRACTION_TYPE_STRINGS_MAP.put("tours", R.string.attractionType2_name_139);
        ATTRACTION_TYPE_STRINGS_MAP.put("factory_outlets", R.string.attractionType2_name_140);
        ATTRACTION_TYPE_STRINGS_MAP.put("factory_tours", R.string.attractionType2_name_141);
        ATTRACTION_TYPE_STRINGS_MAP.put("flea_street_markets", R.string.attractionType2_name_142);
        ATTRACTION_TYPE_STRINGS_MAP.put("malls", R.string.attractionType2_name_143);
        ATTRACTION_TYPE_STRINGS_MAP.put("specialty_shops", R.string.attractionType2_name_144);
        ATTRACTION_TYPE_STRINGS_MAP.put("other", R.string.attractionType2_name_145);

        // These keys share the map with the entries above. The map holds one value per key, so
        // adding a key that already exists above replaces its id instead of adding a second entry,
        // and the map's size does not grow.
        ATTRACTION_TYPE_STRINGS_MAP.put("speciality_museums", R.string.attractionType2_name_161);
        ATTRACTION_TYPE_STRINGS_MAP.put("bodies_of_water", R.string.attractionType2_name_162);
        ATTRACTION_TYPE_STRINGS_MAP.put("landmarks", R.string.attractionType2_name_163);
        ATTRACTION_TYPE_STRINGS_MAP.put("reefs", R.string.attractionType2_name_164);
        ATTRACTION_TYPE_STRINGS_MAP.put("lookouts", R.string.attractionType2_name_166);
        ATTRACTION_TYPE_STRINGS_MAP.put("boat_tours", R.string.attractionType2_name_167);
        ATTRACTION_TYPE_STRINGS_MAP.put("public_transportation_systems", R.string.attractionType2_name_168);
        ATTRACTION_TYPE_STRINGS_MAP.put("coffeehouses", R.string.attractionType2_name_170);
        ATTRACTION_TYPE_STRINGS_MAP.put("onsen_resorts", R.string.attractionType2_name_172);
        ATTRACTION_TYPE_STRINGS_MAP.put("bus_tours", R.string.attractionType2_name_174);
        ATTRACTION_TYPE_STRINGS_MAP.put("churches_cathedrals", R.string.attractionType2_name_175);
        ATTRACTION_TYPE_STRINGS_MAP.put("distilleries", R.string.attractionType2_name_176);
        ATTRACTION_TYPE_STRINGS_MAP.put("segway_tours", R.string.attractionType2_name_178);
        ATTRACTION_TYPE_STRINGS_MAP.put("surf_camps", R.string.attractionType2_name_179);
        ATTRACTION_TYPE_STRINGS_MAP.put("transportation", R.string.attractionType2_name_182);
        ATTRACTION_TYPE_STRINGS_MAP.put("walking_tours", R.string.attractionType2_name_183);
        ATTRACTION_TYPE_STRINGS_MAP.put("water_sports", R.string.attractionType2_name_184);
        ATTRACTION_TYPE_STRINGS_MAP.put("classes", R.string.attractionType2_name_185);

        // Attraction categories
        ATTRACTION_TYPE_STRINGS_MAP.put("performances", R.string.attractionCategory3_name_43);
        // Category names use the same map and the same normalization as types. For example, a raw
        // category "Zoos & Aquariums" becomes "zoos_&_aquariums", then "zoos___aquariums", then
        // "zoos_aquariums". A type and a category with the same normalized text share one slot, so
        // only one id can serve both.
        ATTRACTION_TYPE_STRINGS_MAP.put("outdoors", R.string.attractionCategory3_name_45);
        ATTRACTION_TYPE_STRINGS_MAP.put("cultural", R.string.attractionCategory3_name_50);
        // Value ids need not follow the attractionType2 or attractionCategory3 naming. The lookup
        // only needs an int id that Resources.getString can resolve.
        ATTRACTION_TYPE_STRINGS_MAP.put("sightseeing_tours", R.string.TOPCONCEPT_sightseeing_tour);
        ATTRACTION_TYPE_STRINGS_MAP.put("activities", R.string.attractionCategory3_name_lowercase_25);
        ATTRACTION_TYPE_STRINGS_MAP.put("shopping", R.string.prodp13n_war_shopping_341);
        ATTRACTION_TYPE_STRINGS_MAP.put("bars", R.string.attractionCategory3_name_27);
        ATTRACTION_TYPE_STRINGS_MAP.put("nightlife", R.string.Mobile_CGEm3_ffffe1ad);
        ATTRACTION_TYPE_STRINGS_MAP.put("wellness_spas", R.string.attractionCategory3_name_40);
        ATTRACTION_TYPE_STRINGS_MAP.put("sports", R.string.attractionCategory3_name_44);
        ATTRACTION_TYPE_STRINGS_MAP.put("adventure", R.string.attractionCategory3_name_lowercase_38);
        ATTRACTION_TYPE_STRINGS_MAP.put("zoos_aquariums", R.string.attractionCategory3_name_48);
        ATTRACTION_TYPE_STRINGS_MAP.put("food_drink", R.string.TOPCONCEPT_food_drink);
        ATTRACTION_TYPE_STRINGS_MAP.put("gear_rentals", R.string.attractionCategory3_name_lowercase_39);
    }

    /**
     * Use this overload when holding a Context. It asks the Context for its Resources on each call
     * and returns whatever the Resources overload returns, so both share the same normalization,
     * map and fallback. The Context must be non-null, because getResources is called on it
     * directly.
     */
    public static String getLocalizedAttraction(String attractionTypeName, Context context) {
        return getLocalizedAttraction(attractionTypeName, context.getResources());
    }

    /**
     * The result is either the localized string for the normalized key, or the input exactly as
     * passed, with its original case and spacing. A null name throws NullPointerException at
     * toLowerCase before any lookup. Only spaces, slashes and ampersands become underscores;
     * hyphens, apostrophes and tabs stay in the key. A leading space becomes a leading underscore,
     * so " Parks" becomes "_parks" and misses the "parks" entry.
     */
    public static String getLocalizedAttraction(String attractionTypeName, Resources resources) {
        // Locale.US keeps the lower-casing the same on every device. This matters because some
        // locales lower-case letters such as 'I' to different characters, and the keys here are
        // ASCII. Worked examples: "Art Galleries" becomes "art_galleries". "Caverns/Caves" becomes
        // "caverns_caves". "Bars / Clubs" becomes "bars_/_clubs" after the space step, then
        // "bars___clubs" after the slash step, and "Food & Drink" becomes "food___drink" after the
        // ampersand step. Each run of underscores then becomes one: "bars_clubs", "food_drink".
        String attractionKey = attractionTypeName.toLowerCase(Locale.US)
                                        .replace(" ", "_")
                                        .replace("/", "_")
                                        .replace("&", "_")
                                        .replaceAll("_+", "_");

        // A null from get means the key is absent, because every value the static block stores is
        // a non-null id. When the key is found, the stored Integer is unboxed to an int when it is
        // handed to getString.
        if (ATTRACTION_TYPE_STRINGS_MAP.get(attractionKey) != null) {
            // getString returns the text for the locale of the current resource configuration. The
            // parameter is overwritten so that the single return below serves both branches. For
            // example, "Caverns/Caves" gives the key "caverns_caves", which resolves through
            // attractionType2_name_54.
            attractionTypeName = resources.getString(ATTRACTION_TYPE_STRINGS_MAP.get(attractionKey));
        } else {
            // On a miss, the message carries the raw, unnormalized name, which shows what the
            // caller passed rather than the computed key. Nothing is thrown, and the name is left
            // exactly as given.
            TALog.e("Localization not found for attraction: " + attractionTypeName);
        }
        // The result does not tell callers whether a translation was found. A miss returns the
        // input text itself, which can look like an ordinary label in the interface.
        return attractionTypeName;
    }
}
