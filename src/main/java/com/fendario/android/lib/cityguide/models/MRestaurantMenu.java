/*
 * Stores one menu string per point of interest server id under a database-generated key, and finds
 * it again by that server id. The lookup turns any query exception into a printed stack trace and
 * a null result.
 */
package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A restaurant's menu (a link to it), one per restaurant.
 */
@DatabaseTable(tableName = "RestaurantMenus")
public class MRestaurantMenu extends Model<MRestaurantMenu, Integer> {
    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    public int restaurantMenuId;
    @DatabaseField
    public int pointOfInterestServerId;
    @DatabaseField
    public String menu;

    public MRestaurantMenu() {
    }

    /**
     * restaurantMenuId stays 0 here; the database assigns it when the row is first saved.
     */
    public MRestaurantMenu(String menu, int pointOfInterestServerId) {
        this.menu = menu;
        this.pointOfInterestServerId = pointOfInterestServerId;
    }

    public static MRestaurantMenu getByPointOfInterestServerId(int pointOfInterestServerId) {
        try {
            MRestaurantMenu menu = new MRestaurantMenu();
            QueryBuilder<MRestaurantMenu, Integer> queryBuilder = menu.queryBuilder();
            queryBuilder.where().eq("pointOfInterestServerId", pointOfInterestServerId);
            // No order is set, so if several rows share the server id, this query does not fix
            // which one comes back.
            return menu.fetchFirst(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Integer getPrimaryKeyValue() {
        return restaurantMenuId;
    }

    @Override
    protected Class<MRestaurantMenu> getModelClass() {
        return MRestaurantMenu.class;
    }

    @Override
    protected MRestaurantMenu getInstance() {
        return this;
    }
}
