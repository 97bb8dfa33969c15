/*
 * Maps each row of the "locations" table onto public fields through ORMLite annotations. The class
 * overrides the model class, instance and primary key hooks that its TAModel base declares. Static
 * helpers build a throwaway instance to reach the query builder and fetch rows.
 */
package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "locations")
public class TADLocation extends TAModel<TADLocation, Integer> {
    @DatabaseField public int location_id;
    @DatabaseField public String name;
    @DatabaseField public String description;
    @DatabaseField public double rating;
    @DatabaseField public double hotel_class;
    @DatabaseField public String phone;
    @DatabaseField public String amenities;
    @DatabaseField public String category;
    @DatabaseField public String subcategory;
    @DatabaseField public String street1;
    @DatabaseField public String street2;
    @DatabaseField public String city;
    @DatabaseField public String state;
    @DatabaseField public String country;
    @DatabaseField public String postal_code;
    @DatabaseField public double latitude;
    @DatabaseField public double longitude;
    @DatabaseField public double raw_ranking;
    @DatabaseField public String popularity;
    @DatabaseField public String location_string;
    @DatabaseField public String price_level;
    @DatabaseField public String rating_histogram;
    @DatabaseField public int num_reviews;

    @Override
    protected Class<TADLocation> getModelClass(){
        return TADLocation.class;
    }

    @Override
    protected TADLocation getInstance(){
        return this;
    }

    @Override
    public Integer getPrimaryKeyValue(){
        // The key is the int location_id boxed to Integer, so it is never null and stays 0 on an
        // unfilled object.
        return location_id;
    }

    public static TADLocation getById(int id) {
        return getById(TADLocation.class, id);
    }

    public static List<TADLocation> getAllLocations() {
        List<TADLocation> allLocations = new ArrayList<TADLocation>();
        try {
            // This instance is only a handle for queryBuilder and fetchAll; its fields are never
            // read.
            TADLocation poi = new TADLocation();
            QueryBuilder<TADLocation, Integer> qb = poi.queryBuilder();
            // No where clause is set, so the prepared query selects every row in the table.
            PreparedQuery<TADLocation> query = qb.prepare();
            allLocations = poi.fetchAll(query);
        } catch (SQLException e) {
            // On SQLException the empty list made above is returned, so callers cannot tell a
            // failed query from an empty table.
            e.printStackTrace();
        }
        return allLocations;
    }
}
