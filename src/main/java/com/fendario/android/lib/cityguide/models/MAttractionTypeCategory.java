/*
 * Maps rows of AttractionTypeCategories and ties stored attraction types to the category lists
 * sent by the server. The constructor and getAttractionCategoryIdFromAllCategories both go through
 * findCategory, which matches an attraction type to a server category by name, ignoring case; the
 * constructor copies that category's id and name, while the static method picks the matching
 * type's own server id from it. saveIfNotExist stores a category only when its id is not yet
 * present.
 */
package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.fendario.android.lib.cityguide.services.thrift.gen.TAAttractionCategory;
import com.fendario.android.lib.cityguide.services.thrift.gen.TAAttractionType;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of attraction types such as "Nightlife", "Shopping" or "Tours", in
 * "AttractionTypeCategories".
 */
@DatabaseTable(tableName = "AttractionTypeCategories")
public class MAttractionTypeCategory extends Model<MAttractionTypeCategory, Integer> {
    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true)
    public int attractionTypeCategoryId;
    @DatabaseField
    public String name;

    /**
     * The no-argument constructor is the one ORMLite uses when it builds objects from rows.
     */
    public MAttractionTypeCategory() {
    }

    /**
     * The category that lists the type's name; id 0 when none does.
     */
    public MAttractionTypeCategory(MAttractionType attractionType, List<TAAttractionCategory> allCategories) {
        TAAttractionCategory category = findCategory(attractionType, allCategories);
        // With no matching category the id stays 0 and the name null.
        if (category != null) {
            attractionTypeCategoryId = category.objId;
            name = category.name;
        }
    }

    public void saveIfNotExist() {
        // An existing row is left untouched, so a stored name is not updated.
        if (getById(MAttractionTypeCategory.class, attractionTypeCategoryId) == null) {
            save();
        }
    }

    /**
     * The server id of the attraction type, looked up by name in the categories; 0 when unknown.
     */
    public static int getAttractionCategoryIdFromAllCategories(MAttractionType attractionType,
            List<TAAttractionCategory> allCategories) {
        TAAttractionCategory category = findCategory(attractionType, allCategories);
        if (category != null) {
            // Second pass over the found category's types for the same case-insensitive name,
            // returning that type's objId rather than the category's.
            for (TAAttractionType type : category.attractionTypes) {
                if (type.name.equalsIgnoreCase(attractionType.name)) {
                    return type.objId;
                }
            }
        }
        return 0;
    }

    private static TAAttractionCategory findCategory(MAttractionType attractionType, List<TAAttractionCategory> allCategories) {
        // A null list or a type without a name never matches.
        if (allCategories == null || attractionType.name == null) {
            return null;
        }
        // Categories are searched in list order and the first that lists the name wins; e.g. a
        // type named "bars" matches a server type "Bars" in the first category that has it.
        for (TAAttractionCategory category : allCategories) {
            // Categories without a type list are skipped.
            if (category.attractionTypes == null) {
                continue;
            }
            for (TAAttractionType type : category.attractionTypes) {
                if (type.name != null && type.name.equalsIgnoreCase(attractionType.name)) {
                    return category;
                }
            }
        }
        return null;
    }

    public static List<Integer> getAttractionTypeCategoryIds(List<MAttractionTypeCategory> categories) {
        List<Integer> ids = new ArrayList<Integer>();
        for (MAttractionTypeCategory category : categories) {
            ids.add(category.attractionTypeCategoryId);
        }
        return ids;
    }

    public static List<String> getAttractionTypeCategoryNames(List<MAttractionTypeCategory> categories) {
        List<String> names = new ArrayList<String>();
        for (MAttractionTypeCategory category : categories) {
            names.add(category.name);
        }
        return names;
    }

    @Override
    public Integer getPrimaryKeyValue() {
        return attractionTypeCategoryId;
    }

    @Override
    protected Class<MAttractionTypeCategory> getModelClass() {
        return MAttractionTypeCategory.class;
    }

    @Override
    protected MAttractionTypeCategory getInstance() {
        return this;
    }
}
