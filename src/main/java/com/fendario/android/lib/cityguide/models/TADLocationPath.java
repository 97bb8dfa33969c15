/*
 * Maps the "locationpaths" table, pairing a location_id with a parent_id, through ORMLite. Lookups
 * and the full fetch follow the same throwaway-instance pattern as the other models.
 */
package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "locationpaths")
public class TADLocationPath extends TAModel<TADLocationPath, Integer> {
    @DatabaseField public int location_id;
    @DatabaseField public int parent_id;

    @Override
    protected Class<TADLocationPath> getModelClass(){
        return TADLocationPath.class;
    }

    @Override
    protected TADLocationPath getInstance(){
        return this;
    }

    @Override
    public Integer getPrimaryKeyValue(){
        // The key is the child's location_id, not parent_id, so getById looks a row up by the
        // location it describes.
        return location_id;
    }

    public static TADLocationPath getById(int id) {
        return getById(TADLocationPath.class, id);
    }

    public static List<TADLocationPath> getAllLocationPaths() {
        List<TADLocationPath> allLocationPaths = new ArrayList<TADLocationPath>();
        try {
            TADLocationPath locationPath = new TADLocationPath();
            QueryBuilder<TADLocationPath, Integer> qb = locationPath.queryBuilder();
            PreparedQuery<TADLocationPath> query = qb.prepare();
            // If prepare or fetch throws, the stack trace is printed and the empty list from above
            // is returned.
            allLocationPaths = locationPath.fetchAll(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return allLocationPaths;
    }
}
