/*
 * Loads named neighbourhoods with their boundaries, keeping the stored text form and a parsed
 * point list side by side. Both getById and getAll parse polygon into polygonPoints right after
 * loading. A row with no polygon text gets an empty list.
 */
package com.fendario.android.lib.cityguide.models;

import com.android.lib.map.osm.GeoPoint;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A neighbourhood of "Neighbourhoods". Its boundary is stored in polygon as "lat,lon" pairs
 * separated by ";" and read into polygonPoints.
 */
@DatabaseTable(tableName = "Neighbourhoods")
public class MNeighbourhood extends Model<MNeighbourhood, Integer> {
    private static final long serialVersionUID = 1L;

    /**
     * The key is supplied, not generated.
     */
    @DatabaseField(id = true)
    public int neighbourhoodId;
    @DatabaseField
    public String name;
    @DatabaseField
    public String polygon;

    /**
     * transient keeps the parsed points out of Java serialization, and no database column holds
     * them.
     */
    public transient List<GeoPoint> polygonPoints;

    public static MNeighbourhood getById(int neighbourhoodId) {
        MNeighbourhood neighbourhood = getById(MNeighbourhood.class, neighbourhoodId);
        if (neighbourhood != null) {
            // Null comes back when no row has that id; a malformed polygon throws out of this
            // method uncaught.
            neighbourhood.readPolygon();
        }
        return neighbourhood;
    }

    /**
     * All neighbourhoods by name, with their boundaries.
     */
    public static List<MNeighbourhood> getAll() {
        List<MNeighbourhood> neighbourhoods = new ArrayList<MNeighbourhood>();
        try {
            MNeighbourhood neighbourhood = new MNeighbourhood();
            QueryBuilder<MNeighbourhood, Integer> queryBuilder = neighbourhood.queryBuilder();
            queryBuilder.orderBy("name", true);
            neighbourhoods = neighbourhood.fetchAll(queryBuilder.prepare());
            for (MNeighbourhood n : neighbourhoods) {
                n.readPolygon();
            }
        } catch (Exception e) {
            // If parsing fails part-way, the fetched list is still returned, and the rows after
            // the failing one keep polygonPoints null.
            e.printStackTrace();
        }
        return neighbourhoods;
    }

    private void readPolygon() {
        // The list is set before the empty check, so callers get an empty list rather than null.
        polygonPoints = new ArrayList<GeoPoint>();
        if (polygon == null || polygon.trim().length() == 0) {
            return;
        }
        // String.split drops a trailing ";", but an empty middle segment or a pair without a comma
        // throws.
        for (String pair : polygon.split(";")) {
            String[] latLon = pair.split(",");
            // Degrees become rounded microdegree integers, so "48.8566,2.3522" gives
            // GeoPoint(48856600, 2352200).
            polygonPoints.add(new GeoPoint((int) Math.round(Double.parseDouble(latLon[0].trim()) * 1E6),
                    (int) Math.round(Double.parseDouble(latLon[1].trim()) * 1E6)));
        }
    }

    @Override
    public Integer getPrimaryKeyValue() {
        return neighbourhoodId;
    }

    @Override
    protected Class<MNeighbourhood> getModelClass() {
        return MNeighbourhood.class;
    }

    @Override
    protected MNeighbourhood getInstance() {
        return this;
    }
}
