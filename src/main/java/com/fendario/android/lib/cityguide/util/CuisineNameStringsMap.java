/*
 * Turns cuisine names from data into display strings for the device's language. When the class
 * loads, a static initializer fills one shared map from normalized cuisine keys to Android string
 * resource ids, so every lookup sees the full table. Callers pass a raw name plus either a Context
 * or a Resources. The Context overload only hands its Resources to the other overload. That
 * overload normalizes the name into a key, resolves the mapped id through Resources, and falls
 * back to the raw name with an error log when no entry exists.
 */
package com.fendario.android.lib.cityguide.util;

import android.content.Context;
import android.content.res.Resources;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.common.utils.TALog;

import java.util.HashMap;
import java.util.Locale;

/**
 * Holds only static members, so callers reach the map and the two lookup methods through the class
 * name without creating an instance.
 */
public class CuisineNameStringsMap {
    /**
     * Keys are lower-case, with underscores in place of spaces and slashes, matching the key that
     * getLocalizedCuisine builds from its input. A key written any other way, such as with a
     * capital letter or a space, can never be reached through that method. The field is public and
     * mutable, so code outside this class can add or replace entries, and the later put for a key
     * wins.
     */
    public static final HashMap<String, Integer> CUISINE_NAME_STRINGS_MAP = new HashMap<String, Integer>();

