// Stand-in for the OSM map view library's OsmLocationOverlay: draws the user's position as a dot,
// with a line towards the heading once one is set, where the map view projects it.
package com.android.lib.map.osm.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

import com.android.lib.map.osm.GeoPoint;
import com.android.lib.map.osm.OsmMapView;

public class OsmLocationOverlay extends OsmOverlay {
    private static final int DOT_RADIUS = 9;
    private static final int HEADING_LENGTH = 30;
    private final OsmMapView mMapView;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Location mLocation;
    private Integer mHeading;

    public OsmLocationOverlay(Context context, OsmMapView.OsmMapViewBuilder builder, OsmMapView mapView) {
        mMapView = mapView;
        mPaint.setColor(0xFF1E6FE0);
        mPaint.setStrokeWidth(4);
    }

    /** null hides the dot. */
    public void setLocation(Location location) {
        mLocation = location;
    }

    /** Degrees clockwise from north. */
    public void setHeading(Integer heading) {
        mHeading = heading;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mLocation == null) {
            return;
        }
        Point p = mMapView.geopointToPixelProjection(new GeoPoint((int) Math.round(mLocation.getLatitude() * 1E6),
                (int) Math.round(mLocation.getLongitude() * 1E6)));
        canvas.drawCircle(p.x, p.y, DOT_RADIUS, mPaint);
        if (mHeading != null) {
            double angle = Math.toRadians(mHeading);
            canvas.drawLine(p.x, p.y, (float) (p.x + HEADING_LENGTH * Math.sin(angle)),
                    (float) (p.y - HEADING_LENGTH * Math.cos(angle)), mPaint);
        }
    }
}
