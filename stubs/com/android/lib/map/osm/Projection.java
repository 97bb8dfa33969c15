// Stand-in for the OSM map view library's Projection: Web Mercator arithmetic on 256-pixel tiles.
// OsmMapView uses the package-level helpers; the app calls getZoomLevelFromBox.
package com.android.lib.map.osm;

public class Projection {
    static final int TILE_SIZE = 256;
    static final int MAX_ZOOM = 18;
    private static final double MAX_LATITUDE = 85.05112878;

    /** Width and height of the whole world in pixels at a zoom level. */
    static double worldSize(int zoom) {
        return TILE_SIZE * Math.pow(2, zoom);
    }

    static double lonToX(double lon, int zoom) {
        return (lon + 180) / 360 * worldSize(zoom);
    }

    static double latToY(double lat, int zoom) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lat))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom);
    }

    static double xToLon(double x, int zoom) {
        return x / worldSize(zoom) * 360 - 180;
    }

    static double yToLat(double y, int zoom) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize(zoom)))));
    }

    /**
     * The highest zoom level, from 0 to 18, at which the box fits in width x height pixels. A box
     * of one point gives 18; a view of no size gives 0.
     */
    public static int getZoomLevelFromBox(double maxLat, double maxLon, double minLat, double minLon,
            int width, int height) {
        double boxWidth = lonToX(maxLon, 0) - lonToX(minLon, 0);
        double boxHeight = latToY(minLat, 0) - latToY(maxLat, 0);
        double zoom = Math.min(Math.log(width / boxWidth), Math.log(height / boxHeight)) / Math.log(2);
        if (Double.isNaN(zoom)) {
            return 0;
        }
        return (int) Math.max(0, Math.min(MAX_ZOOM, Math.floor(zoom)));
    }
}
