/*
 * Holds the catalogue of city guides in the catalogue database and builds entries from a guide's
 * key-value configuration. The AppConfig constructor fills the stored columns, while mIsInstalled
 * and mIsUserInThisCity are not columns and are not set here. The static queries return cities
 * sorted by name, optionally for one continent, or count one continent's cities.
 */
package com.fendario.android.lib.cityguide.models;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.table.DatabaseTable;
import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.services.thrift.gen.AppConfig;
import com.fendario.android.lib.cityguide.services.thrift.gen.ConfigGroup;
import com.fendario.android.lib.cityguide.services.thrift.gen.ConfigOption;

import java.util.ArrayList;
import java.util.List;

/**
 * A sibling city guide of the catalogue, in "Cities", keyed by its normalized name (which also
 * ends its app package name).
 */
@DatabaseTable(tableName = "Cities")
public class MCity extends Model<MCity, String> {
    private static final long serialVersionUID = 1L;

    /**
     * Every query of this model goes through the DAO of CGContext's catalogue database helper.
     */
    @Override
    protected Dao<MCity, String> getDao() {
        return CGContext.getInstance().mCatalogueDatabaseHelper.getDao(MCity.class);
    }

    /**
     * The key is supplied, not generated, so it must be set before saving; a config without
     * CITY_NAME_NORMALIZED leaves it null.
     */
    @DatabaseField(id = true)
    public String normalizedName;
    @DatabaseField
    public String name;
    @DatabaseField
    public String country;
    @DatabaseField
    public String continent;
    @DatabaseField
    public String heroImageUrl;
    /**
     * Any of the four bounds the config lacks stays 0.
     */
    @DatabaseField
    public double minLat;
    @DatabaseField
    public double maxLat;
    @DatabaseField
    public double minLon;
    @DatabaseField
    public double maxLon;

    /**
     * Neither field is saved, and both start false on every row loaded from the database.
     */
    public boolean mIsInstalled;
    public boolean mIsUserInThisCity;

    public MCity() {
    }

    /**
     * Reads the catalogue keys of a guide's configuration.
     */
    public MCity(AppConfig config) {
        // With no groups, every field keeps its default.
        if (config.groups == null) {
            return;
        }
        for (ConfigGroup group : config.groups) {
            if (group.options == null) {
                continue;
            }
            // Keys are matched exactly; unknown keys are ignored, and a key given twice keeps its
            // last value.
            for (ConfigOption option : group.options) {
                String value = option.value;
                if ("CITY_NAME".equals(option.key)) {
                    name = value;
                } else if ("CITY_NAME_NORMALIZED".equals(option.key)) {
                    normalizedName = value;
                } else if ("PARENT_LOCATION".equals(option.key)) {
                    country = value;
                } else if ("CONTINENT_GROUP".equals(option.key)) {
                    continent = value;
                } else if ("HERO_IMAGE".equals(option.key)) {
                    heroImageUrl = value;
                } else if ("CITY_BOUNDS_MIN_LAT".equals(option.key)) {
                    // Bounds are parsed from decimal text, so "48.81" gives 48.81. Bad or null
                    // text throws out of the constructor because nothing here catches it.
                    minLat = Double.parseDouble(value);
                } else if ("CITY_BOUNDS_MAX_LAT".equals(option.key)) {
                    maxLat = Double.parseDouble(value);
                } else if ("CITY_BOUNDS_MIN_LON".equals(option.key)) {
                    minLon = Double.parseDouble(value);
                } else if ("CITY_BOUNDS_MAX_LON".equals(option.key)) {
                    maxLon = Double.parseDouble(value);
                }
            }
        }
    }

    public static List<MCity> fetchCitiesOrderByName() {
        try {
            MCity city = new MCity();
            QueryBuilder<MCity, String> queryBuilder = city.queryBuilder();
            // Ascending by display name, with an empty list on failure.
            queryBuilder.orderBy("name", true);
            return city.fetchAll(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<MCity>();
    }

    public static List<MCity> fetchCitiesByContinent(String continent) {
        try {
            MCity city = new MCity();
            QueryBuilder<MCity, String> queryBuilder = city.queryBuilder();
            // SelectArg binds the continent as a query parameter instead of writing it into the
            // SQL text.
            queryBuilder.where().eq("continent", new SelectArg(continent));
            queryBuilder.orderBy("name", true);
            return city.fetchAll(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<MCity>();
    }

    /**
     * -1 when the count fails.
     */
    public static long countCitiesByContinent(String continent) {
        try {
            MCity city = new MCity();
            QueryBuilder<MCity, String> queryBuilder = city.queryBuilder();
            queryBuilder.where().eq("continent", new SelectArg(continent));
            // setCountOf makes the prepared query a COUNT over the same continent filter.
            return city.getDao().countOf(queryBuilder.setCountOf(true).prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public String getPrimaryKeyValue() {
        return normalizedName;
    }

    @Override
    protected Class<MCity> getModelClass() {
        return MCity.class;
    }

    @Override
    protected MCity getInstance() {
        return this;
    }
}