    static {
        // Runs once when the class is initialized, before any caller can read the map. Order
        // matters only where a key repeats: HashMap.put keeps the last value, so each duplicated
        // key below ends with the id from its final put.
        CUISINE_NAME_STRINGS_MAP.put("american", R.string.cuisine_name_1);
        CUISINE_NAME_STRINGS_MAP.put("southwestern", R.string.cuisine_name_2);
        CUISINE_NAME_STRINGS_MAP.put("cajun_creole", R.string.cuisine_name_3);
        CUISINE_NAME_STRINGS_MAP.put("sushi", R.string.cuisine_name_4);
        CUISINE_NAME_STRINGS_MAP.put("afgan", R.string.cuisine_name_5);
        CUISINE_NAME_STRINGS_MAP.put("african", R.string.cuisine_name_6);
        CUISINE_NAME_STRINGS_MAP.put("argentinean", R.string.cuisine_name_7);
        CUISINE_NAME_STRINGS_MAP.put("armenian", R.string.cuisine_name_8);
        CUISINE_NAME_STRINGS_MAP.put("asian", R.string.cuisine_name_9);
        CUISINE_NAME_STRINGS_MAP.put("austrian", R.string.cuisine_name_10);
        CUISINE_NAME_STRINGS_MAP.put("bakery", R.string.cuisine_name_11);
        CUISINE_NAME_STRINGS_MAP.put("barbecue", R.string.cuisine_name_12);
        CUISINE_NAME_STRINGS_MAP.put("belgian", R.string.cuisine_name_13);
        CUISINE_NAME_STRINGS_MAP.put("brazilian", R.string.cuisine_name_14);
        CUISINE_NAME_STRINGS_MAP.put("burmese", R.string.cuisine_name_15);
        CUISINE_NAME_STRINGS_MAP.put("cambodian", R.string.cuisine_name_16);
        CUISINE_NAME_STRINGS_MAP.put("caribbean", R.string.cuisine_name_17);
        CUISINE_NAME_STRINGS_MAP.put("european", R.string.cuisine_name_18);
        CUISINE_NAME_STRINGS_MAP.put("chilean", R.string.cuisine_name_19);
        CUISINE_NAME_STRINGS_MAP.put("chinese", R.string.cuisine_name_20);
        CUISINE_NAME_STRINGS_MAP.put("coffee_shop", R.string.cuisine_name_21);
        CUISINE_NAME_STRINGS_MAP.put("dinner", R.string.cuisine_name_22);
        CUISINE_NAME_STRINGS_MAP.put("colombian", R.string.cuisine_name_23);
        CUISINE_NAME_STRINGS_MAP.put("cuban", R.string.cuisine_name_24);
        CUISINE_NAME_STRINGS_MAP.put("delicatessen", R.string.cuisine_name_25);
        CUISINE_NAME_STRINGS_MAP.put("dessert", R.string.cuisine_name_26);
        CUISINE_NAME_STRINGS_MAP.put("dim_sum", R.string.cuisine_name_27);
        CUISINE_NAME_STRINGS_MAP.put("english", R.string.cuisine_name_28);
        CUISINE_NAME_STRINGS_MAP.put("ethiopian", R.string.cuisine_name_29);
        CUISINE_NAME_STRINGS_MAP.put("filipino", R.string.cuisine_name_30);
        CUISINE_NAME_STRINGS_MAP.put("french", R.string.cuisine_name_31);
        CUISINE_NAME_STRINGS_MAP.put("german", R.string.cuisine_name_32);
        CUISINE_NAME_STRINGS_MAP.put("greek", R.string.cuisine_name_33);
        CUISINE_NAME_STRINGS_MAP.put("hamburgers", R.string.cuisine_name_34);
        CUISINE_NAME_STRINGS_MAP.put("hungarian", R.string.cuisine_name_35);
        CUISINE_NAME_STRINGS_MAP.put("indian", R.string.cuisine_name_36);
        CUISINE_NAME_STRINGS_MAP.put("indonesian", R.string.cuisine_name_37);
        CUISINE_NAME_STRINGS_MAP.put("irish", R.string.cuisine_name_38);
        CUISINE_NAME_STRINGS_MAP.put("italian", R.string.cuisine_name_39);
        CUISINE_NAME_STRINGS_MAP.put("jamaican", R.string.cuisine_name_40);
        CUISINE_NAME_STRINGS_MAP.put("japanese", R.string.cuisine_name_41);
        CUISINE_NAME_STRINGS_MAP.put("korean", R.string.cuisine_name_42);
        CUISINE_NAME_STRINGS_MAP.put("kosher", R.string.cuisine_name_43);
        CUISINE_NAME_STRINGS_MAP.put("latin", R.string.cuisine_name_44);
        CUISINE_NAME_STRINGS_MAP.put("lebanese", R.string.cuisine_name_45);
        CUISINE_NAME_STRINGS_MAP.put("malaysian", R.string.cuisine_name_46);
        CUISINE_NAME_STRINGS_MAP.put("mediterranean", R.string.cuisine_name_47);
        CUISINE_NAME_STRINGS_MAP.put("mexican", R.string.cuisine_name_48);
        CUISINE_NAME_STRINGS_MAP.put("middle_eastern", R.string.cuisine_name_49);
        CUISINE_NAME_STRINGS_MAP.put("moroccan", R.string.cuisine_name_50);
        CUISINE_NAME_STRINGS_MAP.put("pizza", R.string.cuisine_name_51);
        CUISINE_NAME_STRINGS_MAP.put("polish", R.string.cuisine_name_52);
        CUISINE_NAME_STRINGS_MAP.put("czech", R.string.cuisine_name_53);
        CUISINE_NAME_STRINGS_MAP.put("polynesian", R.string.cuisine_name_54);
        CUISINE_NAME_STRINGS_MAP.put("portuguese", R.string.cuisine_name_55);
        CUISINE_NAME_STRINGS_MAP.put("russian", R.string.cuisine_name_56);
        CUISINE_NAME_STRINGS_MAP.put("seafood", R.string.cuisine_name_57);
        CUISINE_NAME_STRINGS_MAP.put("south_american", R.string.cuisine_name_58);
        CUISINE_NAME_STRINGS_MAP.put("spanish", R.string.cuisine_name_59);
        // Second put for "spanish": it replaces cuisine_name_59 from the line above. Lookups of
        // "Spanish" therefore resolve to cuisine_name_59_50e, and cuisine_name_59 has no key left
        // in this map.
        CUISINE_NAME_STRINGS_MAP.put("spanish", R.string.cuisine_name_59_50e);
        CUISINE_NAME_STRINGS_MAP.put("steakhouse", R.string.cuisine_name_60);
        CUISINE_NAME_STRINGS_MAP.put("swedish", R.string.cuisine_name_61);
        CUISINE_NAME_STRINGS_MAP.put("swiss", R.string.cuisine_name_62);
        CUISINE_NAME_STRINGS_MAP.put("tapas", R.string.cuisine_name_63);
        CUISINE_NAME_STRINGS_MAP.put("thai", R.string.cuisine_name_64);
        CUISINE_NAME_STRINGS_MAP.put("tibetan", R.string.cuisine_name_65);
        CUISINE_NAME_STRINGS_MAP.put("turkish", R.string.cuisine_name_66);
        CUISINE_NAME_STRINGS_MAP.put("vegan", R.string.cuisine_name_67);
        CUISINE_NAME_STRINGS_MAP.put("vegetarian", R.string.cuisine_name_68);
        CUISINE_NAME_STRINGS_MAP.put("vietnamese", R.string.cuisine_name_69);
        CUISINE_NAME_STRINGS_MAP.put("australian", R.string.cuisine_name_70);
        CUISINE_NAME_STRINGS_MAP.put("bahamian", R.string.cuisine_name_71);
        CUISINE_NAME_STRINGS_MAP.put("costa_rican", R.string.cuisine_name_72);
        CUISINE_NAME_STRINGS_MAP.put("danish", R.string.cuisine_name_73);
        CUISINE_NAME_STRINGS_MAP.put("dutch", R.string.cuisine_name_74);
        CUISINE_NAME_STRINGS_MAP.put("ecuadorean", R.string.cuisine_name_75);
        CUISINE_NAME_STRINGS_MAP.put("guatemalan", R.string.cuisine_name_76);
        CUISINE_NAME_STRINGS_MAP.put("hawaiian", R.string.cuisine_name_77);
        CUISINE_NAME_STRINGS_MAP.put("hunan", R.string.cuisine_name_78);
        CUISINE_NAME_STRINGS_MAP.put("israeli", R.string.cuisine_name_81);
        CUISINE_NAME_STRINGS_MAP.put("native_american", R.string.cuisine_name_84);
        CUISINE_NAME_STRINGS_MAP.put("nepali", R.string.cuisine_name_85);
        CUISINE_NAME_STRINGS_MAP.put("nonya", R.string.cuisine_name_86);
        CUISINE_NAME_STRINGS_MAP.put("norwegian", R.string.cuisine_name_87);
        CUISINE_NAME_STRINGS_MAP.put("perivian", R.string.cuisine_name_88);
        CUISINE_NAME_STRINGS_MAP.put("philippine", R.string.cuisine_name_89);
        CUISINE_NAME_STRINGS_MAP.put("romanian", R.string.cuisine_name_91);
        CUISINE_NAME_STRINGS_MAP.put("scandinavian", R.string.cuisine_name_92);
        CUISINE_NAME_STRINGS_MAP.put("scottish", R.string.cuisine_name_93);
        CUISINE_NAME_STRINGS_MAP.put("shanghai", R.string.cuisine_name_94);
        CUISINE_NAME_STRINGS_MAP.put("szechuan", R.string.cuisine_name_95);
        CUISINE_NAME_STRINGS_MAP.put("taiwanese", R.string.cuisine_name_96);
        CUISINE_NAME_STRINGS_MAP.put("ukranian", R.string.cuisine_name_97);
        CUISINE_NAME_STRINGS_MAP.put("venezuelan", R.string.cuisine_name_98);
        CUISINE_NAME_STRINGS_MAP.put("eastern_european", R.string.cuisine_name_100);
        CUISINE_NAME_STRINGS_MAP.put("central_european", R.string.cuisine_name_101);
        CUISINE_NAME_STRINGS_MAP.put("continental", R.string.cuisine_name_102);
        CUISINE_NAME_STRINGS_MAP.put("contemporary", R.string.cuisine_name_103);
        CUISINE_NAME_STRINGS_MAP.put("eclictic", R.string.cuisine_name_104);
        CUISINE_NAME_STRINGS_MAP.put("international", R.string.cuisine_name_105);
        CUISINE_NAME_STRINGS_MAP.put("californian", R.string.cuisine_name_106);
        CUISINE_NAME_STRINGS_MAP.put("pacific_rim", R.string.cuisine_name_107);
        CUISINE_NAME_STRINGS_MAP.put("british", R.string.cuisine_name_109);
        CUISINE_NAME_STRINGS_MAP.put("healthy", R.string.cuisine_name_110);
        CUISINE_NAME_STRINGS_MAP.put("mongolian", R.string.cuisine_name_111);
        CUISINE_NAME_STRINGS_MAP.put("pakistani", R.string.cuisine_name_112);
        CUISINE_NAME_STRINGS_MAP.put("canadian", R.string.cuisine_name_114);
        CUISINE_NAME_STRINGS_MAP.put("persian", R.string.cuisine_name_115);
        CUISINE_NAME_STRINGS_MAP.put("fast_food", R.string.cuisine_name_116);
        CUISINE_NAME_STRINGS_MAP.put("albanian", R.string.cuisine_name_117);
        CUISINE_NAME_STRINGS_MAP.put("croatian", R.string.cuisine_name_118);
        CUISINE_NAME_STRINGS_MAP.put("egyptian", R.string.cuisine_name_119);
        CUISINE_NAME_STRINGS_MAP.put("salvadoran", R.string.cuisine_name_120);
        CUISINE_NAME_STRINGS_MAP.put("tunisian", R.string.cuisine_name_121);
        CUISINE_NAME_STRINGS_MAP.put("yugoslavian", R.string.cuisine_name_122);
        CUISINE_NAME_STRINGS_MAP.put("central_american", R.string.cuisine_name_123);
        CUISINE_NAME_STRINGS_MAP.put("ice_cream", R.string.cuisine_name_124);
        CUISINE_NAME_STRINGS_MAP.put("bagels", R.string.cuisine_name_125);
        CUISINE_NAME_STRINGS_MAP.put("bar", R.string.cuisine_name_126);
        CUISINE_NAME_STRINGS_MAP.put("brasserie", R.string.cuisine_name_127);
        CUISINE_NAME_STRINGS_MAP.put("cafe", R.string.cuisine_name_128);
        CUISINE_NAME_STRINGS_MAP.put("pub", R.string.cuisine_name_129);
        CUISINE_NAME_STRINGS_MAP.put("pizza_pasta", R.string.cuisine_name_130);
        CUISINE_NAME_STRINGS_MAP.put("bistro", R.string.cuisine_name_131);
        CUISINE_NAME_STRINGS_MAP.put("balti", R.string.cuisine_name_132);
        CUISINE_NAME_STRINGS_MAP.put("gastropub", R.string.cuisine_name_133);
        CUISINE_NAME_STRINGS_MAP.put("new_zealand", R.string.cuisine_name_134);
        CUISINE_NAME_STRINGS_MAP.put("pasta", R.string.cuisine_name_135);
        CUISINE_NAME_STRINGS_MAP.put("grill", R.string.cuisine_name_136);
        CUISINE_NAME_STRINGS_MAP.put("fusion", R.string.cuisine_name_137);
        CUISINE_NAME_STRINGS_MAP.put("organic", R.string.cuisine_name_138);
        CUISINE_NAME_STRINGS_MAP.put("noodle", R.string.cuisine_name_139);
        CUISINE_NAME_STRINGS_MAP.put("wine_bar", R.string.cuisine_name_140);
        CUISINE_NAME_STRINGS_MAP.put("tea_room", R.string.cuisine_name_141);
        CUISINE_NAME_STRINGS_MAP.put("winery", R.string.cuisine_name_142);
        CUISINE_NAME_STRINGS_MAP.put("welsh", R.string.cuisine_name_143);
        CUISINE_NAME_STRINGS_MAP.put("bangladeshi", R.string.cuisine_name_144);
        CUISINE_NAME_STRINGS_MAP.put("slovenian", R.string.cuisine_name_145);
        CUISINE_NAME_STRINGS_MAP.put("singaporean", R.string.cuisine_name_146_8c9);
        CUISINE_NAME_STRINGS_MAP.put("fondue", R.string.cuisine_name_147);
        CUISINE_NAME_STRINGS_MAP.put("sri_lankan", R.string.cuisine_name_148);
        CUISINE_NAME_STRINGS_MAP.put("brew_pub", R.string.cuisine_name_149);
        CUISINE_NAME_STRINGS_MAP.put("latvian", R.string.cuisine_name_150);
        CUISINE_NAME_STRINGS_MAP.put("basque", R.string.cuisine_name_151);
        CUISINE_NAME_STRINGS_MAP.put("creperie", R.string.cuisine_name_152);
        CUISINE_NAME_STRINGS_MAP.put("oyster_bar", R.string.cuisine_name_153);
        CUISINE_NAME_STRINGS_MAP.put("asian_fusion", R.string.cuisine_name_154);
        // Both "afgan" (above) and "afghan" are kept as separate keys with different ids, so input
        // spelled either way finds an entry.
        CUISINE_NAME_STRINGS_MAP.put("afghan", R.string.cuisine_name_155);
        CUISINE_NAME_STRINGS_MAP.put("fish_chips", R.string.cuisine_name_156);
        CUISINE_NAME_STRINGS_MAP.put("hot_dogs", R.string.cuisine_name_157);
        CUISINE_NAME_STRINGS_MAP.put("puerto_rican", R.string.cuisine_name_158);
        CUISINE_NAME_STRINGS_MAP.put("soups", R.string.cuisine_name_159);
        CUISINE_NAME_STRINGS_MAP.put("pan_asian", R.string.cuisine_name_160);
        CUISINE_NAME_STRINGS_MAP.put("noodle_shop", R.string.cuisine_name_161);
        CUISINE_NAME_STRINGS_MAP.put("chowder", R.string.cuisine_name_162);
        CUISINE_NAME_STRINGS_MAP.put("donuts", R.string.cuisine_name_163);
        CUISINE_NAME_STRINGS_MAP.put("family_fare", R.string.cuisine_name_164);
        CUISINE_NAME_STRINGS_MAP.put("holal", R.string.cuisine_name_165);
        CUISINE_NAME_STRINGS_MAP.put("chicken_wings", R.string.cuisine_name_168);
        CUISINE_NAME_STRINGS_MAP.put("sandwiches", R.string.cuisine_name_169);

        //CHINESE SUBCATEGORIES
        CUISINE_NAME_STRINGS_MAP.put("anhui", R.string.cuisine_name_170);
        // Several subcategories appear under two keys, a bare region name and a "chinese_"
        // prefixed one, each mapped to its own resource id, so input in either form resolves.
        CUISINE_NAME_STRINGS_MAP.put("chinese_anhui", R.string.cuisine_name_170_ffffea9c);
        CUISINE_NAME_STRINGS_MAP.put("beijing_specialities", R.string.cuisine_name_171);
        CUISINE_NAME_STRINGS_MAP.put("chinese_beijing_specialities", R.string.cuisine_name_171_ffffea9c);
        CUISINE_NAME_STRINGS_MAP.put("cantonese", R.string.cuisine_name_172);
        CUISINE_NAME_STRINGS_MAP.put("chinese_cantonese", R.string.cuisine_name_172_ffffea9c);
        CUISINE_NAME_STRINGS_MAP.put("fujian", R.string.cuisine_name_173);
        CUISINE_NAME_STRINGS_MAP.put("chinese_fujian", R.string.cuisine_name_173_ffffea9c);
        CUISINE_NAME_STRINGS_MAP.put("guangxi", R.string.cuisine_name_174);
        CUISINE_NAME_STRINGS_MAP.put("chinese_guangxi", R.string.cuisine_name_174_ffffe8fd);
        // Replaces the id stored for "chinese_guangxi" on the line above, so that key resolves to
        // cuisine_name_174_ffffea9c_ffffe8fd and cuisine_name_174_ffffe8fd is not reachable from
        // this map.
        CUISINE_NAME_STRINGS_MAP.put("chinese_guangxi", R.string.cuisine_name_174_ffffea9c_ffffe8fd);
        CUISINE_NAME_STRINGS_MAP.put("guizhou", R.string.cuisine_name_175);
        CUISINE_NAME_STRINGS_MAP.put("chinese_guizhou", R.string.cuisine_name_176);
        // This put replaces the value stored for "chinese_guizhou" on the line above, so
        // "chinese_guizhou" resolves to cuisine_name_175_ffffea9c_ffffe8fd and only "hong_kong"
        // keeps cuisine_name_176.
        CUISINE_NAME_STRINGS_MAP.put("chinese_guizhou", R.string.cuisine_name_175_ffffea9c_ffffe8fd);
        // The prefixed form for this entry is "chinese_hk", not "chinese_hong_kong". Input such as
        // "Chinese Hong Kong" therefore normalizes to a key with no entry and is returned
        // unchanged.
        CUISINE_NAME_STRINGS_MAP.put("hong_kong", R.string.cuisine_name_176);
        CUISINE_NAME_STRINGS_MAP.put("chinese_hk", R.string.cuisine_name_176_ffffe8fd);
        CUISINE_NAME_STRINGS_MAP.put("hangzhou", R.string.cuisine_name_177);
        CUISINE_NAME_STRINGS_MAP.put("chinese_hangzhou", R.string.cuisine_name_177_ffffe8fd);
        CUISINE_NAME_STRINGS_MAP.put("henan", R.string.cuisine_name_178);
        CUISINE_NAME_STRINGS_MAP.put("chinese_henan", R.string.cuisine_name_178_ffffe8fd);
        // From here on, each subcategory has a single key. A prefixed form such as "chinese_hubei"
        // finds no entry, while "chinese_hotpot" is itself the prefixed key.
        CUISINE_NAME_STRINGS_MAP.put("chinese_hotpot", R.string.cuisine_name_179);
        CUISINE_NAME_STRINGS_MAP.put("hubei", R.string.cuisine_name_180);
        CUISINE_NAME_STRINGS_MAP.put("imperial_chinese", R.string.cuisine_name_181);
        CUISINE_NAME_STRINGS_MAP.put("jiangsu", R.string.cuisine_name_182);
        CUISINE_NAME_STRINGS_MAP.put("jiangxi", R.string.cuisine_name_183);
        CUISINE_NAME_STRINGS_MAP.put("minority_chinese", R.string.cuisine_name_184);
        CUISINE_NAME_STRINGS_MAP.put("northeastern_chinese", R.string.cuisine_name_185);
        CUISINE_NAME_STRINGS_MAP.put("northwestern_chinese", R.string.cuisine_name_186);
        CUISINE_NAME_STRINGS_MAP.put("shandona", R.string.cuisine_name_187);
        CUISINE_NAME_STRINGS_MAP.put("xinjiang", R.string.cuisine_name_188);
        CUISINE_NAME_STRINGS_MAP.put("yunnan", R.string.cuisine_name_189);
        CUISINE_NAME_STRINGS_MAP.put("zhejiang", R.string.cuisine_name_190);
    }

