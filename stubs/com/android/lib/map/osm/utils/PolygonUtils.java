// Stand-in for the OSM map view library's PolygonUtils: point-in-polygon on microdegree coordinates.
package com.android.lib.map.osm.utils;

import com.android.lib.map.osm.GeoPoint;

import java.util.List;

public class PolygonUtils {
    /** Even-odd ray casting, longitude as x and latitude as y. No polygon contains anything. */
    public static boolean isPointInsidePolygon(List<GeoPoint> polygon, GeoPoint point) {
        if (polygon == null) {
            return false;
        }
        double x = point.getLongitudeE6();
        double y = point.getLatitudeE6();
        boolean inside = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            GeoPoint a = polygon.get(i);
            GeoPoint b = polygon.get(j);
            double ax = a.getLongitudeE6(), ay = a.getLatitudeE6();
            double bx = b.getLongitudeE6(), by = b.getLatitudeE6();
            if ((ay > y) != (by > y) && x < (bx - ax) * (y - ay) / (by - ay) + ax) {
                inside = !inside;
            }
        }
        return inside;
    }
}
