/*
 * Keeps one row per cuisine name with a usage tally and a summed popularity. Cuisines built from
 * server data or plain names start unsaved. saveAndUpdateCountPopIndex then merges each one into
 * the stored row of the same name or creates that row. getAll lists them by name, and
 * getCuisineIds turns a list into its ids.
 */
package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.table.DatabaseTable;
import com.fendario.android.lib.cityguide.services.thrift.gen.TACuisine;

import java.util.ArrayList;
import java.util.List;

/**
 * A cuisine of "Cuisines"; count is how many restaurants serve it and popIndex its popularity.
 */
@DatabaseTable(tableName = "Cuisines")
public class MCuisine extends Model<MCuisine, Integer> {
    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    public int cuisineId;
    @DatabaseField
    public String name;
    /**
     * Both are boxed, so a row can hold null, which saveAndUpdateCountPopIndex reads as 0.
     */
    @DatabaseField
    public Integer count;
    @DatabaseField
    public Double popIndex;

    public MCuisine() {
    }

    /**
     * Only the name is taken; count and popIndex are set when the cuisine is saved.
     */
    public MCuisine(TACuisine cuisine) {
        this.name = cuisine.cuisine;
    }

    public MCuisine(String name) {
        this.name = name;
    }

    /**
     * All cuisines by name.
     */
    public static List<MCuisine> getAll() {
        try {
            MCuisine cuisine = new MCuisine();
            QueryBuilder<MCuisine, Integer> queryBuilder = cuisine.queryBuilder();
            queryBuilder.orderBy("name", true);
            return cuisine.fetchAll(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<MCuisine>();
    }

    /**
     * Ids come out in list order, and an unsaved cuisine gives 0.
     */
    public static List<Integer> getCuisineIds(List<MCuisine> cuisines) {
        List<Integer> ids = new ArrayList<Integer>();
        for (MCuisine cuisine : cuisines) {
            ids.add(cuisine.cuisineId);
        }
        return ids;
    }

    /**
     * Stores the cuisine once per name: a stored one gets its count raised by one and its
     * popIndex by popIndexFactor, a new one starts at 1 and popIndexFactor. Either way cuisineId
     * is set.
     */
    public void saveAndUpdateCountPopIndex(double popIndexFactor) {
        try {
            QueryBuilder<MCuisine, Integer> queryBuilder = queryBuilder();
            // Matches the exact name, bound as a parameter.
            queryBuilder.where().eq("name", new SelectArg(name));
            MCuisine stored = fetchFirst(queryBuilder.prepare());
            if (stored == null) {
                count = 1;
                popIndex = popIndexFactor;
            } else {
                // Taking the stored id makes the save refer to the existing row rather than a new
                // one with the same name. For example, stored count 3 and popIndex 1.5 with factor
                // 0.5 give count 4 and popIndex 2.0.
                cuisineId = stored.cuisineId;
                count = (stored.count == null ? 0 : stored.count) + 1;
                popIndex = (stored.popIndex == null ? 0 : stored.popIndex) + popIndexFactor;
            }
            save();
        } catch (Exception e) {
            // On failure the cuisine may not be saved, and cuisineId can stay 0.
            e.printStackTrace();
        }
    }

    @Override
    public Integer getPrimaryKeyValue() {
        return cuisineId;
    }

    @Override
    protected Class<MCuisine> getModelClass() {
        return MCuisine.class;
    }

    @Override
    protected MCuisine getInstance() {
        return this;
    }
}