    /**
     * @param context
     * @return By default if we are not successful in getting the corresponding string we just return
     * the cuisine string
     */
    public static String getLocalizedCuisine(String cuisine, Context context) {
        // Only the Context's Resources are used, so this overload returns exactly what the
        // Resources overload returns. A null context fails here with a NullPointerException before
        // any lookup.
        return getLocalizedCuisine(cuisine, context.getResources());
    }

    /**
     * Maps a cuisine name to its localized string using the given Resources, or returns the input
     * as is. The text follows the Resources' current configuration, so the same input can give
     * different text after a language change.
     */
    public static String getLocalizedCuisine(String cuisine, Resources resources) {
        String cuisine_key = cuisine.toLowerCase(Locale.US).replace(" ", "_").replace("/", "_");
        // Checked before use because the map holds Integer objects while getString takes an int.
        // Passing a missing entry straight through would unbox null and throw a
        // NullPointerException.
        if (CUISINE_NAME_STRINGS_MAP.get(cuisine_key) != null) {
            // Overwrites the parameter with the localized text, so the single return below serves
            // both branches. getString throws Resources.NotFoundException if the mapped id has no
            // string in the given resources.
            cuisine = resources.getString(CUISINE_NAME_STRINGS_MAP.get(cuisine_key));
        } else {
            // A missing key is logged with the original, un-normalized input. The method carries
            // on rather than failing, so unknown cuisines still show their raw name.
            TALog.e("Localization not found for cuisine: " + cuisine);
        }
        // Returns either the localized string or, when no entry matched, the input exactly as
        // given, including its original case and spaces, never the normalized key.
        return cuisine;
    }
}
